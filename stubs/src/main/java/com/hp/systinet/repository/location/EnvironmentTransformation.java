// Stand-in for the repository server's location API: an environment (and workspace ids) view of data.
package com.hp.systinet.repository.location;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentTransformation {
    public static final String NAME = "environment";

    private final String environment;
    private final List<String> wsUuids = new ArrayList<String>();

    public EnvironmentTransformation(String environment, String ws) {
        this.environment = environment;
        if (ws != null) {
            for (String id : ws.split(",")) {
                if (id.trim().length() > 0)
                    wsUuids.add(id.trim());
            }
        }
    }

    public String getEnvironment() {
        return environment;
    }

    public List<String> getWsUuids() {
        return wsUuids;
    }

    public String getWsUuidStr() {
        return wsUuids.isEmpty() ? null : String.join(",", wsUuids);
    }

    public String toString() {
        return wsUuids.isEmpty() ? environment : environment + " " + getWsUuidStr();
    }
}
