/*
 * Starts the program in-process once per JVM on a free local port and sends requests to it with
 * the JDK HTTP client. Each request helper calls base first, which on its first call sets system
 * properties and starts the program. The other helpers parse replies as XML, build artifact XML
 * and turn returned absolute URLs into paths.
 */
package com.hp.systinet.platform.rest;

import com.hp.systinet.host.PlatformRestMain;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Starts the program once, the way the README's start command does, and sends HTTP requests to it.
 */
public final class RestClient {

    public static final String REST = "/platform/rest/";
    public static final String SECURE = "/platform/restSecure/";

    private static String base;
    /**
     * The default client does not follow redirects, so a 303 reaches the tests as it is.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private RestClient() {
    }

    public static synchronized String base() throws Exception {
        if (base == null) {
            int port;
            // Binding port 0 lets the OS pick a free port, which is released again before the
            // program binds it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            base = "http://localhost:" + port;
            // These are set before start; both URL bases are the same plain HTTP base, which path
            // relies on when it strips the base from returned URLs.
            System.setProperty("http.port", String.valueOf(port));
            System.setProperty("httpUrlBase", base);
            System.setProperty("httpsUrlBase", base);
            PlatformRestMain.start();
        }
        return base;
    }

    /** Sends a request; headers are name/value pairs; a body is sent as application/xml unless a Content-Type header is given. */
    public static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path));
        boolean typed = false;
        // Headers come as name, value pairs and their count must be even; any Content-Type among
        // them, in any letter case, switches off the XML default.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
            typed |= headers[i].equalsIgnoreCase("Content-Type");
        }
        // Only the secure mount gets basic credentials; REST paths go out anonymously.
        if (path.startsWith(SECURE)) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:any".getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null && !typed) {
            request.header("Content-Type", "application/xml");
        }
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> get(String path, String... headers) throws Exception {
        return send("GET", path, null, headers);
    }

    public static HttpResponse<byte[]> getBytes(String path) throws Exception {
        // Sends a bare GET with no headers or credentials and keeps the body as bytes.
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    public static Document xml(HttpResponse<String> response) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups in the tests; a
        // body that is not XML throws.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.body().getBytes(StandardCharsets.UTF_8)));
    }

    /** Creates an artifact of the type from its name and description; returns the Location of the new entry. */
    public static String create(String sdm, String name, String description) throws Exception {
        HttpResponse<String> created = send("POST", SECURE + "artifact/" + sdm, artifactXml(sdm, name, description));
        // Any status other than 201 fails the calling test with the status and the body.
        if (created.statusCode() != 201) {
            throw new AssertionError(created.statusCode() + " " + created.body());
        }
        return created.headers().firstValue("Location").get();
    }

    public static String artifactXml(String sdm, String name, String description) {
        // Values are inserted without escaping, so they must contain no XML markup characters.
        return "<artifact xmlns=\"urn:platform:rest:xml\"><_artifactSdmName>" + sdm + "</_artifactSdmName><name>" + name
                + "</name><description>" + description + "</description></artifact>";
    }

    /** The path of a URL of this program, from the mount on. */
    public static String path(String url) throws Exception {
        // The URL must begin with base; the result keeps the mount, e.g.
        // /platform/restSecure/artifact/...
        return url.substring(base().length());
    }
}
