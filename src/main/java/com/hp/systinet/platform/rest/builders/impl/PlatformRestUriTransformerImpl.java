package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.PlatformRestUriTransformer;

/**
 * Platform specific implementation of {@link PlatformRestUriTransformer}.
 *
 * It splits the URI around Platform REST string constant and produces a
 * new 
 * response URI with appropriate configuration scheme and hostname.
 */
public class PlatformRestUriTransformerImpl
    implements PlatformRestUriTransformer
{

    private static final int DEPLOY_URL_SUFFIX_LENGTH =
        "/platform/rest".length();

    private String httpUrlBase;
    private String httpsUrlBase;


    public void setHttpsUrlBase( String httpsUrlBase )
    {
        this.httpsUrlBase = httpsUrlBase;
    }

    public void setHttpUrlBase( String httpUrlBase )
    {
        this.httpUrlBase = httpUrlBase;
    }

    public String requestUriToResponseUri( String originalUri )
    {
        // Only the scheme prefix decides which configured base replaces the original scheme and
        // host.
        boolean httpsUri = originalUri.startsWith( "https" );
        // The first "/platform/rest" after the scheme and host is the deploy root, so a later one
        // in the path stays in the suffix; if it is absent the index is -1 and the substring cuts
        // from a wrong offset.
        int urlSuffixIdx = originalUri.indexOf( "/platform/rest", originalUri.indexOf( "://" ) + 3 );
        String suffix =
            originalUri.substring( urlSuffixIdx + DEPLOY_URL_SUFFIX_LENGTH );
        return ( httpsUri ? httpsUrlBase : httpUrlBase ) + "/platform/rest" +
            suffix;
    }
}
