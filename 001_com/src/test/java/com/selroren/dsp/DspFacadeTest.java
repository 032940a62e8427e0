package com.selroren.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selroren.dsp.listener.NativeExpressListener;
import com.selroren.dsp.listener.RewardAdListener;
import com.selroren.dsp.listener.SplashAdListener;
import com.selroren.dsp.view.NativeExpressAd;
import com.selroren.dsp.view.SplashAd;
import com.selroren.dsp.widget.AdViewContainer;
import com.selroren.dsp.widget.DspNativeExpressAdView;
import com.selroren.madsdk.model.NativeData;
import com.selroren.madsdk.model.NativeSize;
import com.selroren.madsdk.view.MhNativeAd;
import com.selroren.view.InitialAds;
import com.selroren.view.NativeExpressAds;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.DspServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class DspFacadeTest {

    private Activity activity;

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        DspServer.start();
        AdServer.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    /** Every facade and shell callback, by name, in order. */
    static class Calls implements SplashAdListener, RewardAdListener, NativeExpressListener, MhNativeAd.NativeAdListener {
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());
        DspNativeExpressAdView view;
        NativeData nativeData;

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
        DspServer.putConfig(sid, "{\"adPlatForm\":\"mh\",\"sid\":\"" + sid + "\",\"ad_id\":\"" + adId + "\"" + extra + "}");
    }

    static List<String> reports() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (RecordedRequest r; (r = StandInServers.take(DspServer.BASE_HOST, 300)) != null; ) {
            lines.add(r.getRequestLine().replaceAll(".*/(config/[^ ]*|report\\?event=\\w+).*", "$1"));
        }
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
        assertTrue(((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof InitialAds);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("onAdReady", "onAdShow", "onAdExposure", "onAdEnd"), calls.names);
        assertEquals(Arrays.asList("config/app-splash", "report?event=8", "report?event=10", "report?event=1"), reports());
    }

    @Test
    public void nativeExpressRendersAViewTheAppAddsToItsContainer() throws Exception {
        slot("app-feed", "express", "");
        final NativeExpressAd[] ad = new NativeExpressAd[1];
        Calls calls = new Calls() {
            @Override
            public void onAdReady() {
                super.onAdReady();
                ad[0].render();
            }
        };
        ad[0] = new NativeExpressAd(activity, "app-feed", calls);
        ad[0].loadAd();
        ad[0].setAdSize(360, 250);
        await(calls, "onAdShow");
        assertEquals(Arrays.asList("onAdReady", "onRenderSuccess", "onAdShow"), calls.names);
        AdViewContainer container = new AdViewContainer(activity);
        activity.setContentView(container);
        container.addView(calls.view);
        assertTrue(((ViewGroup) ((ViewGroup) calls.view.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof NativeExpressAds);
        ad[0].loadAd();
        await(calls, "onAdShow", 2);
        assertEquals(Arrays.asList("config/app-feed", "report?event=8", "report?event=10", "report?event=1",
                "report?event=10", "report?event=1"), reports());
    }

    @Test
    public void nativeAdHandsItsMaterialToOnAdLoaded() throws Exception {
        Calls calls = new Calls();
        MhNativeAd ad = new MhNativeAd(activity, "native", new NativeSize(300, 200), calls);
        ad.loadAd();
        await(calls, "onAdLoaded");
        assertEquals("native title", calls.nativeData.getTitle());
        assertEquals(2, calls.nativeData.getAd_spec());
        assertEquals("AD", calls.nativeData.getMob_adtext());
        assertEquals(Collections.singletonList("native description"), calls.nativeData.getDescription());
        assertTrue(calls.nativeData.getImg_url().get(0).endsWith("/img/native.png"));
        View view = new View(activity);
        ad.registerNative(activity, view, Collections.singletonList(view));
        await(calls, "onAdShow");
    }

    @Test
    public void configFailureIsOnAdFailed() throws Exception {
        Calls calls = new Calls();
        new SplashAd(activity, "no-such-slot", calls).loadInitial(new FrameLayout(activity));
        await(calls, "onAdFailed No Config Data");
        RecordedRequest request = StandInServers.take(DspServer.BASE_HOST, 1000);
        assertTrue(request.getRequestLine(), request.getRequestLine().contains("/config/no-such-slot"));
        assertEquals(Collections.singletonList("onAdFailed No Config Data"), calls.names);
    }
}
