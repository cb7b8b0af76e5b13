// Stand-in for the city portal (https://<city>.expatlounge.example), which can't be had here.
// It keeps accounts per city and answers the app's login requests (option=com_jbackend, resource=login).
package standin;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer extends StandInServer {
    /** city host -> e-mail -> "passwd:..." or "fbid:..." */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** session id -> e-mail */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public PortalServer() throws IOException {
    }

    public void addAccount(String city, String email, String password) {
        accounts(city).put(email, "passwd:" + password);
    }

    public void addFacebookAccount(String city, String email, String fbid) {
        accounts(city).put(email, "fbid:" + fbid);
    }

    public Map<String, String> sessions() {
        return sessions;
    }

    private Map<String, String> accounts(String city) {
        return accounts.computeIfAbsent(city.toLowerCase() + ".expatlounge.example", k -> new ConcurrentHashMap<>());
    }

    @Override
    protected String[] answer(String method, URI uri, Map<String, String> headers, String body) {
        String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase();
        Map<String, String> query = form(uri.getRawQuery());
        if (!"com_jbackend".equals(query.get("option")) || !"login".equals(query.get("resource")))
            return new String[]{"404 Not Found", "{\"status\":\"ko\",\"message\":\"not found\"}"};
        String email = query.get("usermail");
        String stored = email == null ? null : accounts.getOrDefault(host, Map.of()).get(email);
        String given = query.containsKey("fbid") ? "fbid:" + query.get("fbid") : "passwd:" + query.get("passwd");
        if (stored == null || !stored.equals(given))
            return new String[]{"200 OK", "{\"status\":\"ko\",\"message\":\"wrong e-mail or password\"}"};
        String session = UUID.randomUUID().toString();
        sessions.put(session, email);
        return new String[]{"200 OK", "{\"status\":\"ok\",\"message\":\"logged_in\"}",
                "Set-Cookie: session=" + session + "; Domain=" + host + "; Path=/"};
    }
}
