// Stand-in for the repository server's location API: creates location paths.
package com.hp.systinet.repository.location;

import java.util.Map;

public interface LocationPathFactory {
    LocationPath newLocationPath(String path);

    LocationPath newLocationPath(String path, Map<String, Object> parameters);
}
