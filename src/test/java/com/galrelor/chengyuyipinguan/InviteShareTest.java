package com.galrelor.chengyuyipinguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AppServers;
import standin.InviteServer;
import standin.StandInServers;

/**
 * Robolectric tests of InviteShare: the figures it reads through SPUtil, the invite popup with its
 * share targets, and the requests it sends to AppServers.API.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteShareTest {
    /**
     * This is the same pattern the SHAREDATE values are written in, so its first ten characters
     * are the date, "yyyy-MM-dd".
     */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Request lines already taken from the queue are kept here, so a later request() still finds
     * one that arrived while another was awaited.
     */
    private final List<String> arrived = new ArrayList<String>();
    private Context context;

    @BeforeClass
    public static void route() throws Exception {
        // Routing is set up once for the class, while the servers are started and stopped per
        // test.
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        // Starting here and stopping in tearDown gives each test its own request queue and
        // replies.
        StandInServers.start();
        AppServers.register();
        InviteServer.register();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    /**
     * Arguments come in key, value pairs; an odd count throws on the last key.
     */
    private void store(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            SPUtil.put(context, keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    private String stored(String key) {
        // This gives an empty string when the key is absent, and the cast requires the value to
        // have been stored as a String.
        return (String) SPUtil.get(context, key, "");
    }

    /**
     * The offset is in milliseconds, so -86400000L is exactly one day back.
     */
    private static String now(long offsetMs) {
        return STAMP.format(new Date(System.currentTimeMillis() + offsetMs));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The path and query of the request to api.example that holds the part, waiting for it to arrive. */
    private String request(String part) throws Exception {
        // The ten-second deadline covers the whole search, not each request.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (String line : arrived) {
                // A request line reads "METHOD target VERSION", and the target may be an absolute
                // URL, so it is reduced to path and query for both forms to compare alike.
                String target = line.split(" ")[1];
                String pathAndQuery = target.startsWith("/") ? target : Uri.parse(target).getEncodedPath() + "?"
                        + Uri.parse(target).getEncodedQuery();
                if (pathAndQuery.contains(part)) {
                    return pathAndQuery;
                }
            }
            // The wait is at least 1 ms even after the deadline, so the queue is polled once more
            // and a null result fails below.
            RecordedRequest request = StandInServers.take(AppServers.API, Math.max(1, end - System.currentTimeMillis()));
            assertNotNull("no request " + part + " in " + arrived, request);
            arrived.add(request.getRequestLine());
        }
    }

    private static String param(String query, String name) throws Exception {
        // This searches everything after the first '?', or the whole string if there is none.
        // Matching "name=" keeps "event1" from matching a longer name, and only the first
        // occurrence is returned, URL-decoded, or null when absent.
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Runs the main looper until the text shows the value (the invite server's reply is posted there). */
    private static void awaitText(Activity activity, int id, String value) throws Exception {
        // At most 500 rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && !value.equals(text(activity, id)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Repeated after the loop so a timeout fails with both values shown.
        assertEquals(value, text(activity, id));
    }

    /**
     * The accrued amounts can come out as either of two values, so any listed one passes.
     */
    private static void assertOneOf(String actual, String... expected) {
        for (String e : expected) {
            if (e.equals(actual)) {
                return;
            }
        }
        throw new AssertionError(actual);
    }

    @Test
    public void showsStoredFriendsAndEarningsAndSendsInviteViewStats() throws Exception {
        // With SHAREDATE a day old, the stored figures are shown as they are.
        store("SHAREDATE", now(-86400000L), "SHARENUM", "3", "TODAYDIRECT", "1.50", "TODAYNEG", "0.40",
                "TOTALPROFIE", "12.30");
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();

        assertEquals("3", text(activity, R.id.freindNum));
        assertEquals("1.50", text(activity, R.id.directNum));
        assertEquals("0.40", text(activity, R.id.negNum));
        assertEquals("12.30", text(activity, R.id.totalProfie));
        // The surrounding '&' pin the exact event1 value and show it is not the first parameter.
        String stats = request("&event1=inviteView&");
        assertTrue(stats, stats.startsWith("/open/app/maidian.do?"));
        assertEquals(ClientFunction.GetEventName2("inviteView"), param(stats, "event2"));
        assertEquals(Constant.packet, param(stats, "pagename"));
        assertEquals("official-" + Constant.DABAO, param(stats, "from"));
    }

    @Test
    public void newRegistrationsFromInviteServerAddFriendsWhoEarn() throws Exception {
        // This is the count the invite server reports for from=3377. Nine adds one friend, and
        // sixteen later adds two, in whole eights.
        InviteServer.NEW_REG.put("3377", 9);
        store("SHAREDATE", now(0), "SHARENUM", "1", "SHARETIME1", "5");
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();

        request("/open/cy/newreg.do?from=3377");
        awaitText(activity, R.id.freindNum, "2");
        assertEquals("2", stored("SHARENUM"));

        // the new friend earns from the next visit on, and two friends bring the extra amount
        InviteServer.NEW_REG.put("3377", 0);
        activity = Robolectric.buildActivity(InviteShare.class).setup().get();
        assertEquals("2", text(activity, R.id.freindNum));
        assertOneOf(text(activity, R.id.directNum), "0.80", "1.00");
        assertOneOf(text(activity, R.id.negNum), "0.30", "0.40");

        // a whole multiple of eight counts too
        InviteServer.NEW_REG.put("3377", 16);
        activity = Robolectric.buildActivity(InviteShare.class).setup().get();
        awaitText(activity, R.id.freindNum, "4");
        // The friend added in this round gets "5", the value SHARETIME1 was given.
        assertEquals("5", stored("SHARETIME4"));
    }

    @Test
    public void shareMadeTodayAccruesByTheRules() throws Exception {
        // A share made today with three friends: SHARETIME1 goes from 5 to 4, SHARETIME3 from 1 to
        // 0, SHARETIME2 stays 0, and NEGTIME 1 is used up.
        store("SHAREDATE", now(0), "SHARENUM", "3", "SHARETIME1", "5", "SHARETIME2", "0", "SHARETIME3", "1",
                "NEGTIME", "1", "TOTALPROFIE", "10.00");
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();

        String direct = text(activity, R.id.directNum);
        String neg = text(activity, R.id.negNum);
        assertOneOf(direct, "0.80", "1.00");
        assertOneOf(neg, "0.30", "0.40");
        // For example, 0.80 + 0.30 gives 1.10 for today and 11.10 in total.
        double today = Double.parseDouble(direct) + Double.parseDouble(neg);
        DecimalFormat df = new DecimalFormat("0.00");
        assertEquals(df.format(today), text(activity, R.id.TodayProfit));
        assertEquals(df.format(10 + today), text(activity, R.id.totalProfie));
        assertEquals("3", text(activity, R.id.freindNum));
        assertEquals("4", stored("SHARETIME1"));
        assertEquals("0", stored("SHARETIME2"));
        assertEquals("0", stored("SHARETIME3"));
        assertEquals("0", stored("NEGTIME"));
        // A tolerance is used because both sides are parsed doubles.
        assertEquals(Double.parseDouble(direct), Double.parseDouble(stored("TODAYDIRECT")), 1e-9);
    }

    /**
     * Registers an activity that accepts ACTION_SEND of the given type, labelled with the name the
     * grid shows.
     */
    private static ComponentName shareTarget(ShadowPackageManager pm, String pkg, String label, String type) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".ShareActivity";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.addOrUpdateActivity(info);
        ComponentName component = new ComponentName(pkg, info.name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents only resolve to filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void inviteOpensSharePopupAndChosenAppGetsTheImage() throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        shareTarget(pm, "com.example.chat", "Chat", "image/*");
        ComponentName mail = shareTarget(pm, "com.example.mail", "Mail", "*/*");
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();

        activity.findViewById(R.id.inviteFriend).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.sharePopupWindow_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        int mailAt = -1;
        // The grid order is not fixed, so Mail's position is found by its label.
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.share_app_name)).getText().toString());
            mailAt = "Mail".equals(names.get(i)) ? i : mailAt;
        }
        assertTrue(names.toString(), names.contains("Chat") && names.contains("Mail"));

        grid.performItemClick(grid.getAdapter().getView(mailAt, null, grid), mailAt, mailAt);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(image), image.toString().startsWith("content://media/"));
        assertTrue(stored("SHAREDATE").startsWith(now(0).substring(0, 10)));
        // Preferences start empty in each test, so the first share writes SHARETIME1 "5" and
        // SHARENUM "1".
        assertEquals("5", stored("SHARETIME1"));
        assertEquals("1", stored("SHARENUM"));
        assertTrue(Constant.isShare);
        assertTrue(request("&event1=shareClick&").startsWith("/open/app/maidian.do?pagename=" + Constant.packet));

        popup.getContentView().findViewById(R.id.sharePopupWindow_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void rulesButtonOpensTheRulesScreen() {
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();
        activity.findViewById(R.id.rule).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteRuleActivity.class.getName(), started.getComponent().getClassName());

        InviteRuleActivity rules = Robolectric.buildActivity(InviteRuleActivity.class, started).setup().get();
        assertEquals(context.getString(R.string.invite_rule_text), text(rules, R.id.rule_text));
        rules.findViewById(R.id.fanhui).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        InviteShare activity = Robolectric.buildActivity(InviteShare.class).setup().get();
        activity.findViewById(R.id.fanhui).performClick();
        assertTrue(activity.isFinishing());
    }
}
