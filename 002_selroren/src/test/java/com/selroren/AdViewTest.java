package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
        StandInServers.start();
        AdServer.register();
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
        idle(2);
        assertEquals("广告等待 3s", count.getText().toString());
        idle(3);
        assertTrue(await("onEvent").getBoolean("needFinish"));
        assertEquals("完成|关闭", count.getText().toString());
        count.performClick();
        await("onAdClose");
    }

    @Test
    public void noAdFromServerFails() throws Exception {
        show(1, "unknown-slot");
        assertFalse(await("onAdFailed").getBoolean("hasAd"));
    }

    private AdView show(int format, String slot) throws Exception {
        JSONObject config = new JSONObject().put("shellV", 1).put("adSize", format).put("adId", slot)
                .put("adW", 300).put("adH", 200);
        AdView adView = new AdView(activity, config, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                events.add(new String[]{msg.getData().getString("event"), msg.getData().getString("data")});
                return true;
            }
        });
        activity.setContentView(adView);
        adView.loadAdView();
        return adView;
    }

    /** Runs the main looper until the callback got the event (each is taken once); its data. */
    private JSONObject await(String event) throws Exception {
        for (int i = 0; i < 300; i++) {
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
        for (int i = 0; i < 300; i++) {
            for (String p : pings) {
                if (p.startsWith("http://" + AdServer.TRACK + path)) {
                    pings.remove(p);
                    return p;
                }
            }
            RecordedRequest r = StandInServers.take(AdServer.TRACK, 20);
            if (r != null) pings.add(r.getRequestLine().split(" ")[1]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no ping " + path + " in " + pings);
    }

    private void awaitImage(ImageView image) throws Exception {
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("picture loaded", image.getDrawable());
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
