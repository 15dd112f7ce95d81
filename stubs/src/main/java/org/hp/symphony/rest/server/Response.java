// Stand-in for the in-house REST framework: the status, headers and body a handler returns.
package org.hp.symphony.rest.server;

import java.util.Map;
import java.util.TreeMap;

import org.hp.symphony.rest.representation.Representation;

public class Response {

    private int statusCode = 200;
    private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private Representation representation;

    public Response() {
    }

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }

    public Response(Representation representation) {
        this.representation = representation;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public void setLocation(String location) {
        setHeader("Location", location);
    }

    public void setContentDisposition(boolean attachment, String filename) {
        setHeader("Content-Disposition", (attachment ? "attachment" : "inline") + "; filename=\"" + filename + "\"");
    }

    public Representation getRepresentation() {
        return representation;
    }

    public void setRepresentation(Representation representation) {
        this.representation = representation;
    }
}
