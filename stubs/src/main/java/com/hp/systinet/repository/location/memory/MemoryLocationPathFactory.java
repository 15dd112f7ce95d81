// Stand-in for the repository server's location API: creates location paths (normalised, parameters copied).
package com.hp.systinet.repository.location.memory;

import com.hp.systinet.repository.location.LocationPath;
import com.hp.systinet.repository.location.LocationPathFactory;
import com.hp.systinet.repository.location.Path;

import java.util.Map;

public class MemoryLocationPathFactory implements LocationPathFactory {
    public LocationPath newLocationPath(String path) {
        return newLocationPath(path, null);
    }

    public LocationPath newLocationPath(String path, Map<String, Object> parameters) {
        return new LocationPath(new Path(path), parameters);
    }
}
