// Stand-in for the in-house REST framework: template variables and query parameters for generated links.
package org.hp.symphony.rest.server.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {

    private final Map<String, Object> templateParams = new HashMap<String, Object>();
    private final Map<String, String> queryParams = new LinkedHashMap<String, String>();

    /** Live map of template variables: String values, or String[] for a list variable. */
    public Map<String, Object> getTemplateParams() {
        return templateParams;
    }

    public void setUriVar(String name, String value) {
        templateParams.put(name, value);
    }

    /** A null value makes a flag-only parameter ("?name"). */
    public void setQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    Map<String, String> getQueryParams() {
        return queryParams;
    }
}
