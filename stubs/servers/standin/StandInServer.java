// Part of the stand-ins for the city portal and the push server: a small HTTP/1.1 server on this
// machine's loopback that sends header names exactly as given (the app reads "Set-Cookie" by that name).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StandInServer {
    private final ServerSocket socket;

    protected StandInServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Answers one request; headers holds lower-case names. Returns status, body, then header lines. */
    protected abstract String[] answer(String method, URI uri, Map<String, String> headers, String body);

    private void serve() {
        while (!socket.isClosed()) {
            // Serves one request per connection and one connection at a time, closing after each
            // answer, where HTTP/1.1 keeps connections open by default.
            try (Socket client = socket.accept()) {
                InputStream in = new BufferedInputStream(client.getInputStream());
                String[] requestLine = readLine(in).split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                // A chunked request body is never decoded: with no Content-Length it is read as
                // empty, where HTTP/1.1 servers must accept chunked transfer coding.
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] reply = answer(requestLine[0], URI.create(requestLine[1]), headers, new String(body, StandardCharsets.UTF_8));
                byte[] replyBody = reply[1].getBytes(StandardCharsets.UTF_8);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + reply[0] + "\r\n");
                for (int i = 2; i < reply.length; i++)
                    head.append(reply[i]).append("\r\n");
                head.append("Content-Type: application/json; charset=utf-8\r\nContent-Length: ")
                        .append(replyBody.length).append("\r\nConnection: close\r\n\r\n");
                client.getOutputStream().write(head.toString().getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().write(replyBody);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
            if (b != '\r')
                line.write(b);
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Decodes an url-encoded form or query into its fields. */
    static Map<String, String> form(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
