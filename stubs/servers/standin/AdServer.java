package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's ad service (registered on StandInServers; the SDK's URLs stay as written):
 * - ad server (POST https://ss.adserver.example/adx, com.selroren.config.AdConfig.AD_SERVER): reads the slot id
 *   (pos.id) and ad count (pos.ad_count) of the request and answers {"ret":0,"data":{slot:[material...]}} from
 *   SLOTS, each material with a fresh click_id; a slot not in SLOTS gets {"ret":0,"data":{}} (no ad);
 * - material files (http://cdn.ads.example): /img/... a PNG, /apk/... an apk's bytes, /lp/... a landing page;
 * - package list (GET http://cdn.example/ad/adDirectionApp.txt and AdConfig.INSTALL_SERVER): PACKAGES as a JSON array;
 *   the app's ware pictures on that host (cdn.example/upload/...) get the placeholder picture;
 * - tracking (http://track.ads.example/...): answers 200; tests read the pings with StandInServers.take(TRACK, ms).
 * SLOTS holds one slot per format the SDK shows (keys of each as its view reads them, URLs on the hosts above).
 */
public final class AdServer {
    public static final String AD = "ss.adserver.example";
    public static final String CDN = "cdn.ads.example";
    public static final String TRACK = "track.ads.example";
    public static final String PACKAGE_LIST = "cdn.example";
    public static final String INSTALL = "an.res.installserver.example";

    /** Slot id -> material served for it. */
    public static final Map<String, JSONObject> SLOTS = new LinkedHashMap<>();
    /** The package names the package-list GET answers. */
    public static final JSONArray PACKAGES = new JSONArray();
    private static final AtomicInteger CLICK_IDS = new AtomicInteger();

    private AdServer() {
    }

    /** Fills SLOTS and PACKAGES and registers the hosts. Call after StandInServers.start(). */
    public static void register() {
        SLOTS.clear();
        try {
            SLOTS.put("splash", material("splash").put("img2_url", arr("xf")));
            SLOTS.put("banner", material("banner").put("crt_type", 2));
            SLOTS.put("express", material("express").put("ad_spec", 4).put("adSpaceTemplateInfo",
                    new JSONObject().put("closeShow", true).put("image", new JSONObject().put("aspectRatio", 56))));
            SLOTS.put("native", material("native").put("ad_spec", 2).put("mob_adtext", "AD")
                    .put("img2_url", "http://" + CDN + "/img/native_icon.png"));
            SLOTS.put("attract", material("attract").put("description", arr("price=1250", "deduct=300")));
            SLOTS.put("download", material("download").put("ad_spec", 4).put("interact_type", 1)
                    .put("app_package", "com.example.game").put("click_url", "http://" + CDN + "/apk/game.apk"));
            SLOTS.put("reward", material("reward").put("video", new JSONObject()
                    .put("content", new JSONObject().put("vurl", "http://" + CDN + "/video/reward.mp4")
                            .put("vduration", 15000).put("img_url", "http://" + CDN + "/img/reward_end.png")
                            .put("icon_url", "http://" + CDN + "/img/reward_icon.png")
                            .put("title", "Reward game").put("description", "Play it now").put("act", 0))
                    .put("monitor", new JSONObject()
                            .put("mpro", new JSONArray().put(new JSONObject().put("millisec", 5000)
                                    .put("url", arr(track("reward", "p5s") + "&t=__VIDEO_TIME__"))))
                            .put("full", arr(track("reward", "full")))
                            .put("mute", arr(track("reward", "mute")))
                            .put("unmute", arr(track("reward", "unmute"))))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        while (PACKAGES.length() > 0) {
            PACKAGES.remove(0);
        }
        PACKAGES.put("com.example.game").put("com.example.reader");
        StandInServers.Handler handler = new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                return AdServer.serve(request, pathAndQuery);
            }
        };
        for (String host : new String[]{AD, CDN, TRACK, PACKAGE_LIST, INSTALL}) {
            StandInServers.register(host, handler);
        }
    }

    static MockResponse serve(RecordedRequest request, String pathAndQuery) {
        try {
            if ("POST".equals(request.getMethod()) && pathAndQuery.equals("/adx")) {
                JSONObject pos = new JSONObject(request.getBody().clone().readUtf8()).getJSONObject("pos");
                String slot = pos.optString("id");
                JSONObject data = new JSONObject();
                JSONObject material = SLOTS.get(slot);
                if (material != null) {
                    JSONArray ads = new JSONArray();
                    for (int i = 0; i < Math.max(1, pos.optInt("ad_count", 1)); i++) {
                        ads.put(new JSONObject(material.toString()).put("click_id", "c" + CLICK_IDS.incrementAndGet()));
                    }
                    data.put(slot, ads);
                }
                return new MockResponse().setBody(new JSONObject().put("ret", 0).put("data", data).toString());
            }
            if (pathAndQuery.startsWith("/ad/adDirectionApp.txt")) {
                return new MockResponse().setBody(PACKAGES.toString());
            }
            if (pathAndQuery.startsWith("/img/") || pathAndQuery.startsWith("/upload/")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(png());
            }
            if (pathAndQuery.startsWith("/apk/")) {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().writeUtf8("PK\u0003\u0004 apk of " + pathAndQuery));
            }
            if (pathAndQuery.startsWith("/lp/")) {
                return new MockResponse().setHeader("Content-Type", "text/html")
                        .setBody("<html><body>Landing page " + pathAndQuery + "</body></html>");
            }
            if (request.getHeader("Host").startsWith(TRACK)) {
                return new MockResponse();
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The keys every format reads; trackers carry the SDK's macros. */
    private static JSONObject material(String slot) throws JSONException {
        return new JSONObject().put("title", slot + " title").put("description", arr(slot + " description"))
                .put("img_url", arr("http://" + CDN + "/img/" + slot + ".png"))
                .put("img2_url", arr("http://" + CDN + "/img/" + slot + "_icon.png"))
                .put("mob_adlog", "http://" + CDN + "/img/logo.png")
                .put("interact_type", 0).put("click_url", "http://" + CDN + "/lp/" + slot + ".html")
                .put("imp_url", arr(track(slot, "imp")))
                .put("curl", arr(track(slot, "click") + "&down=__DOWN_X__,__DOWN_Y__&w=__WIDTH__&pkg=__DP_NAME__"))
                .put("durl", arr(track(slot, "download") + "&a=__ACTION_ID__&c=__CLICK_ID__"))
                .put("dfurl", arr(track(slot, "downloaded") + "&a=__ACTION_ID__&c=__CLICK_ID__"))
                .put("iurl", arr(track(slot, "installed") + "&a=__ACTION_ID__"))
                .put("aurl", arr(track(slot, "active") + "&a=__ACTION_ID__&c=__CLICK_ID__"));
    }

    private static String track(String slot, String event) {
        return "http://" + TRACK + "/" + event + "?slot=" + slot;
    }

    private static JSONArray arr(String... values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array;
    }

    /** The SDK's own placeholder picture, as the picture of every ad. */
    static Buffer png() throws Exception {
        try (InputStream in = AdServer.class.getResourceAsStream("/ifly_ad_jz_icon.png")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new Buffer().write(out.toByteArray());
        }
    }
}
