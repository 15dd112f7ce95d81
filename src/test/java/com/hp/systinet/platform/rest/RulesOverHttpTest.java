/*
 * Exercises the REST module over HTTP through the RestClient helpers. It covers validation of feed
 * query parameters, category and domain filters, paging limits, conditional reads and writes with
 * ETag and Last-Modified, rules on modifying artifacts, and the redirect of anonymous writes. REST
 * is the anonymous read mount and SECURE is the signed-in mount. Entries created on SECURE are
 * read back by swapping one prefix for the other. The tests depend on the server's seeded data:
 * "Payment Service" is the only banking artifact, and no artifact is in the production domain.
 */
package com.hp.systinet.platform.rest;

import static com.hp.systinet.platform.rest.RestClient.REST;
import static com.hp.systinet.platform.rest.RestClient.SECURE;
import static com.hp.systinet.platform.rest.RestClient.artifactXml;
import static com.hp.systinet.platform.rest.RestClient.create;
import static com.hp.systinet.platform.rest.RestClient.get;
import static com.hp.systinet.platform.rest.RestClient.path;
import static com.hp.systinet.platform.rest.RestClient.send;
import static com.hp.systinet.platform.rest.RestClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.Test;

/** The rules and error paths the jobs rest on, as a client meets them. */
public class RulesOverHttpTest {

    @Test
    public void feedParametersAreChecked() throws Exception {
        assertEquals(400, get(REST + "artifact/businessService?start-index=0").statusCode());
        // Ordering by an undefined property is reported as not found (404), not as a bad request.
        assertEquals(404, get(REST + "artifact/businessService?order-by=noSuchProperty").statusCode());
        // A property filter whose value cannot be read as the property's type is a client error.
        assertEquals(400, get(REST + "artifact/businessProcess?p.stepCount=five").statusCode());
        assertEquals(400, get(REST + "artifact/businessService?category=%7Buddi:example.org:business-domain:businessDomain%7D").statusCode());
    }

    @Test
    public void categoryAndDomainFiltersSelectArtifacts() throws Exception {
        List<String> banking = JobsTest.entryTitles(get(REST + "artifact/businessArtifact?category=%7Buddi:example.org:business-domain:businessDomain%7Dbanking"));
        assertEquals(List.of("Payment Service"), banking);
        // The domain is given as a matrix parameter on the artifact segment, not in the query.
        assertTrue(JobsTest.entryTitles(get(REST + "artifact;domain=production/businessArtifact")).isEmpty());
    }

    @Test
    public void pagingIsClampedToTheFirstItemAndTheHardLimit() throws Exception {
        HttpResponse<String> page = get(REST + "artifact/businessArtifact?page-size=2&start-index=2");
        String previous = JobsTest.links(xml(page), "previous").get(0);
        // With a page size of 2 starting at 2, the previous page would start at 2 - 2 = 0, so the
        // link is expected to be clamped to start-index=1.
        assertTrue(previous, previous.contains("start-index=1"));
        HttpResponse<String> capped = get(REST + "artifact/businessArtifact?page-size=501");
        // The request asks for 501 items per page, and the OpenSearch itemsPerPage element reports
        // the cap of 500.
        assertEquals(List.of("500"), JobsTest.texts(xml(capped), JobsTest.OPENSEARCH, "itemsPerPage"));
    }

    @Test
    public void conditionalRequests() throws Exception {
        String entry = path(create("businessService", "Conditional One", "c")).replace(SECURE, REST);
        HttpResponse<String> first = get(entry);
        String etag = first.headers().firstValue("ETag").get();
        assertEquals(304, get(entry, "If-None-Match", etag).statusCode());
        assertEquals(304, get(entry, "If-Modified-Since", first.headers().firstValue("Last-Modified").get()).statusCode());
        assertEquals(400, get(entry, "If-None-Match", "unquoted").statusCode());
        String feed = REST + "artifact/businessService";
        String feedEtag = get(feed).headers().firstValue("ETag").get();
        assertEquals(304, get(feed, "If-None-Match", feedEtag.replace("\"", "")).statusCode());
        // A quoted tag that does not match gives the full 200 response with the body.
        HttpResponse<String> stale = get(entry, "If-None-Match", "\"stale\"");
        assertEquals(200, stale.statusCode());
        assertTrue(stale.body().contains("Conditional One"));
        String secure = entry.replace(REST, SECURE);
        assertEquals(412, send("PUT", secure, artifactXml("businessService", "Conditional One", "x"), "If-Match", "\"stale\"").statusCode());
        assertEquals(200, send("PUT", secure, artifactXml("businessService", "Conditional One", "x"), "If-Match", etag).statusCode());
    }

    @Test
    public void modificationRules() throws Exception {
        // The entry stays on the secure mount because it is used for DELETE and PUT.
        String entry = path(create("businessService", "Modified One", "m"));
        // Deleting at a past point in time (the datetime matrix parameter) is refused with 400.
        assertEquals(400, send("DELETE", entry.replace("/artifact/", "/artifact;datetime=2026-01-01T00:00:00Z/"), null).statusCode());
        // A datetime that is not ISO 8601 is a client error.
        assertEquals(400, get(entry.replace(SECURE, REST).replace("/artifact/", "/artifact;datetime=yesterday/")).statusCode());
        // Posting a businessService document into the businessProcess collection gives 404.
        assertEquals(404, send("POST", SECURE + "artifact/businessProcess", artifactXml("businessService", "Wrong Type", "w")).statusCode());
        // The DELETE result is not checked; the test expects a PUT to the same URL afterwards to
        // return 200 with the summary "back".
        send("DELETE", entry, null);
        HttpResponse<String> updated = send("PUT", entry, artifactXml("businessService", "Modified One", "back"));
        assertEquals(200, updated.statusCode());
        assertEquals(List.of("back"), JobsTest.texts(xml(get(entry.replace(SECURE, REST))), JobsTest.ATOM, "summary"));
    }

    @Test
    public void writesWithoutSignInAreRedirectedToTheSecureMount() throws Exception {
        HttpResponse<String> redirect = send("POST", REST + "artifact/businessService", artifactXml("businessService", "Anonymous", "a"));
        assertEquals(303, redirect.statusCode());
        // The Location header is absolute and points to the same collection on the secure mount.
        assertEquals(RestClient.base() + SECURE + "artifact/businessService", redirect.headers().firstValue("Location").get());
    }
}
