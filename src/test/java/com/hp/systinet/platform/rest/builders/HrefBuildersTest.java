/*
 * Checks ArtifactRelativeHrefBuilder, which writes hrefs relative to the current document, and
 * RestLinkBuilderImpl, which is configured with such a builder plus an http base and an https base
 * and produces absolute links.
 */
package com.hp.systinet.platform.rest.builders;

import static org.junit.Assert.assertEquals;

import com.hp.systinet.platform.rest.builders.impl.ArtifactRelativeHrefBuilder;
import com.hp.systinet.platform.rest.builders.impl.RestLinkBuilderImpl;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

import org.junit.Test;

/** Relative hrefs inside documents and the absolute links built on them. */
public class HrefBuildersTest {

    private static final String UUID = "11111111-0000-0000-0000-000000000002";

    private static ArtifactRelativeHrefBuilder hrefs(boolean considerCollection) {
        ArtifactRelativeHrefBuilder hrefs = new ArtifactRelativeHrefBuilder();
        hrefs.setConsiderArtifactCollection(considerCollection);
        return hrefs;
    }

    @Test
    public void relativeHrefsWithAndWithoutTheCollection() {
        assertEquals("businessService/pay;rev=3", hrefs(true).buildArtifactHref("businessService", "pay", 3));
        assertEquals("/pay", hrefs(false).buildArtifactHref("businessService", "pay", null));
        assertEquals("./../businessService", hrefs(false).buildArtifactsFeedHref("businessService"));
        // Date 0 is written as ISO UTC with its colons percent-encoded, and the space in the path
        // becomes %20 while the slashes stay.
        assertEquals("./../location;datetime=1970-01-01T00%3A00%3A00.000Z/docs/a%20b",
                hrefs(true).buildLocationHref("/docs/a b", new Date(0)));
    }

    @Test
    public void absoluteLinksFollowTheSchemeAndTheSignedInMount() {
        RestLinkBuilderImpl links = new RestLinkBuilderImpl();
        links.setHrefBuilder(hrefs(true));
        links.setHttpUrlBase("http://h");
        links.setHttpsUrlBase("https://h");
        // The flag is passed as the string "true", not as a boolean.
        links.setUseHttps("true");
        Uuid uuid = new Uuid(UUID);
        assertEquals("https://h/platform/restSecure/artifact/artifactBase/" + UUID + "?alt=application%2Fatom%2Bxml",
                links.buildArtifactEntryHref(uuid, null, null, true, true));
        assertEquals("http://h/platform/rest/artifact/businessService", links.buildArtifactFeedHref("businessService", false, false, false));
        assertEquals("https://h/platform/rpc/savedSearch/v/" + UUID + "?alt=application%2Fatom%2Bxml",
                links.buildSavedSearchFeedHref("v", uuid, null));
    }
}
