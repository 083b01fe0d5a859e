// Stand-in for the PLM platform's server, which loads the plug-in: Jetty on localhost serving
// PLMPIMAuthoringServiceModeler through Jersey under its @ApplicationPath. Port from the argument, default 8080.
package com.lanvebex.platform;

import com.lanvebex.pim.authoring.services.PLMPIMAuthoringServiceModeler;

import jakarta.ws.rs.ApplicationPath;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public final class PlatformHost
{
    private PlatformHost() {}

    /** Starts the host on localhost; port 0 takes a free port, which the connector then tells. */
    public static Server start(int port) throws Exception
    {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        String path = PLMPIMAuthoringServiceModeler.class.getAnnotation(ApplicationPath.class).value();
        handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplicationClass(PLMPIMAuthoringServiceModeler.class))), path + "/*");
        server.setHandler(handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception
    {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving " + server.getURI() + " on port " + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
        server.join();
    }
}
