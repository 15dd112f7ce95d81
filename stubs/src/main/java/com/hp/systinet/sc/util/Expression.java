// Stand-in for the product's string utilities: an expression ${name(key=value&key=value)} found in text.
package com.hp.systinet.sc.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression {

    private static final Pattern SYNTAX = Pattern.compile("\\$\\{\\s*(\\w+)\\s*\\((.*)\\)\\s*\\}", Pattern.DOTALL);

    private final String name;
    private final Map<String, String> parameters;

    public Expression(String name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    /** Parses a whole expression text; null when it is not one. */
    public static Expression parse(String text) {
        Matcher m = SYNTAX.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : m.group(2).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return new Expression(m.group(1), params);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /** Replaces ${artifactLink(uuid=...)} expressions by the link getArtifactLink gives; other expressions are kept. */
    public abstract static class ArtifactLinkReplacer implements StringReplacement.Replacer {

        public static final String NAME = "artifactLink";

        public String replace(Matcher match) {
            Expression expr = parse(match.group());
            if (expr == null || !NAME.equals(expr.getName()) || expr.getParameters().get("uuid") == null) {
                return null;
            }
            try {
                return getArtifactLink(expr);
            } catch (IllegalArgumentException e) {
                return null; // not a UUID: keep the text
            }
        }

        public abstract String getArtifactLink(Expression expr);
    }
}
