// Stand-in for Facebook's Graph API (https://graph.facebook.com), a sign-in service that is not rebuilt
// here: it answers the "me" request with the profile registered for the request's access token.
package standin;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookGraphServer extends StandInServer {
    /** access token -> the profile's JSON */
    private final Map<String, String> profiles = new ConcurrentHashMap<>();

    public FacebookGraphServer() throws IOException {
    }

    public void addProfile(String accessToken, String id, String name, String email) {
        profiles.put(accessToken, "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\"}");
    }

    @Override
    protected String[] answer(String method, URI uri, Map<String, String> headers, String body) {
        // Ignores fields and always includes email, where the Graph API returns only id and name
        // unless fields names more.
        String profile = profiles.get(form(uri.getRawQuery()).getOrDefault("access_token", ""));
        if (!uri.getPath().endsWith("/me") || profile == null)
            return new String[]{"400 Bad Request", "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}"};
        return new String[]{"200 OK", profile};
    }
}
