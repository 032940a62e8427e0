package com.galrelor.chengyuyipinguan.ExChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.ExChange.buyadapter.BuyAdapter;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.AppServers;
import standin.StandInApp;
import standin.StandInServers;

/**
 * Robolectric tests of BuyActivity: the sale slot chosen by the clock, the ware lists and their
 * overlays, the video count and the exchange form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ShopTest {

    /**
     * Read once at class load and restored after each test, because clock() changes the zone for
     * the whole process.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final int[] INDICATORS = {R.id.page_one_iv, R.id.page_two_iv, R.id.page_three_iv, R.id.page_four_iv};
    private MainActivity main;
    private Intent shopIntent;

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(ZONE);
        StandInServers.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until cond holds (async answers land there), at most 10 s. */
    private static void await(String what, Callable<Boolean> cond) throws Exception {
        // The condition is checked after each idle; the 50 ms sleeps give worker threads time to
        // post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.call()) {
                return;
            }
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Moves the device clock's zone so that the local time is hour:30. */
    private static void clock(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Wanted local minutes minus UTC minutes, modulo a day: for 13:30 at 10:05 UTC, 810 - 605
        // = 205, so GMT+03:25.
        int minutes = (hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 1440) % 1440;
        // Folds the offset into -12 h..+12 h: 23:30 at 02:00 UTC gives 1290, then -150, so
        // GMT-02:30.
        minutes = minutes > 720 ? minutes - 1440 : minutes;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    /** Starts the game (its ware list fetched) and asks for the shop as its showInviteView does. */
    private void startGame() throws Exception {
        Constant.OpenGDT = "0";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity fetches the ware list when built; its flag is set once the list has loaded.
        await("ware list fetched", new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.isLoadData;
            }
        });
        // Asks for the shop through the engine MainActivity created; the started intent is kept so
        // each test can reopen the shop under another clock.
        EgretNativeAndroid.last().callFromGame("showInviteView", "");
        shopIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shopIntent.getComponent().getClassName());
    }

    /** The shop screen opened at hour:30. */
    private BuyActivity open(int hour) {
        clock(hour);
        // A fresh activity each time, so the slot is chosen from the zone clock() just set.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, shopIntent).setup().get();
        idle();
        return buy;
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View tab(BuyActivity buy, int strip, int i) {
        // The strip's first child holds the tabs; tab i is its i-th child.
        return ((ViewGroup) ((ViewGroup) buy.findViewById(strip)).getChildAt(0)).getChildAt(i);
    }

    private static void assertPage(BuyActivity buy, int page) {
        assertEquals(page, ((ViewPager) buy.findViewById(R.id.viewpager)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            assertEquals("indicator " + i, i == page, shown(buy.findViewById(INDICATORS[i])));
            assertEquals("top tab " + i, i == page, tab(buy, R.id.stl_main, i).isSelected());
            assertEquals("status tab " + i, i == page, tab(buy, R.id.stl2_main, i).isSelected());
        }
    }

    private static View item(BuyActivity buy, int list, int i) {
        // Only laid-out rows are children here; row() reaches those past the screen.
        return ((RecyclerView) buy.findViewById(list)).getChildAt(i);
    }

    /** Row i as the adapter binds it, laid out on the screen or not. */
    private static View row(RecyclerView list, RecyclerView.Adapter adapter, int i) {
        // Binds a fresh holder without layout, so any position can be checked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /**
     * Depth-first; returns the first TextView with exactly this text, or null.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void opensOnTheClockSlotAndTabsAndIndicatorsFollow() throws Exception {
        startGame();
        String soon = "即将开始", now = "正在抢购", over = "已结束";
        // The slots start at 8:00, 12:00, 16:00 and 20:00: at 7:30 none has begun and page 0 opens
        // with all four to come; at 13:30 the 12:00 slot runs on page 1.
        int[] hours = {7, 9, 13, 17, 21};
        int[] pages = {0, 0, 1, 2, 3};
        String[][] labels = {{soon, soon, soon, soon}, {now, soon, soon, soon}, {over, now, soon, soon},
                {over, over, now, soon}, {over, over, over, now}};
        BuyActivity buy = null;
        for (int h = 0; h < hours.length; h++) {
            buy = open(hours[h]);
            assertPage(buy, pages[h]);
            for (int i = 0; i < 4; i++) {
                assertEquals(hours[h] + ":30 tab " + i, labels[h][i], ((TextView) tab(buy, R.id.stl2_main, i)).getText());
            }
        }
        // The top strip, the status strip and a swipe of the pager each move all three together.
        tab(buy, R.id.stl_main, 1).performClick();
        idle();
        assertPage(buy, 1);
        tab(buy, R.id.stl2_main, 0).performClick();
        idle();
        assertPage(buy, 0);
        ((ViewPager) buy.findViewById(R.id.viewpager)).setCurrentItem(2, true);
        idle();
        assertPage(buy, 2);
        click(buy, R.id.backBtn);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void pagesListTheFetchedOrBuiltInWaresWithTheOverlaysOfTheClock() throws Exception {
        startGame();
        BuyActivity buy = open(13);
        // the running 12:00 slot: the fetched ware with its price, progress and count, no overlay
        assertEquals(1, ((RecyclerView) buy.findViewById(R.id.recycler_view_2)).getChildCount());
        View ware = item(buy, R.id.recycler_view_2, 0);
        assertEquals("ware 2", text(ware, R.id.tv_name));
        assertEquals("原价¥19.00", text(ware, R.id.tv_price));
        assertTrue((((TextView) ware.findViewById(R.id.tv_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("看视频免费领取（0/20）", text(ware, R.id.tv_qty));
        assertEquals("库存剩余78件", text(ware, R.id.tv_kucun));
        ProgressBar progress = ware.findViewById(R.id.progress_bar_h);
        assertEquals(100, progress.getMax());
        // The bar's max is 100, so the 78 in stock reads straight off its progress.
        assertEquals(78, progress.getProgress());
        assertFalse(shown(ware.findViewById(R.id.rl_vi)));
        // 8:00 is over: closed; 16:00 has not started
        View closed = item(buy, R.id.recycler_view_1, 0);
        assertEquals("ware 1", text(closed, R.id.tv_name));
        assertTrue(shown(closed.findViewById(R.id.rl_vi)) && shown(closed.findViewById(R.id.img_close_type)));
        View soon = item(buy, R.id.recycler_view_3, 0);
        assertEquals("ware 3", text(soon, R.id.tv_name));
        assertTrue(shown(soon.findViewById(R.id.rl_vi)) && shown(soon.findViewById(R.id.img_start_type)));
        assertFalse(shown(soon.findViewById(R.id.img_close_type)));

        // a fetch that fails: the shop falls back to the built-in list
        StandInServers.closed(AppServers.CONFIG);
        MyApplication.getWareDataOnline(0);
        await("failure toast", new Callable<Boolean>() {
            public Boolean call() {
                return "网络请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        buy = open(13);
        assertEquals(4, ((RecyclerView) buy.findViewById(R.id.recycler_view_2)).getChildCount());
        assertEquals("亮纯家用整箱抽纸四包", text(item(buy, R.id.recycler_view_2, 0), R.id.tv_name));
        assertEquals("看视频免费领取（0/69）", text(item(buy, R.id.recycler_view_2, 0), R.id.tv_qty));
        // sold out in a closed slot shows it closed
        closed = item(buy, R.id.recycler_view_1, 1);
        assertEquals("库存剩余0件", text(closed, R.id.tv_kucun));
        assertTrue(shown(closed.findViewById(R.id.img_close_type)));
        assertFalse(shown(closed.findViewById(R.id.img_over_type)));
        // the 8:00 slot's counting ware: sold out after the sale, full stock before it
        RecyclerView list = buy.findViewById(R.id.recycler_view_1);
        // Row 6 may lie off the screen, so it is bound directly: sold out at 13:30, after its 8:00
        // sale, and full at 7:30, before it.
        assertEquals("库存剩余0件", text(row(list, list.getAdapter(), 6), R.id.tv_kucun));
        list = open(7).findViewById(R.id.recycler_view_1);
        assertEquals("库存剩余100件", text(row(list, list.getAdapter(), 6), R.id.tv_kucun));
        // a ware sold out while its sale runs shows it sold out
        View soldOut = row(list, new BuyAdapter(buy, MyApplication.mWareList1, new Integer[]{0}, 1), 0);
        assertTrue(shown(soldOut.findViewById(R.id.rl_vi)) && shown(soldOut.findViewById(R.id.img_over_type)));
    }

    @Test
    public void tappingAWareShowsItsOverlayAndEachVideoRaisesTheCountUntilItOffersTheExchange() throws Exception {
        startGame();
        // Starts at 18, so the video played on the tap gives 19 of 20 and one more reaches 20.
        MyApplication.allTimes = 18;
        BuyActivity buy = open(13);
        click(item(buy, R.id.recycler_view_2, 0), R.id.click_lay);
        final View overlay = buy.findViewById(R.id.lanjie_lay);
        assertNotNull("overlay over the shop", overlay);
        // the picture, the stock left, and the huangou video played at once: 18 + 1 of 20
        await("picture", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) overlay.findViewById(R.id.img_icon)).getDrawable() != null;
            }
        });
        assertEquals("库存剩余78件", text(overlay, R.id.tv_kucun));
        assertEquals(78, ((ProgressBar) overlay.findViewById(R.id.progress_bar_h)).getProgress());
        assertEquals("/20）", text(overlay, R.id.all_stock_tv));
        assertEquals("19", text(overlay, R.id.stock_tv));
        // The count is saved under "all_time" as well as shown.
        assertEquals(19, SPUtil.get(buy, "all_time", 0));
        assertTrue(shown(overlay.findViewById(R.id.goto_seev_tv)));
        assertFalse(shown(overlay.findViewById(R.id.goto_exchange_tv)));
        // "watch video" plays the next one: the count is reached and the exchange is offered
        click(overlay, R.id.goto_seev_tv);
        assertEquals("20", text(overlay, R.id.stock_tv));
        assertEquals(20, SPUtil.get(buy, "all_time", 0));
        assertFalse(shown(overlay.findViewById(R.id.goto_seev_tv)));
        assertTrue(shown(overlay.findViewById(R.id.goto_exchange_tv)));
        click(overlay, R.id.close_view_iv);
        assertNull(buy.findViewById(R.id.lanjie_lay));
    }

    @Test
    public void exchangeFormChecksItsFieldsPicksTheCityAndReportsToTheOverlay() throws Exception {
        startGame();
        // 39 plus the video played on the tap reaches this ware's 40.
        MyApplication.allTimes = 39;
        BuyActivity buy = open(21);
        // 20:00 costs the ware's count, 40 videos as its list shows: the video played on the tap reaches it
        click(item(buy, R.id.recycler_view_4, 0), R.id.click_lay);
        View overlay = buy.findViewById(R.id.lanjie_lay);
        assertEquals("40", text(overlay, R.id.stock_tv));
        assertEquals("/40）", text(overlay, R.id.all_stock_tv));
        assertEquals("库存剩余72件", text(overlay, R.id.tv_kucun));

        // closing the form reports no exchange
        ExChangeActivity form = form(overlay);
        click(form, R.id.close_iv);
        assertTrue(form.isFinishing());
        // Closing the form gives this toast, and the overlay's count and stock stay as they were.
        assertEquals("handler", ShadowToast.getTextOfLatestToast());
        assertEquals("40", text(overlay, R.id.stock_tv));
        assertEquals("库存剩余72件", text(overlay, R.id.tv_kucun));

        form = form(overlay);
        String[] fields = {"请填写联系人姓名", "请填写联系人电话号", "请填写所在城市"};
        int[] ids = {R.id.name_et, R.id.phone_et};
        // Each submit stops at the first empty field in order; name and phone are filled after
        // their toast, the city only through the picker.
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.tijiao_tv);
            assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
            if (i < ids.length) {
                ((TextView) form.findViewById(ids[i])).setText(i == 0 ? "张三" : "13800000000");
            }
        }
        click(form, R.id.city_et);
        // Confirming the picker unchanged takes its first entries.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("北京市北京市东城区", text(form, R.id.city_et));
        click(form, R.id.tijiao_tv);
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.adress_et)).setText("长安街1号");

        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the form stays open; the network is put back before the real
        // submit.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(form, R.id.tijiao_tv);
        assertEquals("当前网络不可用，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Not idled yet: the toast and finishing are checked first, and the idle after them
        // delivers the exchange to the overlay.
        form.findViewById(R.id.tijiao_tv).performClick();
        assertEquals("订单已提交，请等待短信通知！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        idle();
        // the overlay takes the exchange: count spent and saved, one fewer in stock
        assertEquals("0", text(overlay, R.id.stock_tv));
        assertEquals(0, SPUtil.get(buy, "all_time", 0));
        assertEquals("库存剩余71件", text(overlay, R.id.tv_kucun));
        assertEquals(71, ((ProgressBar) overlay.findViewById(R.id.progress_bar_h)).getProgress());
        assertTrue(shown(overlay.findViewById(R.id.goto_seev_tv)));
        assertFalse(shown(overlay.findViewById(R.id.goto_exchange_tv)));
    }

    /** Taps "exchange now" on the overlay and opens the form it starts. */
    private ExChangeActivity form(View overlay) {
        click(overlay, R.id.goto_exchange_tv);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExChangeActivity.class.getName(), intent.getComponent().getClassName());
        // The overlay passes the ware's picture to the form as "picUrl".
        assertEquals("https://cdn.example/upload/4.jpg", intent.getStringExtra("picUrl"));
        ExChangeActivity form = Robolectric.buildActivity(ExChangeActivity.class, intent).setup().get();
        idle();
        return form;
    }
}
