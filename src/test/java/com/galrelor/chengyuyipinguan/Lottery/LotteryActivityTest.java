package com.galrelor.chengyuyipinguan.Lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standin.StandInApp;
import standin.StandInServers;

/** The lottery screen as the game opens it from MainActivity, with the Pangle and Egret stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LotteryActivityTest {

    private MainActivity main;
    private EgretNativeAndroid engine;
    private LotteryActivity lottery;

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() {
        // These statics outlive a single test, so each is reset before MainActivity is built.
        Constant.totalChouCount = 1;
        Constant.OpenGDT = "0";
        Constant.VideoShow = 0;
        MainActivity.LotteryMsg = "";
        // Drops any LotteryActivity kept from an earlier test.
        LotteryActivity.lotterAct = null;
        put("ISFIRST", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the engine MainActivity created during setup, and game calls are sent and
        // recorded through it.
        engine = EgretNativeAndroid.last();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the lamps run their four laps (each spin on one screen runs slower than the one before). */
    private static void runLights() {
        // One simulated minute is more than the laps need, so the draw has ended and its dialog is
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private void put(String key, Object value) {
        SPUtil.put(RuntimeEnvironment.getApplication(), key, value);
    }

    private int getInt(String key) {
        // This gives zero when the key is absent, and the cast requires the value to have been
        // stored as an Integer.
        return (Integer) SPUtil.get(RuntimeEnvironment.getApplication(), key, 0);
    }

    private String getString(String key) {
        return (String) SPUtil.get(RuntimeEnvironment.getApplication(), key, "");
    }

    private static String day(int offset) {
        // The offset is in days, and the long constant keeps the product from overflowing int. The
        // format matches the saved sign-in and fragment dates.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Not the first run, signed in today: no sign-in reminder. */
    private void returning(int chances) {
        put(Constant.isFirst, 1);
        put("CHOUJIANGCOUNT", chances);
        put("CHOUJIANGSIGNTIME", day(0));
    }

    private LotteryActivity open(String gameData) {
        return open("openLotterAct", gameData);
    }

    private LotteryActivity open(String call, String gameData) {
        // callFromGame returns true only when the call name was handled.
        assertTrue(engine.callFromGame(call, gameData));
        // The screen is built from the very intent MainActivity started, so extras such as
        // Constant.GameData arrive with it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), intent.getComponent().getClassName());
        lottery = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        idle();
        return lottery;
    }

    private View view(int id) {
        return lottery.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) lottery.findViewById(id)).getText().toString();
    }

    private boolean shows(View v, int drawable) {
        // Drawables from one resource share a ConstantState, so this compares the image rather
        // than the Drawable instance.
        return v.getBackground() != null
                && v.getBackground().getConstantState() == lottery.getDrawable(drawable).getConstantState();
    }

    private boolean grey(int id) {
        View v = view(id);
        // Greyed means both not clickable and showing the grey image; either alone does not count.
        return !v.isClickable() && shows(v, R.mipmap.btn_huodegengduo_gray);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed latest dialog reads as none.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private boolean sentToGame(String name, String message) {
        // Each recorded call holds a name and then a message.
        for (String[] call : engine.getGameCalls()) {
            if (call[0].equals(name) && call[1].equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunAddsOneChanceAndSeedsTheStageLists() {
        put("CHOUJIANGCOUNT", 0);
        // the game's chance, saved before the screen starts, and the first run's one
        open("openLotterActAndChance", "");
        // Empty game data from the game reaches the screen as "0,0".
        assertEquals("0,0", lottery.getIntent().getStringExtra(Constant.GameData));
        // The saved 0, plus the game's chance, plus the first run's one gives 2.
        assertEquals(2, getInt("CHOUJIANGCOUNT"));
        assertEquals("当前剩余2次机会", text(R.id.txtrestcount));
        assertEquals("1,10,5,1,1,5,1,1", getString("CONFIGDAY1"));
        assertEquals("1,5,10,1,1,1,1,1,1", getString("CONFIGDAY2"));
        assertEquals("5,1,1,1,1,1,1,1", getString("CONFIGDAY3"));
        assertEquals("当前已有0.0/10个碎片", text(R.id.txttotalfrag));
        assertNull(dialog());
        // later runs keep the count
        put("CHOUJIANGCOUNT", 0);
        open("5,0");
        // With no chance left, the counter shows the video prompt instead.
        assertEquals("看视频抽一次", text(R.id.txtrestcount));
    }

    @Test
    public void buttonsAreGreyedByLevelKejuAndRewardsTaken() {
        // The first number of the game data is checked against the level marks 5, 10, 15 and 20,
        // and the second against 1 and 2. A mark already taken, like LEVEL5 here, greys its button
        // regardless.
        returning(0);
        put("LEVEL5", 1);
        // At level 12, linqu30 (mark 10) is open while linqu40 and linqu50 are not yet reached; a
        // second value of 1 opens linqu70 only.
        open("12,1");
        assertTrue(grey(R.id.linqu20));
        assertFalse(grey(R.id.linqu30));
        assertTrue(grey(R.id.linqu40));
        assertTrue(grey(R.id.linqu50));
        assertFalse(grey(R.id.linqu70));
        assertTrue(grey(R.id.linqu80));
        assertFalse(grey(R.id.linqu10));
        assertTrue(grey(R.id.signliqnu));

        put("KEJU", 1);
        // With KEJU 1 taken, linqu70 is greyed while a second value of 2 opens linqu80; level 3
        // reaches no level mark.
        open("3,2");
        assertTrue(grey(R.id.linqu20) && grey(R.id.linqu30) && grey(R.id.linqu70));
        assertFalse(grey(R.id.linqu80));
        put("KEJU", 2);
        open("20,2");
        assertTrue(grey(R.id.linqu70) && grey(R.id.linqu80));
        assertFalse(grey(R.id.linqu50));
    }

    @Test
    public void aDrawRunsTheLightsAndRewardViewShowsThePrize() {
        open("0,0");
        view(R.id.frag9).performClick();
        // The button is disabled while the lamps run, so a second click cannot start another draw.
        assertFalse(view(R.id.frag9).isEnabled());
        // At 250 ms in, one of the first four lamps is lit and no prize is shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        boolean lit = false;
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4}) {
            lit |= view(id).getVisibility() == View.VISIBLE;
        }
        assertTrue(lit);
        assertNull(dialog());

        runLights();
        // the first fragment draw is always 20 tenths
        assertTrue(dialog() instanceof RewardView);
        assertTrue(dialogText(R.id.txtgetLottery).contains("当前累积获得2.0个"));
        assertEquals(20, getInt(Constant.framgrament));
        // The first run's chance is spent by this draw.
        assertEquals(0, getInt("CHOUJIANGCOUNT"));
        assertEquals("看视频抽一次", text(R.id.txtrestcount));
        assertTrue(view(R.id.frag9).isEnabled());

        dialog().findViewById(R.id.close_iv).performClick();
        idle();
        assertNull(dialog());
        assertEquals("当前已有2.0/10个碎片", text(R.id.txttotalfrag));
        // Closing the prize hides the lamps again.
        for (int id : new int[]{R.id.img1, R.id.img5, R.id.img8}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
    }

    @Test
    public void withFragmentsHeldTheDrawGoesThroughChanceGetView() {
        // Twenty tenths already held make the next draw go through ChanceGetView.
        returning(3);
        put("CONFIGDAY1", "1,10,5,1,1,5,1,1");
        put(Constant.framgrament, 20);
        // the game's opening with a chance adds one to the saved count
        open("openLotterActAndChance", "0,0");
        assertEquals("当前剩余4次机会", text(R.id.txtrestcount));
        view(R.id.frag9).performClick();
        assertTrue(dialog() instanceof ChanceGetView);

        // watch the video: "8" grants a chance, then a sure fragment
        dialog().findViewById(R.id.lijitiyan).performClick();
        idle();
        assertEquals("8", MainActivity.LotteryMsg);
        assertTrue(sentToGame("SupplyReward", ""));
        runLights();
        assertTrue(dialog() instanceof RewardView);
        assertTrue(dialogText(R.id.txtgetLottery).startsWith("恭喜抽到"));
        assertTrue(getInt(Constant.framgrament) > 20);
        // The count is four again because the chance the video granted is spent by the draw.
        assertEquals(4, getInt("CHOUJIANGCOUNT"));
        dialog().findViewById(R.id.close_iv).performClick();
        idle();

        // decline (802, by its button or the back key): the draw still runs and spends the chance; a losing
        // lamp may give energy
        put("CHOUJIANGCOUNT", 20);
        boolean energy = false;
        // The prize of a declined draw varies, so up to twenty draws are tried until one gives
        // energy.
        for (int i = 0; i < 20 && !energy; i++) {
            lottery.UpdateBtnText(-1);
            view(R.id.frag9).performClick();
            assertTrue(dialog() instanceof ChanceGetView);
            if (i == 0) {
                // The first round declines with the back key and the rest with bulexiexie; both
                // lead to the same draw.
                dialog().onBackPressed();
            } else {
                dialog().findViewById(R.id.bulexiexie).performClick();
            }
            runLights();
            assertTrue(dialog() instanceof RewardView);
            assertTrue(view(R.id.frag9).isEnabled());
            // Each declined draw spends one of the 20 chances.
            assertEquals(20 - i - 1, getInt("CHOUJIANGCOUNT"));
            String prize = dialogText(R.id.txtgetLottery);
            if (prize.contains("体力值")) {
                String amount = prize.contains("2点") ? "2" : "1";
                assertTrue(sentToGame("addEnery", amount));
                energy = true;
            }
            dialog().findViewById(R.id.close_iv).performClick();
            idle();
        }
        assertTrue(energy);
    }

    @Test
    public void noChanceLeftPlaysVideo7ThenDraws() {
        // With no chance, the click plays video "7" and the draw follows.
        returning(0);
        open("0,0");
        view(R.id.frag9).performClick();
        idle();
        assertEquals("7", MainActivity.LotteryMsg);
        runLights();
        assertTrue(dialog() instanceof RewardView);
        assertEquals(20, getInt(Constant.framgrament));
        // The count is still zero because the video's chance is spent by the draw it starts.
        assertEquals(0, getInt("CHOUJIANGCOUNT"));
    }

    @Test
    public void signInGrantsAChanceOrFragmentsAndLocksForTheDay() {
        put(Constant.isFirst, 1);
        put("CHOUJIANGCOUNT", 0);
        // With no sign-in saved, a reminder dialog opens first and is closed.
        open("0,0");
        dialog().findViewById(R.id.close_iv).performClick();
        assertEquals("签到", text(R.id.signliqnutxt));
        view(R.id.signliqnu).performClick();
        assertEquals(1, getInt("CHOUJIANGCOUNT"));
        assertEquals("当前剩余1次机会", text(R.id.txtrestcount));
        assertEquals(1, getInt("CHOUJIANGSIGDAY"));
        assertEquals(day(0), getString("CHOUJIANGSIGNTIME"));
        assertTrue(shows(view(R.id.day1), R.mipmap.okselect));
        assertTrue(grey(R.id.signliqnu));
        // Reopening on the same day keeps the button grey and disabled.
        open("0,0");
        assertTrue(grey(R.id.signliqnu) && !view(R.id.signliqnu).isEnabled());

        // the fifth sign-in pays 10 tenths, the eighth one tenth, neither a chance
        put("CHOUJIANGSIGDAY", 4);
        put("CHOUJIANGSIGNTIME", day(-1));
        open("0,0");
        dialog().findViewById(R.id.close_iv).performClick();
        assertEquals("领碎片", text(R.id.signliqnutxt));
        view(R.id.signliqnu).performClick();
        assertEquals(10, getInt(Constant.framgrament));
        // Ten tenths are shown as 1.0, and the chance count stays 1.
        assertEquals("当前已有1.0/10个碎片", text(R.id.txttotalfrag));
        assertEquals(1, getInt("CHOUJIANGCOUNT"));
        put("CHOUJIANGSIGDAY", 7);
        put("CHOUJIANGSIGNTIME", day(-1));
        open("0,0");
        view(R.id.signliqnu).performClick();
        assertEquals(11, getInt(Constant.framgrament));
        // 10 + 1 tenths are shown as 1.1.
        assertEquals("当前已有1.1/10个碎片", text(R.id.txttotalfrag));
        assertEquals(8, getInt("CHOUJIANGSIGDAY"));
    }

    @Test
    public void aNewDayShowsSignProgressAndItsButtonPlaysVideo11() {
        put(Constant.isFirst, 1);
        put("CHOUJIANGCOUNT", 0);
        put("CHOUJIANGSIGDAY", 5);
        put("CHOUJIANGSIGNTIME", day(-1));
        open("0,0");
        assertTrue(dialog() instanceof SignNotifyView);
        assertEquals("已签到4天", dialogText(R.id.signtxt));
        assertEquals("再签到2天可获得碎片", dialogText(R.id.signreward));
        // On this dialog, zhidaole plays video "11" rather than only closing.
        dialog().findViewById(R.id.zhidaole).performClick();
        idle();
        assertEquals("11", MainActivity.LotteryMsg);
        assertNull(dialog());
        // the video's reward is the day's sign-in
        assertEquals(6, getInt("CHOUJIANGSIGDAY"));
        assertEquals(1, getInt("CHOUJIANGCOUNT"));
        assertTrue(grey(R.id.signliqnu));
    }

    @Test
    public void levelKejuAndTaskButtonsPlayTheirVideosAndGrant() {
        returning(0);
        open("20,2");
        // Each entry holds the button, its video message, the key it marks as taken and that key's
        // value. The two task buttons send "12" and mark nothing.
        Object[][] cases = {
                {R.id.linqu20, "1", "LEVEL5", 1}, {R.id.linqu30, "2", "LEVEL10", 1},
                {R.id.linqu40, "3", "LEVEL15", 1}, {R.id.linqu50, "4", "LEVEL20", 1},
                {R.id.linqu70, "5", "KEJU", 1}, {R.id.linqu80, "6", "KEJU", 2},
                {R.id.linqu10, "12", null, 0}, {R.id.linqu60, "12", null, 0}};
        int chances = 0;
        for (Object[] c : cases) {
            view((Integer) c[0]).performClick();
            idle();
            // Every button grants exactly one chance.
            chances++;
            assertEquals(c[1], MainActivity.LotteryMsg);
            assertEquals(chances, getInt("CHOUJIANGCOUNT"));
            assertEquals("当前剩余" + chances + "次机会", text(R.id.txtrestcount));
            if (c[2] != null) {
                assertEquals(c[3], getInt((String) c[2]));
                assertTrue(c[1] + " taken", grey((Integer) c[0]));
            }
        }
        // Task buttons stay open for repeated use.
        assertFalse(grey(R.id.linqu10));
        // the game's own reward videos grant no draw
        engine.callFromGame("showRewardAd", "tishi");
        idle();
        assertEquals(chances, getInt("CHOUJIANGCOUNT"));
    }

    @Test
    public void theTaskButtonScrollsToTheTasks() {
        returning(1);
        open("0,0");
        ScrollView scroll = (ScrollView) view(R.id.scrollDay);
        assertEquals(0, scroll.getScrollY());
        view(R.id.renwubtn).performClick();
        // One second lets the scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void backCloses() {
        returning(1);
        open("0,0");
        view(R.id.ibtn_back1).performClick();
        assertTrue(lottery.isFinishing());
    }

    @Test
    public void getSuiPianStageRules() {
        returning(1);
        open("0,0");
        // Today's date keeps the stage in place until the checks at the end.
        put(Constant.fragDayTime, day(0));
        // the first fragment is always 20
        put(Constant.framgrament, 0);
        assertEquals(20, lottery.GetSuiPian());
        // stage 0: an entry is paid once, unless it passes the cap 45; a used-up list pays nothing
        put("CONFIGDAY1", "5");
        put(Constant.framgrament, 41);
        assertEquals(0, lottery.GetSuiPian());
        assertEquals("5", getString("CONFIGDAY1"));
        put(Constant.framgrament, 40);
        assertEquals(5, lottery.GetSuiPian());
        assertEquals("", getString("CONFIGDAY1"));
        assertEquals(0, lottery.GetSuiPian());
        // stages 1 and 2 have caps 67 and 89
        put(Constant.fragDay, 1);
        // 58 + 10 = 68 passes 67, while 57 + 10 = 67 pays.
        put("CONFIGDAY2", "10");
        put(Constant.framgrament, 58);
        assertEquals(0, lottery.GetSuiPian());
        put(Constant.framgrament, 57);
        assertEquals(10, lottery.GetSuiPian());
        put(Constant.fragDay, 2);
        put("CONFIGDAY3", "1,1");
        // 88 + 1 = 89 pays, and one entry is removed.
        put(Constant.framgrament, 88);
        assertEquals(1, lottery.GetSuiPian());
        assertEquals(1, getString("CONFIGDAY3").split(",").length);
        // later stages pay one tenth up to their cap, never reaching 98
        put(Constant.fragDay, 3);
        // Stage 3 stops at 92: 91 pays one and 92 gets nothing.
        put(Constant.framgrament, 91);
        assertEquals(1, lottery.GetSuiPian());
        put(Constant.framgrament, 92);
        assertEquals(0, lottery.GetSuiPian());
        put(Constant.fragDay, 9);
        // Stage 9 stops at 97: 96 pays one and 97 gets nothing.
        put(Constant.framgrament, 96);
        assertEquals(1, lottery.GetSuiPian());
        put(Constant.framgrament, 97);
        assertEquals(0, lottery.GetSuiPian());

        // the stage moves on only on a new day, with the count exactly at a cap
        put(Constant.fragDay, 0);
        put("CONFIGDAY1", "1");
        // On the same day at 45, the stage does not move.
        put(Constant.framgrament, 45);
        lottery.GetSuiPian();
        assertEquals(0, getInt(Constant.fragDay));
        put(Constant.fragDayTime, day(-1));
        // On a new day at 46, the stage does not move, yet the date is still rewritten to today.
        put(Constant.framgrament, 46);
        lottery.GetSuiPian();
        assertEquals(0, getInt(Constant.fragDay));
        assertEquals(day(0), getString(Constant.fragDayTime));
        put(Constant.fragDayTime, day(-1));
        put(Constant.framgrament, 45);
        put("CONFIGDAY2", "10");
        // the day's first draw comes from the new stage's list
        assertEquals(10, lottery.GetSuiPian());
        assertEquals(1, getInt(Constant.fragDay));
        put(Constant.fragDay, 6);
        put(Constant.fragDayTime, day(-1));
        put(Constant.framgrament, 94);
        lottery.GetSuiPian();
        // Stage 6 ended at 94, so on a new day it moves to 7.
        assertEquals(7, getInt(Constant.fragDay));
    }

    @Test
    public void dayChecks() {
        put(Constant.isFirst, 1);
        open("0,0");
        // nothing saved yet
        assertFalse(lottery.isSameDay());
        assertFalse(lottery.isSameDay1());
        put("CHOUJIANGSIGNTIME", day(0));
        put(Constant.fragDayTime, day(0));
        assertTrue(lottery.isSameDay());
        assertTrue(lottery.isSameDay1());
        // One day either side counts as a different day for both checks.
        for (int offset : new int[]{-1, 1}) {
            put("CHOUJIANGSIGNTIME", day(offset));
            put(Constant.fragDayTime, day(offset));
            assertFalse(lottery.isSameDay());
            assertFalse(lottery.isSameDay1());
        }
    }
}
