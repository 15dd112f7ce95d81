// Stand-in for the repository server's API: named transformations applied to artifact data.
package com.hp.systinet.repository.structures;

import java.util.HashMap;
import java.util.Map;

public class TransformContext {

    private final Map<String, Object> transformations = new HashMap<>();

    public void setTransformation(String name, Object transformation) {
        transformations.put(name, transformation);
    }
}
