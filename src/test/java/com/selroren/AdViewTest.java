package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.selroren.config.AdConfig;
import com.selroren.madsdk.ProxyActivity;
import com.selroren.madsdk.util.StringUtil;
import com.selroren.util.AdUtil;
import com.selroren.widget.CountProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.StandInServers;

/** The plugin's ad formats as a host shows them: new AdView(context, config, callback), loadAdView(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewTest {
    private Activity activity;
    private final List<String[]> events = new ArrayList<>();
    private final List<String> pings = new ArrayList<>();

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read first, under an earlier test's data dir, for the whole JVM
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StandInServers.start();
        AdServer.register();
        // A set-up (resumed) activity hosts every AdView these tests show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    @Test
    public void splashShowsImageCountsDownAndCloses() throws Exception {
        AdView adView = show(1, "splash");
        await("onAdReady");
        await("onAdShow");
        ViewGroup container = (ViewGroup) adView.findViewById(10221);
        ImageView image = (ImageView) container.getChildAt(0);
        TextView count = (TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        assertNotNull("ad mark from the jar", ((ImageView) container.getChildAt(2)).getDrawable());
        awaitImage(image);
        assertTrue(ping("/imp?slot=splash").length() > 0);
        assertEquals("广告等待 5s", count.getText().toString());
        // idleFor advances the paused looper's clock, so countdown ticks run without real waiting.
        // 5 − 2 = 3 s remain.
        idle(2);
        assertEquals("广告等待 3s", count.getText().toString());
        // Three more seconds reach zero. The splash then reports needFinish and its label changes.
        idle(3);
        assertTrue(await("onEvent").getBoolean("needFinish"));
        assertEquals("完成|关闭", count.getText().toString());
        count.performClick();
        await("onAdClose");
    }

    @Test
    public void clickOpensLandingPageAndPings() throws Exception {
        AdView adView = show(1, "splash");
        await("onAdShow");
        View splash = adView.getChildAt(0);
        // The tap point returns in the click URL as down=12,34, next to the view width and the
        // host package.
        tap(splash, 12, 34);
        await("onAdClick");
        String click = ping("/click?slot=splash");
        assertTrue(click, click.endsWith("&down=12,34&w=" + splash.getWidth() + "&pkg=" + activity.getPackageName()));
        assertTrue("the splash host may finish", await("onEvent").getBoolean("needFinish"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdUtil.getProxyActivityName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the proxy activity is built from it by
        // hand.
        Activity host = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://cdn.ads.example/lp/splash.html", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        // the page's script asks the bridge: no device identifiers
        AdConfig.OAID = "oaid-7";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-8");
        LPJsInterface bridge = (LPJsInterface) shadowOf((WebView) page.getChildAt(0)).getJavascriptInterface("MHSDK");
        String info = bridge.getInfo("{}");
        String query = bridge.generateQuery("{}");
        // OAID is static and would otherwise carry into later tests in the same JVM.
        AdConfig.OAID = "";
        assertEquals("{\"oaid\":\"\",\"imei\":\"\"}", info);
        assertFalse(query, query.contains("oaid-7") || query.contains("android-8"));
        // Child 1 of the landing page closes it and finishes the proxy activity.
        page.getChildAt(1).performClick();
        assertTrue(await("onEvent").getBoolean("lpClose"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void bannerShowsRotatesAndCloses() throws Exception {
        AdView adView = show(0, "banner");
        // Robolectric's window stays GONE to its views: show it as the window manager does
        adView.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Every banner here is shown before idling, as its request waits for a visible window.
        idle(1);
        await("onAdReady");
        await("onAdShow");
        ViewGroup banner = (ViewGroup) adView.getChildAt(0);
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
        ping("/imp?slot=banner");
        // A non-null handshake means the ad request came over TLS.
        assertNotNull("asked over TLS", StandInServers.take(AdServer.AD, 1000).getHandshake());
        // The next response for this slot becomes text-only, with no image.
        AdServer.SLOTS.get("banner").put("crt_type", 1).remove("img_url");
        // Forty-five seconds on the looper clock bring the next rotation's request.
        idle(45);
        assertNotNull("next banner", StandInServers.take(AdServer.AD, 5000));
        await("onAdShow");
        assertEquals("text only", "banner title", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("banner description", ((TextView) banner.getChildAt(1)).getText().toString());
        ping("/imp?slot=banner");
        banner.getChildAt(2).performClick();
        await("onAdClose");
        // Closing removes every child from the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void nativeExpressShowsAndCloses() throws Exception {
        AdView adView = show(8, "express");
        assertEquals("express title", await("onEvent").getJSONObject("common_event_code").getString("appName"));
        await("onAdReady");
        await("onAdShow");
        ViewGroup column = (ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals("express description", ((TextView) column.getChildAt(0)).getText().toString());
        awaitImage((ImageView) ((ViewGroup) column.getChildAt(1)).getChildAt(0));
        ViewGroup bottom = (ViewGroup) column.getChildAt(2);
        assertEquals("express title", ((TextView) bottom.getChildAt(1)).getText().toString());
        ping("/imp?slot=express");
        bottom.getChildAt(2).performClick();
        await("onAdClose");
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void adsWithFewerPicturesThanTheirLayoutShowWithoutThem() throws Exception {
        // An empty picture list must still show the title.
        AdServer.SLOTS.get("attract").put("img_url", new JSONArray());
        AdView attract = show(5, "attract");
        await("onAdShow");
        assertEquals("attract title", ((TextView) attract.getChildAt(0).findViewById(8923)).getText().toString());
        // ad_spec 3 sets a layout with more pictures than the express material supplies.
        AdServer.SLOTS.get("express").put("ad_spec", 3);
        show(8, "express");
        await("onAdShow");
        ping("/imp?slot=express");
    }

    @Test
    public void destroyedWhileItsRequestRunsShowsNothing() throws Exception {
        // Banner (0) is last. Events are never cleared here, so an onAdShow from any earlier slot
        // would also fail the check.
        int[] formats = {1, 5, 8, 0};
        String[] slots = {"splash", "attract", "express", "banner"};
        for (int f = 0; f < formats.length; f++) {
            String slot = slots[f];
            AdView adView = show(formats[f], slot);
            if (formats[f] == 0) {
                // The banner only asks once its window is visible, so destroy has to race a
                // running request.
                adView.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
                idle(1);
            }
            adView.destroyAdView();
            await("onAdReady");
            // About 1 s of real time plus idles lets the background response arrive and be posted
            // after the destroy.
            for (int i = 0; i < 50; i++, Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (String[] e : events) {
                assertFalse(slot + " shown after destroy", e[0].equals("onAdShow"));
            }
            assertEquals(0, adView.getChildCount());
        }
    }

    @Test
    public void nativeHandsItsFieldsToTheHostAndCountsTheShow() throws Exception {
        AdView adView = show(9, "native");
        // The native format renders nothing itself. It hands its fields to the host in onAdLoaded.
        JSONObject ad = await("onAdLoaded").getJSONObject("nativeAds");
        assertEquals(2, ad.getInt("ad_spec"));
        assertEquals("native title", ad.getString("title"));
        assertEquals("http://cdn.ads.example/img/native.png", ad.getJSONArray("img_url").getString(0));
        assertEquals("http://cdn.ads.example/img/native_icon.png", ad.getString("icon_url"));
        assertFalse(ad.getBoolean("isDownload"));
        TextView title = new TextView(activity);
        // Registering the host's views counts the show, and tapping one of them counts a click.
        adView.nativeAdsRegister(activity, adView, Collections.<View>singletonList(title));
        await("onAdShow");
        ping("/imp?slot=native");
        tap(title, 1, 1);
        await("onAdClick");
        ping("/click?slot=native");
    }

    @Test
    public void attractShowsCouponAndReportsWhatTheHostAsks() throws Exception {
        AdView adView = show(5, "attract");
        await("onAdReady");
        await("onAdShow");
        View coupon = adView.getChildAt(0);
        assertEquals("attract title", ((TextView) coupon.findViewById(8923)).getText().toString());
        assertEquals("\u00a512.5", ((TextView) coupon.findViewById(8924)).getText().toString());
        assertEquals("\u00a59.5", ((TextView) coupon.findViewById(8925)).getText().toString());
        awaitImage((ImageView) coupon.findViewById(8921));
        ping("/imp?slot=attract");
        tap(coupon, 5, 5);
        await("onAdClick");
        // A click on the attract ad reports 102002 through its active list.
        assertTrue(ping("/active?slot=attract").contains("&a=102002&c=c"));
        assertEquals(AdUtil.getProxyActivityName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        adView.invoke(new JSONObject().put("name", "reportClick"));
        // A click reported by the host carries no touch, so the coordinate macros stay unfilled.
        assertTrue(ping("/click?slot=attract").contains("&down=__DOWN_X__,__DOWN_Y__"));
        adView.invoke(new JSONObject().put("name", "rollView").put("value", 1));
        // rollView with value 1 pings the download list with 102003.
        assertTrue(ping("/download?slot=attract").contains("&a=102003"));
    }

    @Test
    public void rewardVideoPlaysInTheHostActivityThenShowsItsEndCard() throws Exception {
        // Robolectric's media player plays only sources given media info: 15000 ms long, no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.ads.example/video/reward.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        show(3, "reward");
        await("onAdReady");
        Intent intent = null;
        // The reward activity starts after a background load, so the intent is polled for up to
        // about 2 s.
        for (int i = 0; i < 100 && intent == null; i++, Thread.sleep(20)) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(AdUtil.getProxyActivityName(), intent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        ViewGroup video = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // idle(0) runs what is due now without moving the clock.
        idle(0);
        CountProgressBar countdown = (CountProgressBar) video.getChildAt(1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        ping("/full?slot=reward");
        video.getChildAt(2).performClick();
        // Child 2 toggles sound, and unmuting sends its own ping.
        ping("/unmute?slot=reward");
        idle(5);
        // The five-second mark reports the video length, 15000 ms.
        assertEquals("http://track.ads.example/p5s?slot=reward&t=15000", ping("/p5s?slot=reward"));
        for (int i = 0; i < 100 && countdown.leftTime > 10; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // 15 − 5 = 10 s remain. 9 is allowed for a tick crossing the second.
        assertTrue("about 10 s left: " + countdown.leftTime, countdown.leftTime >= 9 && countdown.leftTime <= 10);
        // Ten more seconds end the 15 s video, and the end card follows.
        idle(10);
        await("onAdVideoComplete");
        await("onAdShow");
        ping("/imp?slot=reward");
        // The end card is the last child added to the video layout.
        ViewGroup endCard = (ViewGroup) video.getChildAt(video.getChildCount() - 1);
        assertEquals("Play it now", ((TextView) endCard.getChildAt(2)).getText().toString());
        endCard.getChildAt(0).performClick();
        await("onAdClose");
        assertTrue(host.isFinishing());
    }

    @Test
    public void downloadClickFetchesTheApkAndAsksToInstallIt() throws Exception {
        AdView adView = show(8, "download");
        await("onAdShow");
        tap(adView.getChildAt(0), 3, 4);
        await("onAdClick");
        ping("/click?slot=download");
        assertTrue(ping("/download?slot=download").contains("&a=102003&c=c"));
        assertTrue(ping("/downloaded?slot=download").contains("&a=102000&c=c"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk goes to cacheDir/SELROREN/MD5(url).apk and is shared through the fileprovider
        // root selroren_cache.
        File apk = new File(activity.getCacheDir(), "SELROREN/" + StringUtil.getMD5("http://cdn.ads.example/apk/game.apk") + ".apk");
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/selroren_cache/" + apk.getName(),
                install.getData().toString());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").endsWith("apk of /apk/game.apk"));
        // a click handled with the application context: the same apk, asked to install from a new task
        AdUtil.handleActionUrl(activity.getApplicationContext(), null, new JSONObject().put("url", "http://cdn.ads.example/apk/game.apk")
                .put("extra", new JSONObject().put("act", 1).put("pkg", "com.example.game")), null);
        // The same content URI is used again, so the second click does not write a new file.
        assertEquals(install.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void noAdFromServerFails() throws Exception {
        show(1, "unknown-slot");
        // An unknown slot returns no ad, and hasAd is false.
        assertFalse(await("onAdFailed").getBoolean("hasAd"));
        AdView banner = show(0, "unknown-slot");
        banner.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle(1);
        assertFalse(await("onAdFailed").getBoolean("hasAd"));
        for (int i = 0; i < 2; i++) {
            assertNotNull("the splash's and the banner's request", StandInServers.take(AdServer.AD, 1000));
        }
        // A failed banner still asks again after the 45 s rotation.
        idle(45);
        assertNotNull("the banner asks again", StandInServers.take(AdServer.AD, 5000));
    }

    private AdView show(int format, String slot) throws Exception {
        JSONObject config = new JSONObject().put("shellV", 1).put("adSize", format).put("adId", slot)
                .put("adW", 300).put("adH", 200);
        AdView adView = new AdView(activity, config, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what == 18 carries events. Returning true marks every message handled.
                if (msg.what == 18) events.add(new String[]{msg.getData().getString("event"), msg.getData().getString("data")});
                return true;
            }
        });
        adView.loadAdView();
        activity.setContentView(adView);
        return adView;
    }

    /** Runs the main looper until the callback got the event (each is taken once); its data. */
    private JSONObject await(String event) throws Exception {
        // Events are looked up, not matched in order. Each is removed once taken, and the wait is
        // capped at about 10 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<String[]> it = events.iterator(); it.hasNext(); ) {
                String[] e = it.next();
                if (e[0].equals(event)) {
                    it.remove();
                    return new JSONObject(e[1]);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + event);
    }

    /** The next tracking ping whose URL starts with path (on the stand-in's tracking host). */
    private String ping(String path) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String p : pings) {
                // Pings taken while looking for another are kept in pings, so they can be found
                // later in any order.
                if (p.startsWith("http://" + AdServer.TRACK + path)) {
                    pings.remove(p);
                    return p;
                }
            }
            RecordedRequest r = StandInServers.take(AdServer.TRACK, 20);
            // A request line is "GET <url> HTTP/1.1", so element 1 is the URL.
            if (r != null) pings.add(r.getRequestLine().split(" ")[1]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no ping " + path + " in " + pings);
    }

    private void awaitImage(ImageView image) throws Exception {
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("picture loaded", image.getDrawable());
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    private static void tap(View view, float x, float y) {
        // Down and up fall 100 ms apart at the same point, so the view sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
