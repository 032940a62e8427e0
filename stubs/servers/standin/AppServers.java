package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own servers on fixed hosts (registered on StandInServers; the URLs in the app stay as
 * written). Each does its host's job on this machine:
 * - stats (api.example stats.do, stats.example/api.example/stat-api.example maidian.do, LBStat's stat.example
 *   count.do): takes the ping or event, answers {"info":{}}; what arrived is read back with StandInServers.take(host, ms);
 * - config (config.json?key=K on stats.example and config.example): a keyed store of JSON documents. Key
 *   IdomRank_Android is the ad config, built from CHANNELS (channel -> openGDT) into info.GDTConfig; every other
 *   key is looked up in DOCUMENTS (baojiandashi: the 0-yuan shop's four ware lists); an unknown key answers 404;
 * - server time (api.m.taobao.com mtop.common.getTimestamp): the clock in epoch ms, or clockMs when set;
 * - the scratch cards' pictures (config.example/yzs/...): the ad server stand-in's placeholder picture.
 */
public final class AppServers {
    public static final String API = "api.example";
    public static final String STATS = "stats.example";
    public static final String CONFIG = "config.example";
    public static final String TIME = "api.m.taobao.com";
    public static final String STAT_API = "stat-api.example";
    public static final String LBSTAT = "stat.example";

    /** Ad config rows: channel (UMENG_CHANNEL1) -> openGDT. */
    public static final Map<String, String> CHANNELS = new LinkedHashMap<>();
    /** Config documents by key. */
    public static final Map<String, String> DOCUMENTS = new LinkedHashMap<>();
    /** 0: the machine's clock. */
    public static volatile long clockMs = 0;

    private AppServers() {
    }

    /** Registers the six hosts, with one channel row and a small ware list. Call after StandInServers.start(). */
    public static void register() {
        CHANNELS.clear();
        CHANNELS.put("official", "0");
        DOCUMENTS.clear();
        DOCUMENTS.put("baojiandashi", wares());
        clockMs = 0;
        StandInServers.Handler handler = new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                return AppServers.serve(pathAndQuery);
            }
        };
        StandInServers.register(API, handler);
        StandInServers.register(STATS, handler);
        StandInServers.register(CONFIG, handler);
        StandInServers.register(TIME, handler);
        StandInServers.register(STAT_API, handler);
        StandInServers.register(LBSTAT, handler);
    }

    static MockResponse serve(String pathAndQuery) {
        try {
            if (pathAndQuery.startsWith("/open/app/") || pathAndQuery.startsWith("/count.do?")) {
                return json(new JSONObject().put("code", 200).put("info", new JSONObject()));
            }
            if (pathAndQuery.startsWith("/open/data/config.json?key=")) {
                String key = pathAndQuery.substring("/open/data/config.json?key=".length());
                if (key.equals("IdomRank_Android")) {
                    return json(adConfig());
                }
                String document = DOCUMENTS.get(key);
                return document == null ? new MockResponse().setResponseCode(404) : json(new JSONObject(document));
            }
            if (pathAndQuery.startsWith("/rest/api3.do?api=mtop.common.getTimestamp")) {
                long now = clockMs != 0 ? clockMs : System.currentTimeMillis();
                return json(new JSONObject().put("api", "mtop.common.getTimestamp")
                        .put("ret", new JSONArray().put("SUCCESS::接口调用成功"))
                        .put("data", new JSONObject().put("t", String.valueOf(now))));
            }
            if (pathAndQuery.startsWith("/yzs/")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(AdServer.png());
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }

    private static JSONObject adConfig() throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, String> row : CHANNELS.entrySet()) {
            rows.put(new JSONObject().put("Channel", row.getKey()).put("openGDT", row.getValue()));
        }
        return new JSONObject().put("info", new JSONObject()
                .put("CSJID", new JSONObject().put("appId", "YOUR_CSJ_APP_ID"))
                .put("GDTConfig", rows));
    }

    private static String wares() {
        String[] lists = {"one", "two", "three", "four"};
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < lists.length; i++) {
            json.append(i == 0 ? "" : ",").append('"').append(lists[i]).append("\":[")
                    .append("{\"picUrl\":\"https://cdn.example/upload/").append(i + 1).append(".jpg\",")
                    .append("\"title\":\"ware ").append(i + 1).append("\",\"price\":\"19.00\",")
                    .append("\"count\":\"").append(10 * (i + 1)).append("\",\"stock\":\"100\"}]");
        }
        return json.append('}').toString();
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
