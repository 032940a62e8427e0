package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the invite server on api.example (the app's URL stays as written): newreg.do?from=C answers the
 * number of new registrations counted for invite channel C, {"status":"succ","newreg":"N"}, or {"status":"fail"}
 * for a channel it has no count for. Shares the host with AppServers, which answers the rest of api.example
 * (the stats GETs); what arrived is read back with StandInServers.take(AppServers.API, ms).
 */
public final class InviteServer {
    /** New registrations by invite channel ("from"). */
    public static final Map<String, Integer> NEW_REG = new ConcurrentHashMap<>();

    private InviteServer() {
    }

    /** Takes over api.example, passing every path but newreg.do to AppServers. Call after AppServers.register(). */
    public static void register() {
        NEW_REG.clear();
        StandInServers.register(AppServers.API, new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                if (!pathAndQuery.startsWith("/open/cy/newreg.do?")) {
                    return AppServers.serve(pathAndQuery);
                }
                Integer count = null;
                for (String pair : pathAndQuery.substring(pathAndQuery.indexOf('?') + 1).split("&")) {
                    if (pair.startsWith("from=")) {
                        count = NEW_REG.get(pair.substring("from=".length()));
                    }
                }
                try {
                    JSONObject body = count == null ? new JSONObject().put("status", "fail")
                            : new JSONObject().put("status", "succ").put("newreg", String.valueOf(count));
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }
}
