package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the ad SDK's config and report servers (com.selroren.dsp.config.AdConstant): GET
 * config/<sid> on the base host answers the config held for that slot id (404 for a slot it has
 * none for); the event reports on the base host, the census uploads and the pop-up log pings are
 * taken and answered "ok" (StandInServers.take reads them back). Config keys are AdDspConfig's
 * fields.
 */
public final class DspServer {
    public static final String BASE_HOST = "ss.dsp-service.example";
    public static final String CENSUS_HOST = "shadow.dsp-service.example";
    public static final String POP_LOG_HOST = "log.dsp-service.example";

    private static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();

    private DspServer() {
    }

    /** Serves the hosts from now on, with no slot configs. Call after StandInServers.start(). */
    public static void start() {
        CONFIGS.clear();
        StandInServers.register(BASE_HOST, new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                if (pathAndQuery.startsWith("/config/")) {
                    String config = CONFIGS.get(pathAndQuery.substring("/config/".length()));
                    return config == null ? new MockResponse().setResponseCode(404)
                            : new MockResponse().setBody(config);
                }
                return new MockResponse().setBody("ok");
            }
        });
        StandInServers.Handler ok = new StandInServers.Handler() {
            @Override
            public MockResponse serve(RecordedRequest request, String pathAndQuery) {
                return new MockResponse().setBody("ok");
            }
        };
        StandInServers.register(CENSUS_HOST, ok);
        StandInServers.register(POP_LOG_HOST, ok);
    }

    /**
     * Holds a slot's config: {"adPlatForm","sid","couponSid","ad_id","extraConfig":{"attractConfig":
     * {"maxAttractShowCount","minDuring","percent"}}} as JSON text.
     */
    public static void putConfig(String sid, String configJson) {
        CONFIGS.put(sid, configJson);
    }
}
