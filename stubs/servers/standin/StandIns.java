// Points the app's https traffic to *.expatlounge.example at the stand-in servers on this machine,
// through JVM settings: the system properties standin.portal.port and standin.push.port and a URL
// stream handler for https. Other https hosts are refused: there is no network here.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class StandIns {
    private static PortalServer portal;
    private static PushServer push;

    /** Starts both stand-ins once and routes the portal's hosts to them. */
    public static synchronized void start() throws IOException {
        if (portal != null)
            return;
        portal = new PortalServer();
        push = new PushServer();
        System.setProperty("standin.portal.port", String.valueOf(portal.port()));
        System.setProperty("standin.push.port", String.valueOf(push.port()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadySet) {
            // set by an earlier class loader of this JVM; it reads the ports from the properties
        }
    }

    public static PortalServer portal() {
        return portal;
    }

    public static PushServer push() {
        return push;
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy ignored) throws IOException {
            String host = url.getHost().toLowerCase();
            if (!host.endsWith(".expatlounge.example"))
                throw new IOException("no network here: " + host);
            String port = System.getProperty(host.equals("push.expatlounge.example") ? "standin.push.port" : "standin.portal.port");
            Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port)));
            String file = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
            return new URL("http", url.getHost(), file).openConnection(standIn);
        }
    }
}
