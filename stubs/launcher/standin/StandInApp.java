package standin;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.MyApplication;

import java.io.IOException;

/**
 * The app's Application with its servers played on this machine: starts the stand-ins (StandInServers, AppServers,
 * InviteServer, WithdrawServer, DspServer with the app's three selroren slots, AdServer) before MyApplication.onCreate
 * sends its first requests.
 * Robolectric builds it in place of MyApplication (@Config(application = StandInApp.class));
 * StandInServers.routeAndTrust() must have run before, and StandInServers.stop() ends a run. The first onCreate
 * clears the statics that the app's start fills from its servers, as a new process would have them.
 */
public class StandInApp extends MyApplication {
    private boolean serving;

    /** A second call (a test starting the app again) keeps the stand-ins as they are. */
    @Override
    public void onCreate() {
        if (!serving) {
            serving = true;
            // as in a new process: an earlier test's app left these set in this JVM
            MyApplication.isLoadData = false;
            MyApplication.dateStr = null;
            try {
                StandInServers.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            AppServers.register();
            InviteServer.register();
            WithdrawServer.register();
            DspServer.start();
            AdServer.register();
            // the app's selroren slots (OpenGDT "4"), served by the plugin from the ad server's formats
            slot(Constant.MAHAYOSPLASHID, "splash");
            slot(Constant.MAHAYOREWARDID, "reward");
            slot(Constant.MAHAYONATIVEID, "express");
        }
        super.onCreate();
    }

    private static void slot(String sid, String adId) {
        DspServer.putConfig(sid, "{\"adPlatForm\":\"mh\",\"sid\":\"" + sid + "\",\"ad_id\":\"" + adId + "\"}");
    }
}
