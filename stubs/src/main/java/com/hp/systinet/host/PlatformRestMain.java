// Stand-in for the host server that deploys the module: loads the host's and the module's Spring
// contexts and serves the urlets through the REST framework stand-in's engine in embedded Jetty.
package com.hp.systinet.host;

import com.hp.systinet.platform.rest.urlets.SavedSearchFeedDispatcher;
import com.hp.systinet.repository.memory.BasicSignInFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.hp.symphony.rest.server.RestServlet;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class PlatformRestMain {

    private static final Logger LOG = Logger.getLogger(PlatformRestMain.class.getName());

    private PlatformRestMain() {
    }

    public static void main(String[] args) throws Exception {
        start().join();
    }

    /** Starts the program on the port of the setting {@code http.port} and returns the running server. */
    public static Server start() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = PlatformRestMain.class.getResourceAsStream("/platform-rest.properties")) {
            settings.load(in);
        }
        int port = Integer.parseInt(System.getProperty("http.port", settings.getProperty("http.port")));
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "host-context.xml", "platform-rest-context.xml");
        List<Object> urlets = new ArrayList<>();
        List<Object> savedSearch = new ArrayList<>();
        for (String name : context.getBeanDefinitionNames()) {
            if (context.getBeanFactory().getBeanDefinition(name).isAbstract()) {
                continue;
            }
            Object bean = context.getBean(name);
            if (bean.getClass().isAnnotationPresent(DispatchedPath.class)) {
                (bean instanceof SavedSearchFeedDispatcher ? savedSearch : urlets).add(bean);
            }
        }
        ServletContextHandler handler = new ServletContextHandler();
        ServletHolder rest = new ServletHolder(new RestServlet(urlets));
        handler.addServlet(rest, "/platform/rest/*");
        handler.addServlet(rest, "/platform/restSecure/*");
        handler.addServlet(new ServletHolder(new RestServlet(savedSearch)), "/platform/rpc/savedSearch/*");
        handler.addFilter(new FilterHolder(new BasicSignInFilter()), "/platform/restSecure/*",
                EnumSet.of(DispatcherType.REQUEST));
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        LOG.info("Platform REST API serving at http://localhost:" + port + "/platform/rest/");
        return server;
    }
}
