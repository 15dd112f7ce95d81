/*
 * Integration tests that drive the running REST program over HTTP through RestClient: the service
 * and system documents, artifact feeds, create, read, update, delete and undelete, history,
 * comments, attached data, access control lists, relations, taxonomies, locations and saved
 * searches. Reads go to the REST mount and writes go to the secure mount, which carries basic
 * credentials. All tests share one started program and its data, so artifacts created by one test
 * stay visible to the others. The static helpers pull values out of namespace-aware DOM documents.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** One test a job of jobs.md, each through the started program over HTTP. */
public class JobsTest {

    static final String ATOM = "http://www.w3.org/2005/Atom";
    static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
    /**
     * Fixture UUID of the business service that the tests read back titled Payment Service.
     */
    static final String PAYMENT = "11111111-0000-0000-0000-000000000002";
    /**
     * Fixture UUID of the document whose data starts with the user guide text.
     */
    static final String GUIDE = "11111111-0000-0000-0000-000000000005";

    /**
     * Text content of every element with that namespace and local name, in document order and at
     * any depth, so nested matches are included too.
     */
    static List<String> texts(Document doc, String ns, String name) {
        List<String> result = new ArrayList<String>();
        NodeList nodes = doc.getElementsByTagNameNS(ns, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(nodes.item(i).getTextContent());
        }
        return result;
    }

    /**
     * Hrefs of the Atom links whose rel equals the given value exactly; a link without rel has an
     * empty attribute and matches only an empty rel.
     */
    static List<String> links(Document doc, String rel) {
        List<String> result = new ArrayList<String>();
        NodeList nodes = doc.getElementsByTagNameNS(ATOM, "link");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element link = (Element) nodes.item(i);
            if (rel.equals(link.getAttribute("rel"))) {
                result.add(link.getAttribute("href"));
            }
        }
        return result;
    }

    /**
     * Drops the first Atom title in document order, which the tests treat as the feed's own title,
     * leaving only entry titles; a body with no title at all makes subList throw.
     */
    static List<String> entryTitles(HttpResponse<String> feed) throws Exception {
        List<String> titles = texts(xml(feed), ATOM, "title");
        return titles.subList(1, titles.size());
    }

    @Test
    public void serviceDocumentListsTheCollections() throws Exception {
        HttpResponse<String> response = get(REST);
        assertEquals(200, response.statusCode());
        assertEquals("application/atomsvc+xml", response.headers().firstValue("Content-Type").get());
        Document doc = xml(response);
        NodeList collections = doc.getElementsByTagNameNS("http://www.w3.org/2007/app", "collection");
        List<String> hrefs = new ArrayList<String>();
        for (int i = 0; i < collections.getLength(); i++) {
            hrefs.add(((Element) collections.item(i)).getAttribute("href"));
        }
        // Collection hrefs are compared as relative strings, so an absolute href would fail this
        // check.
        assertTrue(hrefs.toString(), hrefs.contains("artifact/businessService") && hrefs.contains("location"));
    }

    @Test
    public void systemFeedHasModelAndHierarchyEntries() throws Exception {
        HttpResponse<String> response = get(REST + "system");
        assertEquals(200, response.statusCode());
        Document doc = xml(response);
        assertEquals(2, doc.getElementsByTagNameNS(ATOM, "entry").getLength());
        // Order matters: the model entry's alternate link must come before the logical
        // hierarchy's.
        assertEquals(List.of("./model", "./logical-hierarchy"), links(doc, "alternate"));
    }

    @Test
    public void modelDocumentDescribesTheTypes() throws Exception {
        HttpResponse<String> response = get(REST + "system/model");
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").get().startsWith("application/xml"));
        assertTrue(response.body().contains("businessService"));
    }

    @Test
    public void logicalHierarchyDocumentIsServed() throws Exception {
        HttpResponse<String> response = get(REST + "system/logical-hierarchy");
        assertEquals(200, response.statusCode());
        assertEquals("logicalHierarchy", xml(response).getDocumentElement().getLocalName());
    }

    @Test
    public void typeFeedFiltersOrdersAndPages() throws Exception {
        for (String name : new String[] {"Zeta A", "Zeta B", "Zeta C"}) {
            // The businessProcess artifacts are expected in the businessArtifact feed queried
            // below, and the lowercase pattern zeta* must match the capitalised names.
            create("businessProcess", name, "feed test");
        }
        HttpResponse<String> first = get(REST + "artifact/businessArtifact?p.name=zeta*&order-by=name-&page-size=2");
        assertEquals(200, first.statusCode());
        // order-by=name- sorts descending and page-size=2 cuts after two, giving C and B on this
        // page and A on the next.
        assertEquals(List.of("Zeta C", "Zeta B"), entryTitles(first));
        Document doc = xml(first);
        assertEquals(List.of("1"), texts(doc, OPENSEARCH, "startIndex"));
        String next = links(doc, "next").get(0);
        // Start indexes are 1-based, so a page of two starting at 1 links its next page at 3.
        assertTrue(next, next.contains("start-index=3"));
        HttpResponse<String> second = get(REST + "artifact/businessArtifact?p.name=zeta*&order-by=name-&page-size=2&start-index=3");
        assertEquals(List.of("Zeta A"), entryTitles(second));
        // The last page holds only Zeta A and carries no next link.
        assertTrue(links(xml(second), "next").isEmpty());
        // An unknown SDM type is a missing collection and answers 404.
        assertEquals(404, get(REST + "artifact/noSuchType").statusCode());
    }

    @Test
    public void createArtifactFromXml() throws Exception {
        HttpResponse<String> created = send("POST", SECURE + "artifact/businessService", artifactXml("businessService", "Created One", "new"));
        assertEquals(201, created.statusCode());
        // Location is absolute; path strips the server base, and the mount is then swapped so the
        // read goes out without credentials.
        String location = created.headers().firstValue("Location").get();
        HttpResponse<String> read = get(path(location).replace(SECURE, REST));
        assertEquals(200, read.statusCode());
        assertEquals("Created One", texts(xml(read), ATOM, "title").get(0));
    }

    @Test
    public void readArtifactAsAtomXmlAndHtml() throws Exception {
        HttpResponse<String> atom = get(REST + "artifact/businessService/" + PAYMENT);
        assertEquals(200, atom.statusCode());
        assertEquals("Payment Service", texts(xml(atom), ATOM, "title").get(0));
        // The REST name payment-service resolves to the same artifact as its UUID, and
        // alt=application/xml returns the plain artifact document instead of an Atom entry.
        HttpResponse<String> byName = get(REST + "artifact/businessService/payment-service?alt=application/xml");
        assertEquals(200, byName.statusCode());
        assertEquals("artifact", xml(byName).getDocumentElement().getLocalName());
        // The HTML form is a 303 redirect, which the test sees as such because the client does not
        // follow redirects.
        assertEquals(303, get(REST + "artifact/businessService/payment-service?alt=text/html").statusCode());
        String entry = path(create("businessService", "Dated One", "first"));
        // The sleeps put the captured instant strictly after the creation and before the update,
        // so a read at that time must find the first description.
        Thread.sleep(50);
        Instant between = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        Thread.sleep(50);
        send("PUT", entry, artifactXml("businessService", "Dated One", "second"));
        // Moves the time cut into a matrix parameter on the artifact segment:
        // restSecure/artifact/X becomes rest/artifact;datetime=T/X.
        String dated = entry.replace(SECURE + "artifact/", REST + "artifact;datetime=" + between + "/");
        assertEquals(List.of("first"), texts(xml(get(dated)), ATOM, "summary"));
    }

    @Test
    public void updateMakesANewRevision() throws Exception {
        String entry = path(create("businessService", "Updated One", "before"));
        assertEquals(200, send("PUT", entry, artifactXml("businessService", "Updated One", "after")).statusCode());
        String read = entry.replace(SECURE, REST);
        assertEquals(List.of("before"), texts(xml(get(read + ";rev=1")), ATOM, "summary"));
        assertEquals(List.of("after"), texts(xml(get(read + ";rev=2")), ATOM, "summary"));
        // Writing against revision 1 once revision 2 exists is refused with 412, and the latest
        // content is left unchanged.
        assertEquals(412, send("PUT", entry + ";rev=1", artifactXml("businessService", "Updated One", "stale")).statusCode());
        assertEquals(List.of("after"), texts(xml(get(read)), ATOM, "summary"));
    }

    @Test
    public void deleteAndUndelete() throws Exception {
        String entry = path(create("businessService", "Deleted One", "d"));
        String read = entry.replace(SECURE, REST) + "?alt=application/xml";
        String feed = REST + "artifact/businessService?p.name=Deleted*";
        assertEquals(200, send("DELETE", entry, null).statusCode());
        // Deletion is a flag: the artifact stays readable with _deleted true, but it drops out of
        // the type feed.
        assertTrue(get(read).body().contains("<_deleted>true</_deleted>"));
        assertFalse(entryTitles(get(feed)).contains("Deleted One"));
        // A POST without a body to a deleted entry undeletes it and answers with the entry.
        HttpResponse<String> undeleted = send("POST", entry, null);
        assertEquals(200, undeleted.statusCode());
        assertEquals("Deleted One", texts(xml(undeleted), ATOM, "title").get(0));
        assertTrue(get(read).body().contains("<_deleted>false</_deleted>"));
        assertTrue(entryTitles(get(feed)).contains("Deleted One"));
    }

    @Test
    public void historyFeedAndPurge() throws Exception {
        String entry = path(create("businessService", "History One", "v1"));
        send("PUT", entry, artifactXml("businessService", "History One", "v2"));
        HttpResponse<String> history = get(entry.replace(SECURE, REST) + "/history");
        assertEquals(200, history.statusCode());
        // One create and one update give exactly two history entries.
        assertEquals(2, xml(history).getElementsByTagNameNS(ATOM, "entry").getLength());
        assertEquals(200, send("DELETE", entry + "/history", null).statusCode());
        // Deleting the history purges the artifact itself, so it no longer reads back.
        assertEquals(404, get(entry.replace(SECURE, REST)).statusCode());
    }

    @Test
    public void commentsFeedPagesAndLinksArtifacts() throws Exception {
        HttpResponse<String> first = get(REST + "artifact/businessService/" + PAYMENT + "/comments?page-size=2");
        assertEquals(200, first.statusCode());
        Document doc = xml(first);
        assertEquals(2, doc.getElementsByTagNameNS(ATOM, "entry").getLength());
        assertEquals(List.of("1"), texts(doc, OPENSEARCH, "startIndex"));
        assertTrue(links(doc, "next").get(0).contains("start-index=3"));
        HttpResponse<String> second = get(REST + "artifact/businessService/" + PAYMENT + "/comments?page-size=2&start-index=3");
        // Comment bodies arrive as escaped HTML in the feed, hence the &quot; and &gt; entities
        // around the link to the related artifact.
        assertTrue(second.body(), second.body().contains("artifact/11111111-0000-0000-0000-000000000003&quot;&gt;Customer Registry&lt;/a&gt;"));
        // No next link on the second page of size two means the artifact has three or four
        // comments.
        assertTrue(links(xml(second), "next").isEmpty());
        HttpResponse<String> past = get(REST + "artifact/businessService/" + PAYMENT + "/comments?page-size=2&start-index=5");
        // A start index past the end is not an error: the answer is 200 with an empty feed.
        assertEquals(200, past.statusCode());
        assertEquals(0, xml(past).getElementsByTagNameNS(ATOM, "entry").getLength());
    }

    @Test
    public void artifactDataReadReplaceRemove() throws Exception {
        String data = "artifact/document/" + GUIDE + "/data";
        HttpResponse<String> read = get(REST + data);
        assertEquals(200, read.statusCode());
        assertTrue(read.body().startsWith("This is the user guide."));
        // The data is replaced with a plain text body, which must read back exactly.
        assertEquals(200, send("PUT", SECURE + data, "New text", "Content-Type", "text/plain").statusCode());
        assertEquals("New text", get(REST + data).body());
        send("DELETE", SECURE + data, null);
        assertEquals(404, get(REST + data).statusCode());
    }

    @Test
    public void accessControlListReadAndChange() throws Exception {
        // Both reads and writes of the ACL go to the secure mount, since path keeps the restSecure
        // prefix of the Location.
        String acl = path(create("businessService", "Acl One", "acl")) + "/acl";
        assertEquals(200, get(acl).statusCode());
        String entries = "<acl xmlns=\"urn:platform:rest:xml\"><entries><entry principal=\"bob\" group=\"false\"><action>read</action>"
                + "<action>write</action></entry></entries></acl>";
        // POST adds entries, giving bob read and write.
        assertEquals(200, send("POST", acl, entries).statusCode());
        assertEquals(List.of("read", "write"), aclActions(get(acl), "bob"));
        String changes = "<acl xmlns=\"urn:platform:rest:xml\"><entries><entry principal=\"carol\" group=\"false\"><action>delete</action>"
                + "</entry></entries><removedEntries><entry principal=\"bob\" group=\"false\"><action>write</action></entry>"
                + "</removedEntries></acl>";
        // PUT applies both parts: entries adds delete for carol, and removedEntries takes only
        // write from bob, leaving his read.
        assertEquals(200, send("PUT", acl, changes).statusCode());
        HttpResponse<String> changed = get(acl);
        assertEquals(List.of("delete"), aclActions(changed, "carol"));
        assertEquals(List.of("read"), aclActions(changed, "bob"));
        // A truncated document is rejected as a bad request.
        assertEquals(400, send("POST", acl, "<acl").statusCode());
    }

    /**
     * Collects the actions of the principal's entries under an entries element only, so
     * removedEntries in a response are never counted; actions keep document order.
     */
    private static List<String> aclActions(HttpResponse<String> acl, String principal) throws Exception {
        List<String> actions = new ArrayList<String>();
        NodeList entries = xml(acl).getElementsByTagNameNS("urn:platform:rest:xml", "entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (principal.equals(entry.getAttribute("principal")) && "entries".equals(entry.getParentNode().getLocalName())) {
                NodeList names = entry.getElementsByTagNameNS("urn:platform:rest:xml", "action");
                for (int j = 0; j < names.getLength(); j++) {
                    actions.add(names.item(j).getTextContent());
                }
            }
        }
        return actions;
    }

    @Test
    public void relationsFeedHasOutgoingRelation() throws Exception {
        HttpResponse<String> response = get(REST + "artifact/businessService/" + PAYMENT + "/relation");
        assertEquals(200, response.statusCode());
        // Expects at least one relation entry, with customer-registry named in the body.
        assertTrue(xml(response).getElementsByTagNameNS(ATOM, "entry").getLength() >= 1);
        assertTrue(response.body().contains("customer-registry"));
    }

    @Test
    public void categoryDocumentOfTaxonomy() throws Exception {
        HttpResponse<String> response = get(REST + "category-document/uddi:example.org:business-domain:businessDomain");
        assertEquals(200, response.statusCode());
        Document doc = xml(response);
        assertEquals("categories", doc.getDocumentElement().getLocalName());
        // At least six categories are expected in the taxonomy's category document.
        assertTrue(doc.getElementsByTagNameNS(ATOM, "category").getLength() >= 6);
    }

    @Test
    public void locationsReadAsAtomJsonZipAndData() throws Exception {
        HttpResponse<String> atom = get(REST + "location/docs");
        assertEquals(200, atom.statusCode());
        assertTrue(texts(xml(atom), ATOM, "title").contains("guide.txt"));
        assertTrue(get(REST + "location/docs?alt=application/json").body().contains("guide.txt"));
        // The zip is fetched as bytes, since a string body handler would decode and damage the
        // binary archive.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(RestClient.getBytes(REST + "location/docs?alt=application/zip").body()));
        List<String> names = new ArrayList<String>();
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            names.add(e.getName());
        }
        assertTrue(names.toString(), names.contains("guide.txt"));
        // Content is negotiated through Accept as well as through alt.
        assertTrue(get(REST + "location/docs", "Accept", "text/html").body().contains("<html"));
    }

    @Test
    public void locationsPublishReplaceDelete() throws Exception {
        // The Slug header names the new file in the location.
        HttpResponse<String> published = send("POST", SECURE + "location/docs", "first", "Slug", "notes.txt", "Content-Type", "text/plain");
        assertEquals(201, published.statusCode());
        assertEquals("first", get(REST + "location/docs/notes.txt", "Accept", "text/plain").body());
        assertEquals(200, send("PUT", SECURE + "location/docs/notes.txt", "second", "Content-Type", "text/plain").statusCode());
        assertEquals("second", get(REST + "location/docs/notes.txt", "Accept", "text/plain").body());
        // Without a Slug the publish must fail with some 4xx or 5xx status.
        assertFalse(send("POST", SECURE + "location/docs", "x", "Content-Type", "text/plain").statusCode() < 400);
        send("DELETE", SECURE + "location/docs/notes.txt", null);
        assertEquals(404, get(REST + "location/docs/notes.txt").statusCode());
    }

    @Test
    public void savedSearchFeed() throws Exception {
        // Saved searches are served from the rpc mount rather than the REST one, and an unknown id
        // under the same search answers 404.
        HttpResponse<String> response = get("/platform/rpc/savedSearch/allBusiness/22222222-0000-0000-0000-000000000001");
        assertEquals(200, response.statusCode());
        // Uses containsAll rather than equality, so other artifacts in the shared data do not
        // break the check.
        assertTrue(entryTitles(response).containsAll(List.of("Customer Registry", "Order Shipping", "Payment Service")));
        assertEquals(404, get("/platform/rpc/savedSearch/allBusiness/22222222-0000-0000-0000-000000000009").statusCode());
    }
}
