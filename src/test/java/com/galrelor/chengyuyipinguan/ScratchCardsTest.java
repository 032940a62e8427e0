package com.galrelor.chengyuyipinguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.AppServers;
import standin.DspServer;
import standin.StandInApp;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, shadows = ScratchCardsTest.RealSleep.class)
public class ScratchCardsTest {

    /**
     * SystemClock.sleep as on a device for background threads: Robolectric's only moves its clock, which turns the
     * list's winner-line thread (4 s sleeps) into a flood of messages.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The main looper keeps Robolectric's paused clock so idle and idleFor still control
            // it; only other threads really sleep.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the sleeping thread's own loop can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private EgretNativeAndroid engine;

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        Constant.OpenGDT = "0";
        Constant.TempMoney = "0";
        // A non-empty video id lets the card video load; withoutALoadedVideoATapOnlyToasts empties
        // it.
        Constant.GUAGUAVIDEOID = "guagua-video";
        MainActivity.isMAHAReward = false;
        MainActivity.LotteryMsg = "";
        ScratchListActivity.rewardTarget = null;
        // the game's engine, handed over as MainActivity does
        engine = new EgretNativeAndroid(RuntimeEnvironment.getApplication());
        engine.initialize("https://tool.egret-labs.org/Weiduan/game/index.html");
        // Game calls made by the screens are recorded on this engine and read through
        // getGameCalls.
        ClientFunction.setNativeAndroid(engine);
    }

    /**
     * Every list opened by a test, so tearDown can end each list's thread.
     */
    private static final List<ScratchListActivity> LISTS = new ArrayList<>();

    /** Ends the lists' winner-line threads, which would otherwise outlive the test (and RealSleep). */
    @After
    public void tearDown() throws Exception {
        // The private field is set by name; renaming it breaks tearDown at run time, not at
        // compile time.
        Field index = ScratchListActivity.class.getDeclaredField("index");
        index.setAccessible(true);
        for (ScratchListActivity list : LISTS) {
            index.setInt(list, 1000);
        }
        LISTS.clear();
        StandInServers.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list as the game's showScratchView opens it. */
    static ActivityController<ScratchListActivity> listScreen(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScratchListActivity.class);
        intent.putExtra("MONEY", message);
        ActivityController<ScratchListActivity> screen = Robolectric.buildActivity(ScratchListActivity.class, intent).setup();
        // Recorded for tearDown.
        LISTS.add(screen.get());
        idle();
        return screen;
    }

    static ScratchListActivity openList(String message) {
        return listScreen(message).get();
    }

    /** Lays every card out (a tall screen) and returns them in order. */
    static List<View> cards(ScratchListActivity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The 100000 px tall layout makes the RecyclerView lay out all 32 cards rather than only
        // those a real screen would show.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 100000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            cards.add(rv.getChildAt(i));
        }
        return cards;
    }

    @SuppressWarnings("unchecked")
    static List<String> cardUrls(ScratchListActivity list) throws Exception {
        // Read by name through reflection, like index in tearDown.
        Field urls = ScratchListActivity.class.getDeclaredField("urls");
        urls.setAccessible(true);
        return (List<String>) urls.get(list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static Intent tapCard(ScratchListActivity list, int position) {
        cards(list).get(position).performClick();
        idle();
        // Null when the tap waits for a video instead of opening the card.
        return shadowOf(list).getNextStartedActivity();
    }

    static ScratchersActivity openCard(Intent intent) {
        ScratchersActivity card = Robolectric.buildActivity(ScratchersActivity.class, intent).setup().get();
        idle();
        return card;
    }

    /** A finger dragged over the cover in rows 30 px apart: more than half of it. */
    static void scratch(View cover, int rows) {
        // Every event shares the time t. Rows run alternately to the right edge and back. With 9
        // rows the strokes reach y = 10 + 30 × 8 + 30 = 280; with 3 rows they stop at 100.
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        for (int r = 0; r < rows; r++) {
            float y = 10 + 30 * r;
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r % 2 == 0 ? cover.getWidth() : 0, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r % 2 == 0 ? cover.getWidth() : 0, y + 30, 0));
        }
        // The lift ends the gesture, and the screen then judges how much of the cover has been
        // scratched.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    static DialogFragment dialog(ScratchersActivity card, String tag) {
        return (DialogFragment) card.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The stats events that reached the server until all the expected ones did (they may arrive in any order). */
    static List<String> events(String... expected) throws InterruptedException {
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Takes requests 100 ms at a time until every expected event has arrived or 10 s have
        // passed. The caller checks the result.
        while (!events.containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            RecordedRequest r = StandInServers.take(AppServers.API, 100);
            if (r != null && r.getRequestLine().contains("maidian.do")) {
                // Keeps only the event1 value. Example: "GET
                // /a/maidian.do?code=u&event1=kaishi&event2=x HTTP/1.1" gives "kaishi". The
                // pattern needs another parameter after event1; without one, the whole line is
                // kept.
                events.add(r.getRequestLine().replaceAll(".*&event1=([^&]*)&.*", "$1"));
            }
        }
        return events;
    }

    // ---- the jobs ----

    @Test
    public void listShowsBalanceThirtyTwoCardsAndRollingWinners() throws Exception {
        // The message is "balance,lowest prize,highest prize".
        ActivityController<ScratchListActivity> screen = listScreen("3.5,0.1,0.5");
        ScratchListActivity list = screen.get();
        assertEquals("3.5元", text(list, R.id.tv_money));
        List<View> cards = cards(list);
        assertEquals(32, cards.size());
        for (View card : cards) {
            int amount = Integer.parseInt(text(card, R.id.tv_money));
            // Every card's amount lies in the range 5 to 19.
            assertTrue(String.valueOf(amount), amount >= 5 && amount < 20);
        }
        TextSwitcher winners = list.findViewById(R.id.text_switcher);
        long end = System.currentTimeMillis() + 8000;
        // The winner-line thread sleeps 4 s of real time under RealSleep, so the first line can
        // take several seconds to appear.
        while (winners.getCurrentView() == null || ((TextView) winners.getCurrentView()).getText().length() == 0) {
            assertTrue("no winner line after 8 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
        assertEquals("150****0002刮中0.15元", ((TextView) winners.getCurrentView()).getText().toString());

        // the winner lines stop with the screen
        screen.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only the list's nested thread classes are joined; each must end within 10 s of the
            // destroy.
            if (thread.getClass().getEnclosingClass() == ScratchListActivity.class) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void firstVisitExplainsTheCards() {
        openList("3.5,0.1,0.5");
        // The first-visit dialog shows while ISONE has its default value.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof DialogFragmentFirst);
        assertTrue(first.isShowing());
        first.findViewById(R.id.tv_close).performClick();
        assertFalse(first.isShowing());
    }

    @Test
    public void tappingACardOpensItAtOnce() {
        ScratchListActivity list = openList("3.5,0.1,0.5");
        String amount = text(cards(list).get(4), R.id.tv_money);
        Intent opened = tapCard(list, 4);
        assertEquals(ScratchersActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("POSITION", -1));
        // The card receives its own amount in place of the balance, followed by the prize range.
        assertEquals(amount + ",0.1,0.5", opened.getStringExtra("MONEY"));
    }

    @Test
    public void afterTwoCardsATappedCardOpensAfterTheVideo() throws Exception {
        // Two viewed cards mean a tap must play a video before the card opens.
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPEPOS", 2);
        ScratchListActivity list = openList("3.5,0.1,0.5");
        cards(list).get(0).performClick();
        // Nothing opens until the looper runs the video's end.
        assertNull(shadowOf(list).getNextStartedActivity());
        idle();
        assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("POSITION", -1));
        List<String> events = events("guagualevideostart", "guagualevideoend");
        assertTrue(events.toString(), events.contains("guagualevideostart") && events.contains("guagualevideoend"));
    }

    @Test
    public void scratchingPaysAPrizeToTheGameAndShowsIt() {
        Constant.TempMoney = "3.50";
        // With ISONE false the card is no longer the first-visit card, which shows 2 yuan.
        SPUtil.put(RuntimeEnvironment.getApplication(), "ISONE", false);
        ActivityController<ScratchersActivity> screen = Robolectric.buildActivity(ScratchersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                        .putExtra("POSITION", 3).putExtra("MONEY", "12,0.10,0.50")).setup();
        idle();
        ScratchersActivity card = screen.get();
        assertEquals("奖¥12.00元", text(card, R.id.tv_bonus));
        View cover = card.findViewById(R.id.scratch_view);
        scratch(cover, 9);
        assertEquals(View.GONE, cover.getVisibility());
        String[] call = engine.getGameCalls().get(engine.getGameCalls().size() - 1);
        assertEquals("AddCrash", call[0]);
        double prize = Double.parseDouble(call[1]);
        assertTrue(call[1], prize >= 0.10 && prize < 0.50);
        // The balance gains the prize, rounded to two places. Example: 3.50 + 0.23 gives "3.73".
        assertEquals(String.format("%.2f", 3.50 + prize), Constant.TempMoney);
        assertEquals(3.50 + prize, Double.parseDouble(text(card, R.id.tv_money).replace("元", "")), 1e-9);
        DialogFragment bonus = dialog(card, "bonus");
        assertTrue(bonus.getDialog().isShowing());
        // The dialog shows the prize as the double's own text followed by 元.
        assertEquals(prize + "元", text(bonus.getView(), R.id.tv_bonus));

        // made anew with the prize up (a configuration change), its close still closes it
        screen.recreate();
        idle();
        dialog(screen.get(), "bonus").getView().findViewById(R.id.tv_close).performClick();
        idle();
        assertNull(dialog(screen.get(), "bonus"));
    }

    @Test
    public void closingThePrizeDropsThatCardFromTheList() throws Exception {
        ActivityController<ScratchListActivity> screen = listScreen("3.50,0.10,0.50");
        ScratchListActivity list = screen.get();
        Intent opened = tapCard(list, 5);
        // The list is stopped as it would be while the card covers it.
        screen.pause().stop();
        ScratchersActivity card = openCard(opened);
        scratch(card.findViewById(R.id.scratch_view), 9);
        dialog(card, "bonus").getView().findViewById(R.id.tv_close).performClick();
        idle();
        assertTrue(card.isFinishing());
        ShadowActivity shadowCard = shadowOf(card);
        // Robolectric does not deliver the card's result by itself, so it is handed to the list
        // here.
        shadowOf(list).receiveResult(opened, shadowCard.getResultCode(), shadowCard.getResultIntent());
        screen.restart().start().resume();
        List<String> urls = cardUrls(list);
        // The list drops the closed card, leaving 31 of 32.
        assertEquals(31, urls.size());
        // The card at position 5 holds the picture 6.jpg.
        assertFalse(urls.contains("https://config.example/yzs/scratch/6.jpg"));
        assertEquals(Constant.TempMoney + "元", text(list, R.id.tv_money));
        // Closing one prize brings TYPEPOS from 0 to 1.
        assertEquals(1, SPUtil.get(list, "TYPEPOS", 0));
    }

    @Test
    public void helpShowsTheCardsAmount() {
        ScratchersActivity card = openCard(new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                .putExtra("POSITION", 0).putExtra("MONEY", "12,0.10,0.50"));
        card.findViewById(R.id.rl_help).performClick();
        idle();
        DialogFragment help = dialog(card, "help");
        assertTrue(help.getDialog().isShowing());
        // The help dialog shows the amount without decimals, unlike the bonus text.
        assertEquals("¥12元", text(help.getView(), R.id.tv_money));
    }

    @Test
    public void backOnlySaysCardsAreLeft() {
        ScratchersActivity card = openCard(new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                .putExtra("POSITION", 0).putExtra("MONEY", "12,0.10,0.50"));
        card.findViewById(R.id.rl_back).performClick();
        assertEquals("还有卡片没有刮完", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The back key, like the back button, only shows the toast.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("还有卡片没有刮完", ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());
    }

    @Test
    public void withSelrorenVideosACompletedVideoOpensTheCard() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.ads.example/video/reward.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        AdServer.register();
        // The reward slot's config is placed on the DSP server so the MH reward video can be
        // cached.
        DspServer.putConfig(Constant.MAHAYOREWARDID, "{\"adPlatForm\":\"mh\",\"sid\":\"" + Constant.MAHAYOREWARDID
                + "\",\"ad_id\":\"reward\"}");
        AppServers.CHANNELS.put("official", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 10 s for the reward video to be cached.
        for (int i = 0; i < 500 && !MainActivity.isMAHAReward; i++, Thread.sleep(20)) {
            idle();
        }
        assertTrue("video cached", MainActivity.isMAHAReward);
        SPUtil.put(main, "TYPEPOS", 2);
        ScratchListActivity list = openList("3.5,0.1,0.5");
        cards(list).get(2).performClick();
        Intent video = null;
        for (int i = 0; i < 250 && video == null; i++, Thread.sleep(20)) {
            idle();
            video = shadowOf(main).getNextStartedActivity();
        }
        // The video is started from the game screen, not from the list.
        assertNull(shadowOf(list).getNextStartedActivity());
        Activity host = Robolectric.buildActivity(ProxyActivity.class, video).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        View close = null;
        // Polls for up to 10 s until the end card has laid out its close button.
        for (int i = 0; i < 500 && close == null; i++, Thread.sleep(20)) {
            idle();
            ViewGroup player = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
            close = ((ViewGroup) player.getChildAt(player.getChildCount() - 1)).getChildAt(0);
        }
        close.performClick();
        Intent opened = null;
        for (int i = 0; i < 250 && opened == null; i++, Thread.sleep(20)) {
            idle();
            opened = shadowOf(list).getNextStartedActivity();
        }
        // The card that was tapped opens only after the video is closed.
        assertEquals(2, opened.getIntExtra("POSITION", -1));
        assertEquals(ScratchersActivity.class.getName(), opened.getComponent().getClassName());
    }

    // ---- the rules they rest on ----

    @Test
    public void theVideoComesWithTwoViewedCardsOrTenYuan() {
        // One viewed card and a balance of 9.99 open the card at once. No viewed cards and a
        // balance of 10 need the video, so the threshold is two viewed cards or a balance of at
        // least 10.
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPEPOS", 1);
        ScratchListActivity list = openList("9.99,0.1,0.5");
        cards(list).get(0).performClick();
        assertNotNull("opened at once", shadowOf(list).getNextStartedActivity());
        SPUtil.put(list, "TYPEPOS", 0);
        list = openList("10,0.1,0.5");
        cards(list).get(0).performClick();
        assertNull("video first", shadowOf(list).getNextStartedActivity());
        idle();
        assertNotNull("opened after the video", shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void withoutALoadedVideoATapOnlyToasts() {
        // An empty video id means no video can load.
        Constant.GUAGUAVIDEOID = "";
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPEPOS", 2);
        ScratchListActivity list = openList("3.5,0.1,0.5");
        cards(list).get(0).performClick();
        idle();
        assertEquals("广告加载不成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theFirstCardShowsTwoYuanAndEndsTheFirstVisit() {
        ScratchersActivity card = openCard(new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                .putExtra("POSITION", 0).putExtra("MONEY", "12,0.10,0.50"));
        // On the first visit, card 0 shows 2 yuan in place of its amount, and afterwards the list
        // no longer shows the first-visit dialog.
        assertEquals("奖¥2元", text(card, R.id.tv_bonus));
        openList("3.5,0.1,0.5");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void messagesWithoutRangeFallBack() {
        SPUtil.put(RuntimeEnvironment.getApplication(), "ISONE", false);
        ScratchListActivity list = openList("5");
        // A message without commas shows a balance of 0, and the list hands its cards the range
        // 0.01 to 0.05.
        assertEquals("0元", text(list, R.id.tv_money));
        String amount = text(cards(list).get(1), R.id.tv_money);
        assertEquals(amount + ",0.01,0.05", tapCard(list, 1).getStringExtra("MONEY"));
        ScratchersActivity card = openCard(new Intent(list, ScratchersActivity.class).putExtra("MONEY", "12"));
        // A card given only its amount shows a bonus of 0.00, yet its prize still falls between
        // 0.1 and 0.5.
        assertEquals("奖¥0.00元", text(card, R.id.tv_bonus));
        scratch(card.findViewById(R.id.scratch_view), 9);
        double prize = Double.parseDouble(engine.getGameCalls().get(engine.getGameCalls().size() - 1)[1]);
        assertTrue(String.valueOf(prize), prize >= 0.1 && prize < 0.5);
    }

    @Test
    public void strokesAddUpUntilHalfTheCoverIsGone() {
        ScratchersActivity card = openCard(new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                .putExtra("POSITION", 0).putExtra("MONEY", "12,0.10,0.50"));
        View cover = card.findViewById(R.id.scratch_view);
        scratch(cover, 3);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Three rows leave the cover up, and no prize is sent to the game.
        assertTrue(engine.getGameCalls().isEmpty());
        scratch(cover, 6);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals("AddCrash", engine.getGameCalls().get(0)[0]);
    }

    @Test
    public void backOnThePrizeAlsoReturnsTheCard() {
        ScratchersActivity card = openCard(new Intent(RuntimeEnvironment.getApplication(), ScratchersActivity.class)
                .putExtra("POSITION", 7).putExtra("MONEY", "12,0.10,0.50"));
        scratch(card.findViewById(R.id.scratch_view), 9);
        Dialog prize = dialog(card, "bonus").getDialog();
        prize.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(prize.isShowing());
        assertTrue(card.isFinishing());
        // The result code 1001 and the card's position are what the list uses to drop the card.
        assertEquals(1001, shadowOf(card).getResultCode());
        assertEquals(7, shadowOf(card).getResultIntent().getIntExtra("POSITION", -1));
    }
}
