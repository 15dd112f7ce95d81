// Stand-in for the in-house REST framework: the engine serving the urlets' handler methods over HTTP.
package org.hp.symphony.rest.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hp.symphony.rest.RestErrorCodes;
import org.hp.symphony.rest.RestException;
import org.hp.symphony.rest.http.HttpMethod;
import org.hp.symphony.rest.mime.MediaType;
import org.hp.symphony.rest.representation.Representation;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.HttpMethods;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.QueryVariableBinding;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;
import org.hp.symphony.rest.uri.UriTemplate;

/**
 * Routes each request to a handler of the urlets it was given: the route is the most specific full template
 * (parent chain plus own @DispatchedPath) matching the raw path after the mount, then the handler is chosen by
 * verb (405), @ConsumedMime (415) and @ProducedMime against "alt" or Accept, q times priority (406).
 */
public class RestServlet extends HttpServlet {

    private static final Logger log = Logger.getLogger(RestServlet.class);
    private static final MediaType OCTET_STREAM = MediaType.valueOf("application/octet-stream");
    private static final String ACCESS_CONTROL_EXCEPTION = "com.hp.systinet.repository.exceptions.AccessControlException";

    private static final class Handler {
        final Object urlet;
        final Method method;
        final Set<String> verbs;
        final String consumed;
        final String[] produced;
        final double priority;

        Handler(Object urlet, Method method, Set<String> verbs) {
            this.urlet = urlet;
            this.method = method;
            this.verbs = verbs;
            ConsumedMime c = method.getAnnotation(ConsumedMime.class);
            consumed = c == null || c.value().equals("*/*") ? null : c.value();
            ProducedMime p = method.getAnnotation(ProducedMime.class);
            produced = p == null ? new String[] {"*/*"} : p.value();
            priority = p == null ? 1.0 : p.priority();
        }
    }

    private static final class Route {
        final UriTemplate template;
        final List<Handler> handlers = new ArrayList<Handler>();

        Route(String template) {
            this.template = new UriTemplate(template);
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    public RestServlet(Collection<?> urlets) {
        Map<String, Route> byTemplate = new LinkedHashMap<String, Route>();
        for (Object urlet : urlets) {
            Class<?> type = urletClass(urlet.getClass());
            List<String> templates = fullTemplates(type);
            log.info("Registered urlet " + type.getName() + " at /" + String.join(" and /", templates));
            for (String template : templates) {
                Route route = byTemplate.computeIfAbsent(template, Route::new);
                for (Method m : handlerMethods(type)) {
                    // a urlet extending another registered one on the same template inherits its handlers
                    if (route.handlers.stream().noneMatch(h -> h.method.equals(m))) {
                        route.handlers.add(new Handler(urlet, m, verbs(m)));
                    }
                }
            }
        }
        routes.addAll(byTemplate.values());
    }

    /** The class carrying @DispatchedPath: the urlet's own class, or the one a subclass (e.g. a proxy) extends. */
    public static Class<?> urletClass(Class<?> type) {
        Class<?> c = type;
        while (c != null && !c.isAnnotationPresent(DispatchedPath.class)) {
            c = c.getSuperclass();
        }
        if (c == null) {
            throw new IllegalArgumentException(type.getName() + " has no @DispatchedPath");
        }
        return c;
    }

    /** The full templates of a urlet class: every parent's full template joined with every own value. */
    public static List<String> fullTemplates(Class<?> type) {
        DispatchedPath path = urletClass(type).getAnnotation(DispatchedPath.class);
        List<String> parents = new ArrayList<String>();
        for (Class<?> parent : path.parent()) {
            parents.addAll(fullTemplates(parent));
        }
        if (parents.isEmpty()) {
            parents.add("");
        }
        List<String> result = new ArrayList<String>();
        for (String parent : parents) {
            for (String value : path.value()) {
                String v = value.startsWith("/") ? value.substring(1) : value;
                result.add(parent.isEmpty() ? v : v.isEmpty() ? parent : parent + "/" + v);
            }
        }
        return result;
    }

    /** The media types produced by the GET handlers declared on the urlet class, in order. */
    public static List<String> getProducedTypes(Class<?> type) {
        List<String> result = new ArrayList<String>();
        for (Method m : handlerMethods(urletClass(type))) {
            ProducedMime p = m.getAnnotation(ProducedMime.class);
            if (verbs(m).contains("GET")) {
                result.addAll(Arrays.asList(p == null ? new String[] {"*/*"} : p.value()));
            }
        }
        return result;
    }

    /**
     * Public handler methods declared on the class or inherited (an override hides its super method), sorted by
     * name so that negotiation ties are stable.
     */
    private static List<Method> handlerMethods(Class<?> type) {
        List<Method> result = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String signature = m.getName() + Arrays.toString(m.getParameterTypes());
                if (Modifier.isPublic(m.getModifiers()) && !m.isSynthetic() && seen.add(signature) && !verbs(m).isEmpty()) {
                    result.add(m);
                }
            }
        }
        result.sort(Comparator.comparing(Method::getName).thenComparing(Method::getParameterCount));
        return result;
    }

    private static Set<String> verbs(Method m) {
        Set<String> verbs = new TreeSet<String>();
        HttpMethods methods = m.getAnnotation(HttpMethods.class);
        if (methods != null) {
            for (HttpMethod v : methods.value()) {
                verbs.add(v.name());
            }
        }
        if (m.isAnnotationPresent(HttpMethod.GET.class) || m.isAnnotationPresent(UniformInterface.Read.class)) {
            verbs.add("GET");
        }
        if (m.isAnnotationPresent(HttpMethod.POST.class)) {
            verbs.add("POST");
        }
        if (m.isAnnotationPresent(HttpMethod.PUT.class)) {
            verbs.add("PUT");
        }
        if (m.isAnnotationPresent(HttpMethod.DELETE.class)) {
            verbs.add("DELETE");
        }
        return verbs;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            dispatch(req, resp);
        } catch (Throwable t) {
            if (resp.isCommitted()) {
                log.error("Failure after the response was committed: " + req.getMethod() + " " + req.getRequestURI(), t);
                throw new ServletException(t);
            }
            resp.reset();
            fail(req, resp, t);
        }
    }

    private void dispatch(HttpServletRequest req, HttpServletResponse resp) throws Throwable {
        String rest = req.getRequestURI().substring(req.getContextPath().length() + req.getServletPath().length());
        String path = rest.startsWith("/") ? rest.substring(1) : rest;
        String url = req.getRequestURL().toString();
        String baseUri = url.substring(0, url.length() - rest.length());
        baseUri = baseUri.endsWith("/") ? baseUri : baseUri + "/";

        Route route = null;
        Map<String, String> vars = null;
        for (Route r : routes) {
            Map<String, String> v = r.template.match(path);
            if (v != null && (route == null || moreSpecific(r.template, route.template))) {
                route = r;
                vars = v;
            }
        }
        if (route == null) {
            answer(resp, 404, "No resource at " + path);
            return;
        }

        List<Handler> candidates = new ArrayList<Handler>();
        Set<String> allowed = new TreeSet<String>();
        for (Handler h : route.handlers) {
            allowed.addAll(h.verbs);
            if (h.verbs.contains(req.getMethod())) {
                candidates.add(h);
            }
        }
        if (candidates.isEmpty()) {
            resp.setHeader("Allow", String.join(", ", allowed));
            answer(resp, 405, req.getMethod() + " is not allowed on " + path);
            return;
        }

        String contentType = req.getContentType();
        MediaType input = contentType == null || contentType.trim().isEmpty() ? null : MediaType.valueOf(contentType);
        candidates.removeIf(h -> h.consumed != null && (input == null || !MediaType.valueOf(h.consumed).matches(input)));
        if (candidates.isEmpty()) {
            answer(resp, 415, "Unsupported request media type " + contentType);
            return;
        }

        Map<String, List<String>> query = parseQuery(req.getQueryString());
        // a '+' typed unescaped in alt (application/atom+xml) was decoded to a space
        String alt = query.containsKey("alt") ? query.get("alt").get(0).replace(' ', '+') : null;
        AcceptHeader accept = new AcceptHeader(alt != null ? alt : req.getHeader("Accept"));
        Handler chosen = null;
        MediaType output = null;
        boolean declared = false;
        double best = 0;
        for (Handler h : candidates) {
            for (String produced : h.produced) {
                AcceptHeader.Range r = accept.match(MediaType.valueOf(produced));
                if (r != null && r.q * h.priority > best) {
                    best = r.q * h.priority;
                    chosen = h;
                    declared = !produced.contains("*");
                    output = !declared && r.wildcards() == 0 ? r.type : MediaType.valueOf(produced);
                }
            }
        }
        if (chosen == null && !req.getMethod().equals("GET")) {
            chosen = candidates.get(0);
            output = MediaType.valueOf(chosen.produced[0]);
            declared = !chosen.produced[0].contains("*");
        }
        if (chosen == null) {
            answer(resp, 406, "None of the media types available at " + path + " is acceptable");
            return;
        }

        RestContext context = new RestContext(req, path, baseUri, query, output);
        Response response;
        try {
            response = (Response) chosen.method.invoke(chosen.urlet, arguments(chosen.method, context, req, vars, query));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (response == null) {
            answer(resp, 404, "No resource at " + path);
            return;
        }
        write(response, resp, declared ? output : null);
    }

    private static boolean moreSpecific(UriTemplate a, UriTemplate b) {
        return a.getLiteralLength() != b.getLiteralLength() ? a.getLiteralLength() > b.getLiteralLength()
                : a.getVariableCount() < b.getVariableCount();
    }

    private static Object[] arguments(Method m, RestContext context, HttpServletRequest req, Map<String, String> vars,
            Map<String, List<String>> query) {
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            UriVariableBinding uriVar = m.getParameters()[i].getAnnotation(UriVariableBinding.class);
            QueryVariableBinding queryVar = m.getParameters()[i].getAnnotation(QueryVariableBinding.class);
            if (types[i] == RestContext.class) {
                args[i] = context;
            } else if (types[i] == HttpServletRequest.class) {
                args[i] = req;
            } else if (uriVar != null) {
                String value = vars.get(uriVar.value());
                try {
                    args[i] = value == null || types[i] == String.class ? value : Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    throw new RestException(RestErrorCodes.CLIENT_ERROR);
                }
            } else if (queryVar != null) {
                List<String> values = query.get(queryVar.value());
                if (values == null && queryVar.required()) {
                    throw new RestException(RestErrorCodes.CLIENT_ERROR);
                }
                args[i] = values != null && (values.get(0).isEmpty() || values.get(0).equalsIgnoreCase("true"));
            }
        }
        return args;
    }

    /** Parses the raw query string into decoded names and values; the request body is never touched. */
    private static Map<String, List<String>> parseQuery(String queryString) throws UnsupportedEncodingException {
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        if (queryString != null) {
            for (String pair : queryString.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    query.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
                }
            }
        }
        return query;
    }

    /** declared: the concrete type the chosen @ProducedMime names, or null for a wildcard producer. */
    private static void write(Response response, HttpServletResponse resp, MediaType declared) throws IOException {
        int status = response.getStatusCode();
        resp.setStatus(status);
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            resp.setHeader(header.getKey(), header.getValue());
        }
        Representation representation = response.getRepresentation();
        if (representation == null || status == 204 || status == 304) {
            return;
        }
        if (response.getHeader("Content-Type") == null) {
            // a representation that never set its type keeps the generic default; the handler's declared type is better
            MediaType type = representation.getMediaType();
            if (declared != null && (type == null || type.equals(OCTET_STREAM))) {
                type = declared;
            }
            resp.setContentType(String.valueOf(type));
        }
        OutputStream out = resp.getOutputStream();
        representation.to(out);
        out.flush();
    }

    private void fail(HttpServletRequest req, HttpServletResponse resp, Throwable t) throws IOException {
        if (t instanceof RestException) {
            RestException e = (RestException) t;
            int status = e.getHttpStatus();
            if (status >= 500) {
                log.error(req.getMethod() + " " + req.getRequestURI() + " failed", e);
            } else {
                log.debug(req.getMethod() + " " + req.getRequestURI() + " failed", e);
            }
            answer(resp, status, e.getMessage());
            return;
        }
        for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(ACCESS_CONTROL_EXCEPTION)) {
                log.debug(req.getMethod() + " " + req.getRequestURI() + " denied", t);
                answer(resp, 403, t.getMessage() != null ? t.getMessage() : "Access denied");
                return;
            }
        }
        if (t instanceof IllegalArgumentException) { // a value from the request the handler could not take
            log.warn(req.getMethod() + " " + req.getRequestURI() + " rejected", t);
            answer(resp, 400, "Bad request: " + t);
            return;
        }
        log.error(req.getMethod() + " " + req.getRequestURI() + " failed", t);
        answer(resp, 500, "Internal server error: " + t);
    }

    private static void answer(HttpServletResponse resp, int status, String message) throws IOException {
        resp.setStatus(status);
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
