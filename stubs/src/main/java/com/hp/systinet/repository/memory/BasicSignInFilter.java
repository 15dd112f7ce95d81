// Stand-in for the host's sign-in: HTTP Basic on /platform/restSecure/* (any password), anonymous elsewhere.
package com.hp.systinet.repository.memory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BasicSignInFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String path = request.getRequestURI().substring(request.getContextPath().length());
        String user = null;
        if (path.startsWith("/platform/restSecure/") || path.equals("/platform/restSecure")) {
            user = basicUser(request.getHeader("Authorization"));
            if (user == null) {
                HttpServletResponse response = (HttpServletResponse) resp;
                response.setHeader("WWW-Authenticate", "Basic realm=\"repository\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        String previous = Caller.set(user);
        try {
            chain.doFilter(req, resp);
        } finally {
            Caller.set(previous);
        }
    }

    /** The user name of a Basic authorization header, or null when absent or malformed. */
    private static String basicUser(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            String name = colon < 0 ? decoded : decoded.substring(0, colon);
            return name.isEmpty() ? null : name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void destroy() {
    }
}
