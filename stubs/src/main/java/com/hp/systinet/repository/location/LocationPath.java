// Stand-in for the repository server's location API: a location path with its view parameters (datetime, env).
package com.hp.systinet.repository.location;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationPath {
    private final Path path;
    private final Map<String, Object> parameters;

    public LocationPath(Path path, Map<String, Object> parameters) {
        this.path = path;
        this.parameters = parameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameters);
    }

    public Path getPath() {
        return path;
    }

    public Object getPathParameter(String name) {
        return parameters.get(name);
    }

    public Map<String, Object> getParametersAsMap() {
        return Collections.unmodifiableMap(parameters);
    }

    public String getLastSegment() {
        return path.getLastSegment();
    }

    public String toString() {
        return parameters.isEmpty() ? path.toString() : path + " " + parameters;
    }
}
