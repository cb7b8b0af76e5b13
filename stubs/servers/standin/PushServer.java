// Stand-in for the push server (BuildConfig.PUSHER_REGISTER_URL), which can't be had here.
// It keeps what each device registers and answers it back.
package standin;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class PushServer extends StandInServer {
    /** device id -> the fields it registered */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    public PushServer() throws IOException {
    }

    public Map<String, String> device(String deviceId) {
        return devices.get(deviceId);
    }

    @Override
    protected String[] answer(String method, URI uri, Map<String, String> headers, String body) {
        Map<String, String> fields = form(body);
        if (!"POST".equals(method) || !"/api/pushers/register".equals(uri.getPath()))
            return new String[]{"404 Not Found", "{\"status\":\"ko\",\"message\":\"not found\"}"};
        if (fields.get("regid") == null || fields.get("deviceId") == null)
            return new String[]{"400 Bad Request", "{\"status\":\"ko\",\"message\":\"regid and deviceId are required\"}"};
        devices.put(fields.get("deviceId"), fields);
        return new String[]{"200 OK", fields.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> "\"" + e.getKey() + "\":\"" + e.getValue().replace("\"", "\\\"") + "\"")
                .collect(Collectors.joining(",", "{\"status\":\"registered\",", "}"))};
    }
}
