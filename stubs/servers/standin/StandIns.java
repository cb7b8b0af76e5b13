// Points the app's https traffic to *.expatlounge.example and graph.facebook.com at the stand-in
// servers on this machine, through JVM settings: the system properties standin.portal.port,
// standin.push.port and standin.graph.port and a URL stream handler for https. Other https hosts are
// refused: there is no network here.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class StandIns {
    private static PortalServer portal;
    private static PushServer push;
    private static FacebookGraphServer graph;

    /** Starts the stand-ins once and routes their hosts to them. */
    public static synchronized void start() throws IOException {
        if (portal != null)
            return;
        portal = new PortalServer();
        push = new PushServer();
        graph = new FacebookGraphServer();
        System.setProperty("standin.portal.port", String.valueOf(portal.port()));
        System.setProperty("standin.push.port", String.valueOf(push.port()));
        System.setProperty("standin.graph.port", String.valueOf(graph.port()));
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

    public static FacebookGraphServer graph() {
        return graph;
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy ignored) throws IOException {
            String host = url.getHost().toLowerCase();
            String standInName = host.equals("graph.facebook.com") ? "graph"
                    : host.equals("push.expatlounge.example") ? "push"
                    : host.endsWith(".expatlounge.example") ? "portal" : null;
            if (standInName == null)
                throw new IOException("no network here: " + host);
            String port = System.getProperty("standin." + standInName + ".port");
            Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port)));
            String file = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
            // The connection is plain http, not an HttpsURLConnection: there is no TLS, and code
            // that casts to HttpsURLConnection fails on it.
            URLConnection connection = new URL("http", url.getHost(), file).openConnection(standIn);
            return standInName.equals("graph") ? new GraphConnection(url, (HttpURLConnection) connection) : connection;
        }
    }

    /**
     * The Facebook SDK asks every request for chunked streaming, which Android's client ignores for a
     * GET and the JDK's refuses: this hands the request on and applies it only to a request with a body.
     */
    static class GraphConnection extends HttpURLConnection {
        private final HttpURLConnection target;
        private int chunkLength = -1;

        GraphConnection(URL url, HttpURLConnection target) {
            super(url);
            this.target = target;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
            this.chunkLength = chunkLength;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (chunkLength >= 0)
                target.setChunkedStreamingMode(chunkLength);
            return target.getOutputStream();
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            target.setRequestMethod(method);
        }

        @Override
        public String getRequestMethod() {
            return target.getRequestMethod();
        }

        @Override
        public void setRequestProperty(String key, String value) {
            target.setRequestProperty(key, value);
        }

        @Override
        public String getRequestProperty(String key) {
            return target.getRequestProperty(key);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            target.setDoOutput(doOutput);
        }

        @Override
        public void setConnectTimeout(int timeout) {
            target.setConnectTimeout(timeout);
        }

        @Override
        public void setReadTimeout(int timeout) {
            target.setReadTimeout(timeout);
        }

        @Override
        public void connect() throws IOException {
            target.connect();
        }

        @Override
        public int getResponseCode() throws IOException {
            return target.getResponseCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return target.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return target.getErrorStream();
        }

        @Override
        public String getHeaderField(String name) {
            return target.getHeaderField(name);
        }

        @Override
        public void disconnect() {
            target.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return true;
        }
    }
}
