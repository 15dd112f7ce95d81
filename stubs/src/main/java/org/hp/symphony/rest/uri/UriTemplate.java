// Stand-in for the in-house REST framework: draft-style URI templates ({var}, {-opt|..}, {-join|..}, {-prefix|..}).
package org.hp.symphony.rest.uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable, so thread-safe. Expands with values placed verbatim, and matches a raw (still percent-encoded) path,
 * binding percent-decoded values. Matrix pairs of a {-join} block are bound in any order, listed or not.
 */
public class UriTemplate {

    private static final Pattern EXPRESSION = Pattern.compile("\\{([^}]*)\\}");

    /** A literal (op null), a plain variable (op "") or an operator expression. */
    private static final class Part {
        final String op;
        final String arg;
        final String[] vars;

        Part(String op, String arg, String[] vars) {
            this.op = op;
            this.arg = arg;
            this.vars = vars;
        }
    }

    private final String template;
    private final List<Part> parts = new ArrayList<Part>();
    private final List<Part> groups = new ArrayList<Part>();
    private final Pattern pattern;
    private int literalLength;
    private int variableCount;

    public UriTemplate(String template) {
        this.template = template;
        Matcher m = EXPRESSION.matcher(template);
        int last = 0;
        while (m.find()) {
            addLiteral(template.substring(last, m.start()));
            String expr = m.group(1);
            if (expr.startsWith("-")) {
                String[] p = expr.substring(1).split("\\|", -1);
                if (p.length != 3 || !Arrays.asList("opt", "join", "prefix").contains(p[0])) {
                    throw new IllegalArgumentException("Unsupported template expression {" + expr + "} in " + template);
                }
                parts.add(new Part(p[0], p[1], p[2].split(",")));
            } else {
                parts.add(new Part("", null, new String[] {expr}));
            }
            last = m.end();
        }
        addLiteral(template.substring(last));

        StringBuilder re = new StringBuilder();
        for (Part part : parts) {
            if (part.op == null) {
                re.append(Pattern.quote(part.arg));
                literalLength += part.arg.length();
                continue;
            }
            if (part.op.equals("opt")) {
                re.append("(?:").append(Pattern.quote(part.arg)).append(")?");
                continue;
            }
            variableCount++;
            groups.add(part);
            if (part.op.isEmpty()) {
                re.append("([^/;?]+)");
            } else {
                String sep = Pattern.quote(part.arg);
                String value = "[^/?\\" + part.arg.charAt(0) + "]*";
                if (part.op.equals("join")) {
                    String pair = "[^/?=\\" + part.arg.charAt(0) + "]+(?:=" + value + ")?";
                    re.append("((?:").append(pair).append("(?:").append(sep).append(pair).append(")*)?)");
                } else {
                    re.append("((?:").append(sep).append(value).append(")*)");
                }
            }
        }
        pattern = Pattern.compile(re.append("/?").toString());
    }

    private void addLiteral(String text) {
        if (!text.isEmpty()) {
            parts.add(new Part(null, text, null));
        }
    }

    /**
     * Values are String or String[] (for a -prefix list) and are placed verbatim; names the template lacks are
     * ignored. An -opt directly followed by a -prefix with the same separator and variables is left out, so
     * a list gives "location/a/b", not "location//a/b".
     */
    public String expand(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if (part.op == null) {
                sb.append(part.arg);
            } else if (part.op.isEmpty()) {
                Object v = params.get(part.vars[0]);
                sb.append(v == null ? "" : v);
            } else if (part.op.equals("opt")) {
                Part next = i + 1 < parts.size() ? parts.get(i + 1) : null;
                boolean skip = next != null && "prefix".equals(next.op) && next.arg.equals(part.arg)
                        && Arrays.equals(next.vars, part.vars);
                if (!skip && anyDefined(part.vars, params)) {
                    sb.append(part.arg);
                }
            } else if (part.op.equals("join")) {
                String sep = "";
                for (String var : part.vars) {
                    if (isDefined(params.get(var))) {
                        sb.append(sep).append(var).append('=').append(params.get(var));
                        sep = part.arg;
                    }
                }
            } else {
                for (String var : part.vars) {
                    Object v = params.get(var);
                    for (Object item : v instanceof Object[] ? (Object[]) v : new Object[] {v}) {
                        if (item != null) {
                            sb.append(part.arg).append(item);
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    private static boolean anyDefined(String[] vars, Map<String, Object> params) {
        for (String var : vars) {
            if (isDefined(params.get(var))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDefined(Object v) {
        return v != null && !(v instanceof Object[] && ((Object[]) v).length == 0);
    }

    /**
     * Matches a whole raw path (no leading '/', no query; one trailing '/' is tolerated). Returns the bound,
     * percent-decoded variables (a -prefix list gives its segments joined by the separator), or null.
     */
    public Map<String, String> match(String path) {
        Matcher m = pattern.matcher(path);
        if (!m.matches()) {
            return null;
        }
        Map<String, String> vars = new HashMap<String, String>();
        for (int g = 0; g < groups.size(); g++) {
            Part part = groups.get(g);
            String value = m.group(g + 1);
            if (part.op.isEmpty()) {
                vars.put(part.vars[0], UriEncoder.unescapeString(value));
            } else if (value.isEmpty()) {
                continue;
            } else if (part.op.equals("join")) {
                for (String pair : value.split(Pattern.quote(part.arg))) {
                    int eq = pair.indexOf('=');
                    vars.put(UriEncoder.unescapeString(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : UriEncoder.unescapeString(pair.substring(eq + 1)));
                }
            } else {
                vars.put(part.vars[0], UriEncoder.unescapeString(value.substring(part.arg.length())));
            }
        }
        return vars;
    }

    /** Number of literal characters; more means a more specific template. */
    public int getLiteralLength() {
        return literalLength;
    }

    /** Number of variable expressions; fewer means a more specific template. */
    public int getVariableCount() {
        return variableCount;
    }

    @Override
    public String toString() {
        return template;
    }
}
