package com.selroren.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.R;

import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.manager.AdPushManager;
import com.selroren.dsp.listener.RewardAdListener;
import com.selroren.dsp.listener.SplashAdListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.selroren.dsp.config.AdConstant;
import com.selroren.dsp.extra.DataSaveUtils;
import com.selroren.dsp.utils.MhUtil;
import com.selroren.dsp.view.NativeExpressAd;
import com.selroren.dsp.view.RewardVideoAd;
import com.selroren.dsp.view.SplashAd;
import com.selroren.dsp.widget.AdViewContainer;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.selroren.madsdk.ProxyActivity;
import com.selroren.madsdk.model.NativeData;
import com.selroren.madsdk.model.NativeSize;
import com.selroren.madsdk.util.StoreUtil;
import com.selroren.madsdk.view.MhNativeAd;
import com.selroren.view.AttractView;
import com.selroren.view.InitialAds;
import com.selroren.view.NativeExpressAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.DspServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DspFacadeTest {

    private Activity activity;

    @BeforeClass
    public static void route() throws Exception {
        // Routing and trust are set up once for the class. The servers themselves are stopped
        // after every test and started again in setUp.
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        DspServer.start();
        AdServer.register();
        // setup() takes the activity through create, start and resume, so the SDK has a live host
        // to attach views and pop-ups to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
        // the SDK's process-wide install push state, as a fresh process has it
        AdPushManager.isRunning = false;
        // Cleared so that an install recorded by one test does not carry into the next.
        StoreUtil.setCache("pkg", null);
        StoreUtil.setCache("installTime", null);
    }

    /** Every facade and shell callback, by name, in order. */
    static class Calls implements SplashAdListener, RewardAdListener, NativeExpressListener, MhNativeAd.NativeAdListener {
        /**
         * Synchronized because callbacks come from worker threads while the test thread counts and
         * reads the list.
         */
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());
        DspNativeExpressAdView view;
        NativeData nativeData;
        NativeExpressAd ad;

        public void onAdReady() { names.add("onAdReady"); }
        public void onAdShow() { names.add("onAdShow"); }
        public void onAdClick() { names.add("onAdClick"); }
        public void onAdFailed(String error) { names.add("onAdFailed " + error); }
        public void onAdEnd() { names.add("onAdEnd"); }
        public void onAdExposure() { names.add("onAdExposure"); }
        public void onAdVideoComplete() { names.add("onAdVideoComplete"); }
        public void onVideoCached() { names.add("onVideoCached"); }
        public void onRenderSuccess(DspNativeExpressAdView v) { view = v; names.add("onRenderSuccess"); }
        public void onAdViewClick(DspNativeExpressAdView v) { names.add("onAdViewClick"); }
        public void onRenderFail() { names.add("onRenderFail"); }
        public void onAdDownProcess(int process) { names.add("onAdDownProcess"); }
        public void onAdDownFail() { names.add("onAdDownFail"); }
        public void onAdDownFinish() { names.add("onAdDownFinish"); }
        public void onAdLoaded(NativeData data) { nativeData = data; names.add("onAdLoaded"); }
        public void onAdAppOpen() { names.add("onAdAppOpen"); }
    }

    /** Runs the main looper until the call arrives (worker threads answer in real time). */
    static void await(Calls calls, String name) throws InterruptedException {
        await(calls, name, 1);
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper every 10 ms so posted callbacks
     * run. The final check is exact, so a call that arrived more than times also fails.
     */
    static void await(Calls calls, String name, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (Collections.frequency(calls.names, name) < times && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(name + " in " + calls.names, times, Collections.frequency(calls.names, name));
    }

    /** A slot served by the selroren plugin from the ad server's slot adId. */
    static void slot(String sid, String adId, String extra) {
        // extra is spliced in just before the closing brace, so it must be empty or start with a
        // comma, as COUPON does.
        DspServer.putConfig(sid, "{\"adPlatForm\":\"mh\",\"sid\":\"" + sid + "\",\"ad_id\":\"" + adId + "\"" + extra + "}");
    }

    /** What the config and report server got, at least n, sorted: the reports go out on threads of their own. */
    static List<String> reports(int n) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Waits up to 10 s per request until n have come, then 300 ms for stragglers. The first
        // timeout ends the loop.
        for (RecordedRequest r; (r = StandInServers.take(DspServer.BASE_HOST, lines.size() < n ? 10000 : 300)) != null; ) {
            // A line ending in /config/app-splash HTTP/1.1 becomes config/app-splash. A line
            // matching neither form is kept whole.
            lines.add(r.getRequestLine().replaceAll(".*/(config/[^ ]*|report\\?event=\\w+).*", "$1"));
        }
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void splashShowsInTheContainerAndEndsAfterItsCountdown() throws Exception {
        slot("app-splash", "splash", "");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Calls calls = new Calls();
        new SplashAd(activity, "app-splash", calls).loadInitial(container);
        await(calls, "onAdExposure");
        assertEquals(Arrays.asList("onAdReady", "onAdShow", "onAdExposure"), calls.names);
        // Three levels of wrapping sit between the app's container and the splash view.
        assertTrue(((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof InitialAds);
        // The countdown runs on the main looper, so 5 s of looper time ends it without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("onAdReady", "onAdShow", "onAdExposure", "onAdEnd"), calls.names);
        // Sorted, so this order is lexical, not the order the reports were sent in.
        assertEquals(Arrays.asList("config/app-splash", "report?event=1", "report?event=10", "report?event=8"), reports(4));
    }

    @Test
    public void rewardVideoPreloadsThenPlaysTurnedAsAskedUntilClosed() throws Exception {
        // A 15000 ms duration lets the 16 s idle below play the video past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.ads.example/video/reward.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        slot("app-reward", "reward", "");
        Calls calls = new Calls();
        RewardVideoAd ad = new RewardVideoAd(activity, "app-reward", calls);
        await(calls, "onVideoCached");
        ad.loadRewardVideo();
        ad.setOrientation(AdConstant.HORIZONTAL);
        ad.setAdSize(1080, 1920);
        await(calls, "onAdReady");
        Intent intent = null;
        // The start may come from a worker thread, so this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && intent == null; i++, Thread.sleep(20)) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Robolectric does not launch started activities, so the proxy is built from the captured
        // intent.
        Activity host = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        await(calls, "onAdShow");
        ViewGroup video = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) video.getChildAt(video.getChildCount() - 1)).getChildAt(0).performClick();
        await(calls, "onAdEnd");
        assertEquals(Arrays.asList("onVideoCached", "onAdReady", "onAdVideoComplete", "onAdShow", "onAdEnd"), calls.names);
    }

    /** Loads and renders the slot's native express ad as MainActivity does, then shows it as showExpressAd. */
    private Calls showFeed(String sid) throws Exception {
        // A one-slot array, because the anonymous listener needs a final reference. It is filled
        // before loadAd, so onAdReady can always render.
        final NativeExpressAd[] made = new NativeExpressAd[1];
        Calls calls = new Calls() {
            @Override
            public void onAdReady() {
                super.onAdReady();
                made[0].render();
            }
        };
        made[0] = new NativeExpressAd(activity, sid, calls);
        made[0].loadAd();
        made[0].setAdSize(360, 250);
        await(calls, "onRenderSuccess");
        AdViewContainer container = new AdViewContainer(activity);
        activity.setContentView(container);
        // onAdShow only comes once the rendered view is attached, so it is awaited after addView.
        container.addView(calls.view);
        await(calls, "onAdShow");
        calls.ad = made[0];
        return calls;
    }

    @Test
    public void nativeExpressRendersAViewTheAppAddsToItsContainer() throws Exception {
        slot("app-feed", "express", "");
        Calls calls = showFeed("app-feed");
        assertEquals(Arrays.asList("onAdReady", "onRenderSuccess", "onAdShow"), calls.names);
        assertNotNull(find(calls.view, NativeExpressAds.class));
        // The same listener renders again on the second onAdReady. The reports show only one
        // config request for both loads.
        calls.ad.loadAd();
        await(calls, "onAdShow", 2);
        assertEquals(Arrays.asList("config/app-feed", "report?event=1", "report?event=1", "report?event=10",
                "report?event=10", "report?event=8"), reports(6));
    }

    @Test
    public void slotTheConfigGivesToGdtLoadsThere() throws Exception {
        DspServer.putConfig("app-gdt", "{\"adPlatForm\":\"gdt\",\"sid\":\"app-gdt\",\"ad_id\":\"gdt-pos\"}");
        Calls calls = showFeed("app-gdt");
        find(calls.view, NativeExpressADView.class).performClick();
        assertEquals(Arrays.asList("onAdReady", "onRenderSuccess", "onAdShow", "onAdClick"), calls.names);
    }

    /**
     * Depth-first. The view itself counts, and the first match in child order wins. Returns null
     * if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A real down/up touch pair rather than performClick, so the view's own touch handling runs.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The app a download ad promotes gets installed: the package manager has it and says so. */
    private void install(String pkg) {
        shadowOf(activity.getPackageManager()).installPackage(packageInfo(pkg));
        // The shadow package manager must already know the package when the broadcast arrives.
        // Idling delivers the broadcast to receivers.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PackageInfo packageInfo(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /** The SDK's pop-up at the bottom of the activity, once it is there. */
    private View popup(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        View popup;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            popup = activity.findViewById(android.R.id.content).findViewWithTag("ad_pop");
        } while (popup == null && System.currentTimeMillis() < end);
        return popup;
    }

    /** The events the pop-up log server got: at least n, then any more. */
    static List<String> popEvents(int n) throws InterruptedException {
        List<String> events = new ArrayList<>();
        for (RecordedRequest r; (r = StandInServers.take(DspServer.POP_LOG_HOST, events.size() < n ? 10000 : 300)) != null; ) {
            // Keeps only the event parameter's value. The list is not sorted.
            events.add(r.getRequestLine().replaceAll(".*[?&]event=(\\w+).*", "$1"));
        }
        return events;
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    /**
     * One daily record covering the last hour, with ms as its total foreground time.
     */
    private void used(String pkg, long ms) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now).setTotalTimeInForeground(ms).build());
    }

    @Test
    public void installFromADownloadAdBringsTheRewardPopupThatUsageUnlocks() throws Exception {
        // Not yet granted, so the first claim has to send the user to usage access settings.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        slot("app-feed", "download", "");
        Calls calls = showFeed("app-feed");
        tap(find(calls.view, NativeExpressAds.class));
        await(calls, "onAdClick");
        File apk = new File(MhUtil.getApkDir(activity), "com.example.game.apk");
        assertTrue(apk.createNewFile());
        // An empty file in the SDK's apk directory, with archive info naming the package, is what
        // the SDK sees as the finished download.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo("com.example.game"));
        View prompt = popup(15000);
        assertEquals("download title", ((TextView) prompt.findViewById(R.id.ad_push_title)).getText().toString());
        prompt.findViewById(R.id.ad_push_btn).performClick();
        install("com.example.game");
        View decor = activity.getWindow().getDecorView();
        // Hiding and reshowing the window plays a return to the activity, which is when the claim
        // pop-up shows.
        decor.dispatchWindowVisibilityChanged(View.GONE);
        decor.dispatchWindowVisibilityChanged(View.VISIBLE);
        Button claim = (Button) popup(1000).findViewById(R.id.ad_push_btn);
        assertEquals("立即领取", claim.getText().toString());

        // Drains earlier starts so the next getNextStartedActivity is the settings screen.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // what the ad's own click started
        }
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // 10000 ms of use is refused and 30000 ms is accepted below, so the threshold lies between
        // them.
        used("com.example.game", 10000);
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("使用时长太短"));
        used("com.example.game", 30000);
        claim.performClick();
        // A successful claim removes the pop-up.
        assertNull(popup(300));
        List<String> events = popEvents(5);
        // Compared as sets: order and repeats of events do not count.
        assertEquals(events.toString(), new TreeSet<>(Arrays.asList("downloadFinish", "show", "click", "installFinish",
                "active")), new TreeSet<>(events));
    }

    /**
     * %d is maxAttractShowCount. %s puts minDuring in as written, so fractions such as 0.5 fit.
     */
    static final String COUPON = ",\"couponSid\":\"attract\",\"extraConfig\":{\"attractConfig\":"
            + "{\"maxAttractShowCount\":%d,\"minDuring\":%s,\"percent\":1000}}";

    /** Shows the slot's download ad, taps it, and has its app installed; the coupon ad (tapped), if one came. */
    private AttractView couponAfterInstall(String config) throws Exception {
        slot("app-feed", "download", config);
        Calls calls = showFeed("app-feed");
        tap(find(calls.view, NativeExpressAds.class));
        await(calls, "onAdClick");
        install("com.example.game");
        // The coupon is decided right after install. A single child means none was added, so this
        // returns without waiting.
        if (calls.view.getChildCount() == 1) {
            return null;
        }
        long end = System.currentTimeMillis() + 10000;
        while (find(calls.view, AttractView.class) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AttractView coupon = find(calls.view, AttractView.class);
        tap(coupon);
        await(calls, "onAdViewClick");
        return coupon;
    }

    @Test
    public void installFromTheFeedAdAddsTheMasterCouponAd() throws Exception {
        assertNotNull(couponAfterInstall(String.format(COUPON, 1, "1")));
        // The shown coupon is recorded against the feed slot.
        assertEquals(1, new DataSaveUtils(activity).dbFindAData("app-feed").getAttractShowCount());
        RecordedRequest census = StandInServers.take(DspServer.CENSUS_HOST, 1000);
        JSONObject upload = new JSONObject(census.getBody().readUtf8());
        assertEquals("com.example.game", upload.getJSONObject("material").getString("pkg"));
        assertEquals("app-feed", upload.getString("sid"));
    }

    @Test
    public void masterCouponAdKeepsToItsCountAndSpacing() throws Exception {
        // One show already recorded, so a maximum of 1 is reached before the first install.
        new DataSaveUtils(activity).dbAddShow("app-feed");
        assertNull("count reached", couponAfterInstall(String.format(COUPON, 1, "0")));
        // The count allows another show, but the spacing does not. Neither refused call adds a
        // show, so the count stays 1 for the next call.
        assertNull("within minDuring", couponAfterInstall(String.format(COUPON, 2, "0.5")));
        assertNotNull(couponAfterInstall(String.format(COUPON, 2, "0")));
        assertNull("no coupon slot", couponAfterInstall(""));
    }

    @Test
    public void nativeAdHandsItsMaterialToOnAdLoaded() throws Exception {
        Calls calls = new Calls();
        // Built straight from the ad id, with no slot config from the DSP server.
        MhNativeAd ad = new MhNativeAd(activity, "native", new NativeSize(300, 200), calls);
        ad.loadAd();
        await(calls, "onAdLoaded");
        assertEquals("native title", calls.nativeData.getTitle());
        assertEquals(2, calls.nativeData.getAd_spec());
        assertEquals("AD", calls.nativeData.getMob_adtext());
        assertEquals(Collections.singletonList("native description"), calls.nativeData.getDescription());
        assertTrue(calls.nativeData.getImg_url().get(0).endsWith("/img/native.png"));
        assertTrue(calls.nativeData.getIcon_url().get(0).endsWith("/img/native_icon.png"));
        View view = new View(activity);
        // Registering the view is what brings onAdShow.
        ad.registerNative(activity, view, Collections.singletonList(view));
        await(calls, "onAdShow");
    }

    @Test
    public void configFailureIsOnAdFailed() throws Exception {
        Calls calls = new Calls();
        new SplashAd(activity, "no-such-slot", calls).loadInitial(new FrameLayout(activity));
        // The config error text reaches onAdFailed unchanged.
        await(calls, "onAdFailed No Config Data");
        RecordedRequest request = StandInServers.take(DspServer.BASE_HOST, 1000);
        assertTrue(request.getRequestLine(), request.getRequestLine().contains("/config/no-such-slot"));
        assertEquals(Collections.singletonList("onAdFailed No Config Data"), calls.names);
    }
}
