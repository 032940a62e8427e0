package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the withdrawal server (https://withdraw-api.example, ConverActivity). tixiancy.do takes an order
 * from its parameters account, type, money and dk and answers it with an order number; a request that lacks one
 * of them, or another path, is refused.
 */
public final class WithdrawServer {

    public static final String HOST = "withdraw-api.example";

    private WithdrawServer() {
    }

    public static void register() {
        final AtomicInteger orders = new AtomicInteger();
        StandInServers.register(HOST, new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                int q = pathAndQuery.indexOf('?');
                if (q < 0 || !pathAndQuery.substring(0, q).equals("/api/OpenApi.ashx/tixiancy.do")) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    JSONObject order = new JSONObject();
                    for (String pair : pathAndQuery.substring(q + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                    for (String key : new String[]{"account", "type", "money", "dk"}) {
                        if (order.optString(key).length() == 0) {
                            return new MockResponse().setResponseCode(400).setBody("{\"code\":1,\"msg\":\"no " + key + "\"}");
                        }
                    }
                    order.put("code", 0).put("order", orders.incrementAndGet());
                    return new MockResponse().setBody(order.toString());
                } catch (JSONException | UnsupportedEncodingException e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
    }
}
