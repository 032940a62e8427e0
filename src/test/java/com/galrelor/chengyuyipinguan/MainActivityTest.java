package com.galrelor.chengyuyipinguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.ExChange.BuyActivity;
import com.galrelor.chengyuyipinguan.Lottery.LotteryActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.selroren.dsp.manager.MhAdManagerHolder;
import com.selroren.madsdk.ProxyActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.AppServers;
import standin.StandInApp;
import standin.StandInServers;

/** The app's start and the native interfaces as the game calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MainActivityTest {

    /**
     * Runs once for the whole class, before the first test; the servers are stopped again after
     * every test in stop().
     */
    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    /**
     * Static fields keep their values from one test to the next in the same Robolectric sandbox,
     * so every test starts from these values rather than from whatever the last test left.
     */
    @Before
    public void resetStatics() {
        Constant.OpenGDT = "0";
        Constant.VideoShow = 0;
        Constant.totalChouCount = 1;
        MainActivity.isSplash = false;
        MainActivity.LotteryMsg = "";
        MainActivity.nativeExpressAd = null;
        MainActivity.nativeExpressADView = null;
        MainActivity.isMAHAReward = false;
    }

    @After
    public void stop() throws Exception {
        StandInServers.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (callbacks of the network threads land there). */
    private static void waitFor(String what, Condition condition) throws Exception {
        // Polls for at most 10 s of wall-clock time, idling the main looper every 20 ms. The
        // condition is checked once more after the loop, so a timeout fails with the text of what
        // was awaited.
        for (long end = System.currentTimeMillis() + 10000; !condition.holds() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, condition.holds());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The controller of the screen last built by start(), kept so a test can pause, stop and
     * destroy it before building another.
     */
    private static ActivityController<MainActivity> screen;

    /** Starts the game screen with this ad setting, cached and served by the config. */
    private static MainActivity start(String openGdt) {
        // The cached value and the config's answer are set to the same value. Otherwise the config
        // response, which overwrites OPENGDT (see initConfigTakesTheChannelsSettingOrZero), could
        // change the setting partway through a test.
        SPUtil.put(app(), "OPENGDT", openGdt);
        AppServers.CHANNELS.put("official", openGdt);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return screen.get();
    }

    /** The game calls a native interface. */
    private static void game(String name, String message) {
        // Fails with the interface's name when callFromGame returns false.
        assertTrue(name, EgretNativeAndroid.last().callFromGame(name, message));
        idle();
    }

    private static List<String> gameCalls() {
        List<String> calls = new ArrayList<>();
        for (String[] call : EgretNativeAndroid.last().getGameCalls()) {
            // Each call is joined as "name:message", so "SupplyReward:" means SupplyReward with an
            // empty message.
            calls.add(call[0] + ":" + call[1]);
        }
        return calls;
    }

    private static Map<String, String> query(RecordedRequest request) throws Exception {
        // Example: the request line "GET /open/app/stats.do?code=u1&from=official-0508 HTTP/1.1"
        // gives {""="/open/app/stats.do", code="u1", from="official-0508"}. The target must
        // contain '?' and every pair must contain '='; otherwise substring or kv[1] throws.
        String target = request.getRequestLine().split(" ")[1];
        Map<String, String> query = new HashMap<>();
        query.put("", target.substring(0, target.indexOf('?')));
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return query;
    }

    /** Stats events (maidian.do) that arrived while another was awaited. */
    private final List<Map<String, String>> events = new ArrayList<>();

    private Map<String, String> event(String event1) throws Exception {
        return event(event1, null);
    }

    /**
     * The stats event with this event1 (and event2, unless null), in any order of arrival: the app sends its pings
     * from a pool of threads.
     */
    private Map<String, String> event(String event1, String event2) throws Exception {
        // Takes at most 50 requests, waiting up to 10 s for each one. A match is removed from the
        // buffer so the same ping cannot satisfy two expectations, such as the two "guanka"
        // checks. Requests other than maidian.do are dropped.
        for (int i = 0; i < 50; i++) {
            for (Map<String, String> query : events) {
                if (event1.equals(query.get("event1")) && (event2 == null || event2.equals(query.get("event2")))) {
                    assertEquals(Constant.USER_ID, query.get("code"));
                    assertEquals("official-0508", query.get("from"));
                    events.remove(query);
                    return query;
                }
            }
            RecordedRequest request = StandInServers.take(AppServers.STATS, 10000);
            assertNotNull("no event " + event1 + " " + event2, request);
            Map<String, String> query = query(request);
            if (query.get("").endsWith("maidian.do")) {
                events.add(query);
            }
        }
        throw new AssertionError("no event " + event1 + " " + event2);
    }

    private static String started() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // started screen; null means nothing was started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void applicationStartSetsTheUserPingsStatsAndReadsWaresAndServerTime() throws Exception {
        // The first request on the API server must be the start ping.
        assertFalse(Constant.USER_ID.isEmpty());
        assertEquals(Constant.MAHAYOAPPID, MhAdManagerHolder.appId);
        Map<String, String> ping = query(StandInServers.take(AppServers.API, 10000));
        assertEquals("/open/app/stats.do", ping.get(""));
        assertEquals(Constant.USER_ID, ping.get("code"));
        assertEquals("official-0508", ping.get("from"));
        waitFor("wares", new Condition() {
            public boolean holds() {
                return MyApplication.mWareList4.size() == 1;
            }
        });
        assertEquals("ware 4", MyApplication.mWareList4.get(0).getTitle());
        assertEquals(40, MyApplication.mWareList4.get(0).getCount());

        waitFor("time", new Condition() {
            public boolean holds() {
                return MyApplication.dateStr != null;
            }
        });
        // again: the server's clock gives the day key; the ware list cannot be had
        AppServers.clockMs = new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-05").getTime() + 3600000;
        // The day's count is stored under "today_time" plus the MM-dd of the server's clock. The
        // clock is set one hour past midnight of 2020-03-05, which gives "03-05".
        SPUtil.put(app(), "today_time03-05", 4);
        // With the config server closed, the ware list request fails; this is what brings the
        // failure toast and leaves mWareList1 empty.
        StandInServers.closed(AppServers.CONFIG);
        // Cleared so the wait below can only pass on the value set by the second onCreate.
        MyApplication.dateStr = null;
        app().onCreate();
        // the callback sets the day before it reads the day's count
        waitFor("server time and the day's count", new Condition() {
            public boolean holds() {
                return "03-05".equals(MyApplication.dateStr) && MyApplication.todayTimes == 4;
            }
        });
        assertEquals("03-05", MyApplication.dateStr);
        assertEquals(4, MyApplication.todayTimes);
        waitFor("failure toast", new Condition() {
            public boolean holds() {
                return "网络请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(MyApplication.mWareList1.isEmpty());
    }

    @Test
    public void initConfigTakesTheChannelsSettingOrZero() throws Exception {
        // The cache says "0" but the config says "3"; the config's value wins and is cached.
        SPUtil.put(app(), "OPENGDT", "0");
        AppServers.CHANNELS.put("official", "3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("OPENGDT 3", new Condition() {
            public boolean holds() {
                return "3".equals(SPUtil.get(app(), "OPENGDT", ""));
            }
        });
        assertEquals("3", Constant.OpenGDT);

        // With no "official" entry in the config, the setting falls back to "0".
        AppServers.CHANNELS.clear();
        AppServers.CHANNELS.put("other", "4");
        activity.InitConfig();
        waitFor("OPENGDT 0", new Condition() {
            public boolean holds() {
                return "0".equals(SPUtil.get(app(), "OPENGDT", ""));
            }
        });
        assertEquals("0", Constant.OpenGDT);
    }

    @Test
    public void splashesLeaveTheGameOnScreenAfterTheirAdOrWithoutOne() throws Exception {
        MainActivity activity = start("0");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content.findViewById(R.id.splash_container));
        assertEquals(1, ((ViewGroup) content.findViewById(R.id.splash_container)).getChildCount());
        event("kaiping");
        // Three seconds of looper time end the splash; afterwards its container is gone and the
        // game's root layout sits directly in the content view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(content.findViewById(R.id.splash_container));
        assertEquals(content, EgretNativeAndroid.last().getRootFrameLayout().getParent());

        // the selroren splash with no ad from the ad server
        AdServer.SLOTS.remove("splash");
        final ViewGroup selroren = start("4").findViewById(android.R.id.content);
        waitFor("the game after the failed splash", new Condition() {
            public boolean holds() {
                return selroren.findViewById(R.id.splash_container) == null;
            }
        });
    }

    @Test
    public void firstStartGuideLinksAgreeAndDisagree() throws Exception {
        MainActivity activity = start("0");
        // The guide shows only while ISFIRST is true, and that is the default on a first start.
        View guide = activity.getSupportFragmentManager().findFragmentByTag("guide").getView();
        guide.findViewById(R.id.tv_privacy).performClick();
        assertEquals(PrivacyStatementActivity.class.getName(), started());
        guide.findViewById(R.id.tv_deal).performClick();
        assertEquals(UserDealActivity.class.getName(), started());
        guide.findViewById(R.id.tv_agree).performClick();
        idle();
        assertEquals(false, SPUtil.get(app(), "ISFIRST", true));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guide"));
        // Once the user has agreed, a new screen shows no guide.
        assertNull(start("0").getSupportFragmentManager().findFragmentByTag("guide"));

        SPUtil.put(app(), "ISFIRST", true);
        activity = start("0");
        activity.getSupportFragmentManager().findFragmentByTag("guide").getView()
                .findViewById(R.id.tv_unagree).performClick();
        // Disagreeing closes the app's screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupsShowTheMessageAndAnAdThenClose() throws Exception {
        MainActivity activity = start("0");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each show/close pair is paired with its ad container. Each pair runs twice with
        // different messages, so a show after a close must build the popup again with the new
        // text.
        String[][] pairs = {{"showBanner", "closeBanner"}, {"showInfoBanner", "closeInfoBanner"}};
        int[] ads = {R.id.fl_big_gold_ad, R.id.fl_info_ad};
        for (int i = 0; i < 2; i++) {
            for (String message : new String[]{"+100", "+5"}) {
                game(pairs[i][0], message);
                assertEquals(message, ((TextView) content.findViewById(R.id.tv_message)).getText().toString());
                assertEquals(1, ((ViewGroup) content.findViewById(ads[i])).getChildCount());
                game(pairs[i][1], "");
                // Closing removes the container from the view tree rather than hiding it.
                assertNull(content.findViewById(ads[i]));
            }
        }
        game("openFirstRedBanner", "");
        assertEquals(1, ((ViewGroup) content.findViewById(R.id.fl_banner_content)).getChildCount());
        game("closeFirstBanner", "");
        assertNull(content.findViewById(R.id.fl_banner_content));
    }

    @Test
    public void gdtSettingShowsTheGdtBannerAndSkipsTheRewardPreload() throws Exception {
        // The private field is read by name; renaming it breaks this test at run time, not at
        // compile time.
        Field reward = MainActivity.class.getDeclaredField("ttRewardVideoAd");
        reward.setAccessible(true);
        MainActivity activity = start("0");
        // Cleared first, so the assertion shows whether openFirstBanner loads a reward video
        // again.
        reward.set(activity, null);
        game("openFirstBanner", "");
        assertNotNull(reward.get(activity));

        activity = start("2");
        reward.set(activity, null);
        game("openFirstBanner", "");
        game("openFirstRedBanner", "");
        // With setting "2" no reward video is preloaded, and the banner holds a GDT express view.
        assertNull(reward.get(activity));
        ViewGroup banner = activity.findViewById(R.id.fl_banner_content);
        assertTrue(banner.getChildAt(0) instanceof NativeExpressADView);
    }

    @Test
    public void rewardVideosSendSupplyRewardToTheGame() throws Exception {
        MainActivity activity = start("0");
        game("showRewardAd", "tishi");
        assertEquals("tishi开始", event("tishistart").get("event2"));
        event("tishiend");
        assertTrue(gameCalls().contains("SupplyReward:"));

        // the shop's video: one more exchange chance, shown on the exchange overlay
        int times = MyApplication.allTimes;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The exchange overlay must be on screen for its stock text to be checked.
        MainActivity.changeView.show(content);
        game("showRewardAd", "huangouvideo");
        assertEquals(times + 1, MyApplication.allTimes);
        // The extra chance is also persisted under "all_time".
        assertEquals(times + 1, SPUtil.get(app(), "all_time", 0));
        TextView stock = content.findViewById(R.id.stock_tv);
        assertEquals("" + (times + 1), stock.getText().toString());

        // "3": reward video, then full-screen video
        Constant.VideoShow = 0;
        activity = start("3");
        game("showRewardAd", "a");
        game("showRewardAd", "b");
        event("aend");
        event("bend");
        assertEquals(2, Collections.frequency(gameCalls(), "SupplyReward:"));
        // Under "3" each video counts one show, so two videos bring VideoShow from 0 to 2.
        assertEquals(2, Constant.VideoShow);
        // "a"'s video is used up: the next reward video is loaded first, then played
        game("showRewardAd", "c");
        // The first "c" only loads a video; no reward is given until the second call.
        assertEquals(2, Collections.frequency(gameCalls(), "SupplyReward:"));
        game("showRewardAd", "c");
        event("cend");
        assertEquals(3, Collections.frequency(gameCalls(), "SupplyReward:"));
    }

    @Test
    public void screensOpenWithTheGamesMessage() throws Exception {
        MainActivity activity = start("0");
        game("showGuanyu", "");
        assertEquals(YhxyActivity.class.getName(), started());
        game("showCrashView", "12.5,20");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConverActivity.class.getName(), intent.getComponent().getClassName());
        // The game's message passes through to the screen unchanged as the MONEY extra.
        assertEquals("12.5,20", intent.getStringExtra("MONEY"));
        game("showScratchView", "3,1,5");
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScratchListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3,1,5", intent.getStringExtra("MONEY"));
        game("openLotterAct", "");
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), intent.getComponent().getClassName());
        // With an empty message the lottery screen receives "0,0".
        assertEquals("0,0", intent.getStringExtra(Constant.GameData));
        game("openLotterActAndChance", "12,1");
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("12,1", intent.getStringExtra(Constant.GameData));
        assertEquals(1, SPUtil.get(app(), "CHOUJIANGCOUNT", 0));
        game("showInviteView", "");
        assertEquals(BuyActivity.class.getName(), started());
        game("showTime", "");
        assertEquals("红包雨冷却时间未到，请稍等一会进行尝试", ShadowToast.getTextOfLatestToast());
        // Only checks that the about screen builds without throwing.
        Robolectric.buildActivity(YhxyActivity.class).setup();
    }

    @Test
    public void statsSendTheEventAndTheBuckets() throws Exception {
        start("0");
        game("DataTongJi", "kaishi");
        assertEquals(ClientFunction.GetEventName2("kaishi"), event("kaishi").get("event2"));
        // Worked buckets: level 37 gives "35-40", 230 gives "200-300", and an empty message gives
        // "0-5". For coins, only the value after the comma is bucketed: 250.5 gives "200-300", 99
        // gives "0-100", 950 gives "900-1000".
        String[][] cases = {{"GuanKaTj", "37", "guanka", "35-40"}, {"GuanKaTj", "230", "guanka", "200-300"},
                {"GuanKaTj", "", "guanka", "0-5"}, {"UserCoinTj", "1000,250.5", "userMoney", "200-300"},
                {"UserCoinTj", "1000,99", "userMoney", "0-100"}, {"UserCoinTj", "1000,950", "userMoney", "900-1000"}};
        for (String[] c : cases) {
            game(c[0], c[1]);
            event(c[2], c[3]);
        }
    }
    @Test
    public void selrorenSettingShowsItsSplashExpressAdAndRewardVideo() throws Exception {
        // The reward video is declared 15 s long; idling 16 s later plays it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.ads.example/video/reward.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        MainActivity activity = start("4");
        final ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, ((ViewGroup) content.findViewById(R.id.splash_container)).getChildCount());
        waitFor("selroren splash shown and ended", new Condition() {
            public boolean holds() {
                // Each round moves looper time on by 500 ms so the splash's timers run while
                // network callbacks land.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return content.findViewById(R.id.splash_container) == null;
            }
        });
        assertEquals(content, EgretNativeAndroid.last().getRootFrameLayout().getParent());

        // the config's "4" loads the express ad the popups show
        waitFor("express ad", new Condition() {
            public boolean holds() {
                return MainActivity.nativeExpressADView != null;
            }
        });
        game("showBanner", "+8");
        // The express view itself is placed in mh_ad_container.
        assertEquals(MainActivity.nativeExpressADView, ((ViewGroup) content.findViewById(R.id.mh_ad_container)).getChildAt(0));
        game("showInfoBanner", "+9");
        // The info banner reuses the same express view; its grandparent holds the message text.
        assertEquals("+9", ((TextView) ((View) MainActivity.nativeExpressADView.getParent().getParent())
                .findViewById(R.id.tv_message)).getText().toString());
        game("closeInfoBanner", "");
        game("closeBanner", "");
        assertNull(content.findViewById(R.id.mh_ad_container));

        waitFor("reward video cached", new Condition() {
            public boolean holds() {
                return MainActivity.isMAHAReward;
            }
        });
        game("showRewardAd", "tishi");
        Intent intent = null;
        // The proxy screen is started from a network callback, so this polls for up to 5 s (250 ×
        // 20 ms).
        for (int i = 0; i < 250 && intent == null; i++, Thread.sleep(20)) {
            idle();
            intent = shadowOf(app()).getNextStartedActivity();
        }
        // Robolectric does not launch a started activity by itself, so the proxy screen is built
        // from its intent here.
        Activity host = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        final ViewGroup video = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // the end card lays out its close button once the download of its picture ends
        waitFor("end card", new Condition() {
            public boolean holds() {
                // The last child of the player is the end card, and its first child is the close
                // button.
                return ((ViewGroup) video.getChildAt(video.getChildCount() - 1)).getChildCount() > 0;
            }
        });
        ((ViewGroup) video.getChildAt(video.getChildCount() - 1)).getChildAt(0).performClick();
        waitFor("SupplyReward", new Condition() {
            public boolean holds() {
                return gameCalls().contains("SupplyReward:");
            }
        });
        event("tishiend");

        // a game screen made after this one is gone builds the express ad on itself
        screen.pause().stop().destroy();
        final MainActivity again = start("4");
        waitFor("express ad of the new screen", new Condition() {
            public boolean holds() {
                return MainActivity.nativeExpressAd != null && MainActivity.nativeExpressAd.getContext() == again;
            }
        });
    }
}
