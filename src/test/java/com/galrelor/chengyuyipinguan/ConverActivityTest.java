package com.galrelor.chengyuyipinguan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.mockwebserver.RecordedRequest;
import standin.StandInServers;
import standin.WithdrawServer;

/**
 * Robolectric tests of ConverActivity: the seven sign-in tiles, the balance and amounts, and the
 * withdrawal checks and order sent to WithdrawServer.HOST.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverActivityTest {

    /**
     * DAYS and SIGNED share an index: tile i shows SIGNED[i] once day i + 1 is signed.
     */
    private static final int[] DAYS = {R.id.choose_videoday1, R.id.choose_videoday2, R.id.choose_videoday3,
            R.id.choose_videoday4, R.id.choose_videoday5, R.id.choose_videoday6, R.id.choose_videoday7};
    private static final int[] SIGNED = {R.drawable.day1first, R.drawable.day2first, R.drawable.day3first,
            R.drawable.day4first, R.drawable.day5first, R.drawable.day6first, R.drawable.day7first};

    private Application app;
    private EgretNativeAndroid engine;

    @BeforeClass
    public static void route() throws Exception {
        // Routing is set once per class; the servers start and stop around each test so recorded
        // requests never carry over.
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        WithdrawServer.register();
        app = RuntimeEnvironment.getApplication();
        // The holder keeps one instance for the process, so it is initialised only on the first
        // test.
        if (TTAdManagerHolder.get() == null) {
            TTAdManagerHolder.init(app);
        }
        // as MainActivity does: the game's engine carries native -> game messages
        engine = new EgretNativeAndroid(app);
        ClientFunction.setNativeAndroid(engine);
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    /** The screen as the game's showCrashView opens it: MONEY is "balance,threshold". */
    private ConverActivity open(String money) {
        Intent intent = new Intent(app, ConverActivity.class).putExtra("MONEY", money);
        ConverActivity activity = Robolectric.buildActivity(ConverActivity.class, intent).setup().get();
        // Runs the tasks posted while the activity was set up, before any assertion reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Local date in the format SIGNDATEINFO holds; an offset of -1 gives yesterday.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private void signed(int days, String lastDate) {
        SPUtil.put(app, "SIGNDAY", days);
        SPUtil.put(app, "SIGNDATEINFO", lastDate);
    }

    private static int background(View view) {
        // Resource ids are never 0, so a missing background never matches a drawable id.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Signed days show dayNfirst; only the next day takes a tap, and none once today is signed. */
    private static void assertTiles(ConverActivity activity, int signedDays, boolean todaySigned) {
        for (int i = 0; i < 7; i++) {
            View tile = activity.findViewById(DAYS[i]);
            assertEquals("day " + (i + 1), i < signedDays, background(tile) == SIGNED[i]);
            assertEquals("day " + (i + 1) + " open", i == signedDays && !todaySigned, tile.hasOnClickListeners());
        }
    }

    private static String text(ConverActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the toast shows (the withdrawal server's answer is posted there). */
    private static void awaitToast(String text) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, before the assertion reports the latest toast.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void withdraw(ConverActivity activity) {
        activity.findViewById(R.id.tix_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBalanceAndTheTwoAmountsAndBackCloses() {
        // "25.5,20" shows the balance with two decimals, and the amounts read 20 and 40.
        ConverActivity activity = open("25.5,20");
        assertEquals("25.50", text(activity, R.id.txt_coin));
        assertEquals("20", text(activity, R.id.tixianText1));
        assertEquals("40", text(activity, R.id.tixianText2));

        activity.findViewById(R.id.ibtn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoSignInMarksTodayAndKeepsItTheSameDay() throws Exception {
        ConverActivity activity = open("0,20");
        assertTiles(activity, 0, false);

        activity.findViewById(R.id.choose_videoday1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the stand-in video played to the end: its start and end reach the stats server
        assertTrue(events().contains("event1=tixianvideostart"));
        assertEquals(day(0), SPUtil.get(app, "SIGNDATEINFO", ""));
        assertEquals(1, SPUtil.get(app, "SIGNDAY", 0));
        // a day is signed once: today's tile takes no second video
        assertTiles(activity, 1, true);
        activity.findViewById(R.id.choose_videoday1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SPUtil.get(app, "SIGNDAY", 0));

        // A fresh screen on the same day keeps the streak at 1 and today's tile closed.
        assertTiles(open("0,20"), 1, true);
        assertEquals(1, SPUtil.get(app, "SIGNDAY", 0));
    }

    private String events() throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        RecordedRequest request;
        // Each take waits up to 10 s; the loop ends on a timeout or once both start and end are
        // seen, in either order.
        while ((request = StandInServers.take("stat-api.example", 10000)) != null) {
            seen.append(request.getRequestLine()).append('\n');
            if (seen.indexOf("event1=tixianvideostart") >= 0 && seen.indexOf("event1=tixianvideoend") >= 0) {
                break;
            }
        }
        return seen.toString();
    }

    @Test
    public void streakFollowsTheStoredDate() {
        // opening the screen signs nothing: only a day's video counts
        signed(2, day(-1));
        open("0,20");
        // Opened twice, so anything the first open wrote would show in the second.
        assertTiles(open("0,20"), 2, false);
        assertEquals(2, SPUtil.get(app, "SIGNDAY", 0));

        // The last sign three days back breaks the streak: tiles and SIGNDAY fall to 0.
        signed(5, day(-3));
        assertTiles(open("0,20"), 0, false);
        assertEquals(0, SPUtil.get(app, "SIGNDAY", 0));
    }

    @Test
    public void withdrawChecksAccountThenAmountThenSignedDays() throws Exception {
        // Each check stops the withdrawal at the first failure; five signed days with a balance of
        // 100 only passes the first two once filled.
        signed(5, day(-1));
        ConverActivity activity = open("100,20");
        withdraw(activity);
        assertEquals("请输入提现账号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_wechat)).setText("user@example.com");
        withdraw(activity);
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.chose_one_lay).performClick();
        withdraw(activity);
        assertEquals("请完成签到提现要求", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: take gives null after 500 ms.
        assertNull(StandInServers.take(WithdrawServer.HOST, 500));
    }

    @Test
    public void newUserAmountSubmitsTheOrderOnce() throws Exception {
        signed(7, day(-1));
        ConverActivity activity = open("25.5,20");
        ((EditText) activity.findViewById(R.id.edit_wechat)).setText("user@example.com");
        activity.findViewById(R.id.chose_one_lay).performClick();
        assertEquals(R.drawable.chosefr_new, background(activity.findViewById(R.id.chose_one_lay)));
        assertEquals(R.drawable.ptpar, background(activity.findViewById(R.id.chose_two_lay)));
        withdraw(activity);

        // the order goes over TLS, and the screen says it is taken once the server has answered
        RecordedRequest order = StandInServers.take(WithdrawServer.HOST, 5000);
        // A non-null handshake means the request came over TLS.
        assertNotNull(order.getHandshake());
        String line = URLDecoder.decode(order.getRequestLine(), "UTF-8");
        // Decoded so the account's '@' compares literally; the order carries the whole balance
        // 25.50, while the game is told to reduce by 20, leaving 25.50 - 20 = 5.50.
        assertTrue(line, line.contains("/api/OpenApi.ashx/tixiancy.do?account=user@example.com&type=alipay&money=25.50"));
        awaitToast("提现订单已提交，请耐心等待7个工作日");
        assertEquals("5.50元", text(activity, R.id.txt_coin));
        assertArrayEquals(new String[]{"ReduceCrash", "20"}, engine.getGameCalls().get(engine.getGameCalls().size() - 1));
        assertFalse((Boolean) SPUtil.get(app, "XINUSER", true));

        // XINUSER is now false, so the newcomer amount is refused on the device and no request is
        // sent.
        withdraw(activity);
        assertEquals("此为新人专享，仅限一次", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServers.take(WithdrawServer.HOST, 500));
    }

    @Test
    public void otherAmountIsCheckedAgainstTheBalanceShown() throws Exception {
        signed(7, day(-1));
        ConverActivity activity = open("60,20");
        ((EditText) activity.findViewById(R.id.edit_wechat)).setText("user@example.com");
        activity.findViewById(R.id.chose_two_lay).performClick();
        assertEquals(R.drawable.chosefr, background(activity.findViewById(R.id.chose_two_lay)));
        withdraw(activity);
        // The second amount goes out as type=weixin; the first went as type=alipay.
        assertTrue(StandInServers.take(WithdrawServer.HOST, 5000).getRequestLine().contains("type=weixin"));
        awaitToast("提现订单已提交，请耐心等待7个工作日");
        // This second amount takes 50: 60 - 50 leaves 10.00.
        assertEquals("10.00元", text(activity, R.id.txt_coin));
        assertArrayEquals(new String[]{"ReduceCrash", "50"}, engine.getGameCalls().get(0));

        // the second 50 is short of the 10 left
        withdraw(activity);
        // A short balance opens ShowTagDialog instead of an order, and the game gets no second
        // call.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowTagDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("10.00元", text(activity, R.id.txt_coin));
        assertEquals(1, engine.getGameCalls().size());
        assertNull(StandInServers.take(WithdrawServer.HOST, 500));
    }

    @Test
    public void aFailedOrderTakesNothing() throws Exception {
        signed(7, day(-1));
        ConverActivity activity = open("25.5,20");
        ((EditText) activity.findViewById(R.id.edit_wechat)).setText("user@example.com");
        activity.findViewById(R.id.chose_one_lay).performClick();
        // With the host refusing, the failure leaves balance, game calls and XINUSER as they were.
        StandInServers.closed(WithdrawServer.HOST);
        withdraw(activity);

        awaitToast("提现失败，请稍后重试");
        assertEquals("25.50", text(activity, R.id.txt_coin));
        assertTrue(engine.getGameCalls().isEmpty());
        assertTrue((Boolean) SPUtil.get(app, "XINUSER", false));
        // the newcomer amount can be asked for again
        StandInServers.stop();
        StandInServers.start();
        WithdrawServer.register();
        withdraw(activity);
        assertNotNull(StandInServers.take(WithdrawServer.HOST, 5000));
        awaitToast("提现订单已提交，请耐心等待7个工作日");
    }
}
