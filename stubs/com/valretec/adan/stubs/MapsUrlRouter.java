// Stand-in for the network path to maps.googleapis.com: a URL stream handler factory that sends
// https requests for that host to MapsWebService on loopback, without changing the app's
// addresses (Volley opens its connections through URL.openConnection). Every other URL keeps the
// JVM's own handlers. For JVM runs and tests, never in the app.
package com.valretec.adan.stubs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * URL.setURLStreamHandlerFactory can be called once per JVM, while Robolectric may load this class
 * once per test class loader. So the loopback port is kept in a system property that the
 * installed router reads on each request, and install() only sets the factory the first time.
 */
public class MapsUrlRouter implements URLStreamHandlerFactory {

    public static final String HOST = "maps.googleapis.com";
    private static final String PORT_PROPERTY = "adan.maps.webservice.port";

    private static boolean installed;

    /**
     * A URL made before the factory is set keeps the JVM's own https handler, and URLs made
     * relative to it inherit that handler.
     */
    private final URL defaultHttps;

    private MapsUrlRouter() throws MalformedURLException {
        defaultHttps = new URL("https://" + HOST + "/");
    }

    /**
     * Sends later requests for maps.googleapis.com to the loopback server listening on port.
     */
    public static synchronized void install(int port) throws MalformedURLException {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        if (!installed) {
            try {
                URL.setURLStreamHandlerFactory(new MapsUrlRouter());
            } catch (Error alreadySet) {
                // A copy of this class from another test class loader installed its router first;
                // it reads the same port property.
            }
            installed = true;
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            // null makes URL use the JVM's own handler for every other protocol.
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (HOST.equalsIgnoreCase(url.getHost())) {
                    int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
                return new URL(defaultHttps, url.toExternalForm()).openConnection();
            }
        };
    }
}
