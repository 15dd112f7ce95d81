/*
 * Builds web UI links to artifacts from either an artifact object or a UUID with an optional
 * revision. Each request goes first through the injected customizers in list order, and the first
 * non-null href wins. If none answers, or none are injected, a default link is built instead. The
 * default is the HTTP or HTTPS base URL, picked by whether the caller's base URI starts with
 * "https", followed by the catalog artifact path and an optional revision query. Both base URLs
 * should be set, because an unset one is appended as the text "null".
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.UiHrefBuilder;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @see UiHrefBuilder
 */
public class UiHrefBuilderExtensible implements UiHrefBuilder {

    private String applicationContext;

    /**
     * Because injection is optional, the field stays null when no UiHrefCustomizer beans exist,
     * which is why both buildUiHref methods check for null.
     */
    @Autowired(required = false)
    private List<UiHrefCustomizer> uiHrefCustomizers;

    private String httpUrlBase;

    private String httpsUrlBase;

    public void setApplicationContext(String applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setHttpsUrlBase(String httpsUrlBase) {
        this.httpsUrlBase = httpsUrlBase;
    }

    public void setHttpUrlBase(String httpUrlBase) {
        this.httpUrlBase = httpUrlBase;
    }

    public String getApplicationContext() {
        return applicationContext;
    }

    public void setUiHrefCustomizers(List<UiHrefCustomizer> uiHrefCustomizers) {
        this.uiHrefCustomizers = uiHrefCustomizers;
    }

    public List<UiHrefCustomizer> getUiHrefCustomizers() {
        return uiHrefCustomizers;
    }

    /**
     * @see UiHrefBuilder
     */
    public String buildUiHref(ArtifactBase artifact, String baseUri, boolean considerRevisionAndTimecut) {
        String retVal = null;

        List<UiHrefCustomizer> uiHrefCustomizers = getUiHrefCustomizers();

        // A null list and an empty list both leave retVal null, so the default link is used.
        if (uiHrefCustomizers != null) {
            for (UiHrefCustomizer uiHrefCustomizer : uiHrefCustomizers) {
                retVal = uiHrefCustomizer.buildUiHref(artifact, baseUri, considerRevisionAndTimecut);
                if (retVal != null) { //First Customizer that provides href wins
                    break;
                }
            }
        }

        if (retVal == null) //If no customizer was applied, return default
        {
            retVal = getDefaultArtifactUiHref(artifact, baseUri, considerRevisionAndTimecut);
        }
        return retVal;
    }

    /**
     * @see UiHrefBuilder
     */
    public String buildUiHref(Uuid uuid, String baseUri, Integer revision) {
        String retVal = null;

        List<UiHrefCustomizer> uiHrefCustomizers = getUiHrefCustomizers();

        if (uiHrefCustomizers != null) {
            for (UiHrefCustomizer uiHrefCustomizer : uiHrefCustomizers) {
                retVal = uiHrefCustomizer.buildUiHref(uuid, baseUri, revision);
                if (retVal != null) { //First Customizer that provides href wins
                    break;
                }
            }
        }

        if (retVal == null) //If no customizer was applied, return default
        {
            retVal = getDefaultArtifactUiHref(uuid, baseUri, revision);
        }
        return retVal;
    }

    private String getDefaultArtifactUiHref(ArtifactBase artifact, String baseUri,
                                            boolean considerRevisionAndTimecut) {
        boolean httpRequest = !baseUri.startsWith("https");
        StringBuffer retVal = new StringBuffer(300);
        retVal
            .append(httpRequest ? httpUrlBase : httpsUrlBase)
            .append("/web/service-catalog/artifact/")
            .append(artifact.get_uuid().toString());

        // Only the revision is appended, so revision 3 turns the link into
        // ".../artifact/<uuid>?revision=3".
        if (considerRevisionAndTimecut) {
            //Add Revision
            retVal.append("?revision=").append(artifact.get_revision());
        }
        return retVal.toString();
    }

    /**
     * Same scheme rule and path as the artifact variant, but the UUID and revision are passed in
     * directly.
     */
    private String getDefaultArtifactUiHref(Uuid uuid, String baseUri, Integer revision) {
        boolean httpRequest = !baseUri.startsWith("https");
        StringBuffer retVal = new StringBuffer(300);
        retVal
                .append(httpRequest ? httpUrlBase : httpsUrlBase)
                .append("/web/service-catalog/artifact/")
                .append(uuid.toString());

        // A null revision yields the bare artifact link with no query string.
        if (revision != null) {
            //Add Revision
            retVal.append("?revision=").append(revision);
        }
        return retVal.toString();
    }
}
