package com.zalrania.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.zalrania.stat.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LBStatTest {

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Only six requests get an answer per test; the busiest test sends five.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        server.start();
        context = RuntimeEnvironment.getApplication();
        // LBStat keeps its context in a static field. Clearing it makes each test's init behave
        // like the first in the process.
        Field field = LBStat.class.getDeclaredField("context");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String domain() {
        return server.getHostName() + ":" + server.getPort();
    }

    /** Undoes LBStat's request encoding: url-decoded, shifted back, reversed Base64 of the query. */
    static Map<String, String> decode(RecordedRequest request) throws Exception {
        assertTrue(request.getPath(), request.getPath().startsWith("/count.do?sc="));
        char[] chars = URLDecoder.decode(request.getPath().substring("/count.do?sc=".length()), "UTF-8").toCharArray();
        // Reverses a one-step character shift: 'a' wraps back to 'Z', 'A' to '9', '=' is kept, and
        // '0' becomes '?' until the group decoding resolves it.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 'a') {
                chars[i] = 'Z';
            } else if (chars[i] == 'A') {
                chars[i] = '9';
            } else if (chars[i] == '0') {
                chars[i] = '?';
            } else if (chars[i] != '=') {
                chars[i]--;
            }
        }
        String base64 = new StringBuilder(new String(chars)).reverse().toString();
        // '0' stands for both 'z' and '/': per 4-character group, take the choice that decodes to plain text
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < base64.length(); g += 4) {
            String group = base64.substring(g, g + 4);
            String best = null;
            // Sixteen masks cover every choice for up to four '?' in a group. The first choice
            // whose decoded bytes look like query text wins.
            for (int mask = 0; mask < 16 && best == null; mask++) {
                char[] c = group.toCharArray();
                for (int k = 0; k < 4; k++) {
                    if (c[k] == '?') {
                        c[k] = (mask & (1 << k)) != 0 ? '/' : 'z';
                    }
                }
                // ISO-8859-1 maps each byte to one char, so nothing is lost before the check.
                String s = new String(Base64.decode(new String(c), Base64.DEFAULT), "ISO-8859-1");
                if (s.matches("[A-Za-z0-9=&%._*+:-]*")) {
                    best = s;
                }
            }
            text.append(best);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : text.toString().split("&")) {
            int eq = pair.indexOf('=');
            // Every pair must hold '='. Values are URL-decoded once more, after the Base64 layer.
            map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private Map<String, String> next() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request arrived", request != null);
        return decode(request);
    }

    @Test
    public void eachEventSendsItsSignedQuery() throws Exception {
        LBStat.init(context, "app1", "alias1", "from1", domain());
        LBStat.start();
        Map<String, String> sc = next();
        assertEquals("startup", sc.get("type"));
        assertEquals("app1", sc.get("app"));
        assertEquals("alias1", sc.get("alias"));
        assertEquals("from1", sc.get("from"));
        // The token is the MD5 of these fields joined in exactly this order with the key.
        // Reordering them changes the token.
        String token = com.zalrania.stat.utils.Utils.getMD5("app1" + "alias1" + sc.get("version") + "from1"
                + sc.get("sn") + sc.get("time") + sc.get("rnd") + "YOUR_STAT_KEY");
        assertEquals(token, sc.get("token"));

        LBStat.active();
        assertEquals("active", next().get("type"));

        LBStat.collect("like", "成语 & 一品");
        sc = next();
        assertEquals("collect", sc.get("type"));
        assertEquals("like", sc.get("collect_type"));
        // A space, '&' and non-ASCII text must come through both encoding layers intact.
        assertEquals("成语 & 一品", sc.get("collect_content"));

        LBStat.pay("wx", "o-1", true, "coin", 6.5f, "t");
        sc = next();
        assertEquals("pay", sc.get("type"));
        assertEquals("o-1", sc.get("payment_order"));
        // The float 6.5f is sent as the text 6.5.
        assertEquals("6.5", sc.get("payment_sum"));

        LBStat.click(42);
        sc = next();
        assertEquals("hits", sc.get("type"));
        assertEquals("42", sc.get("ctrl_id"));
    }

    @Test
    public void initFromPreferencesUsesTheStoredValues() throws Exception {
        // apply updates the in-memory preferences at once, so init can read them in the same
        // process.
        context.getSharedPreferences("lbstat", Context.MODE_PRIVATE).edit()
                .putString("appid", "stored-app").putString("alias", "stored-alias")
                .putString("from", "stored-from").putString("domain", domain()).apply();
        LBStat.init(context);
        LBStat.start();
        Map<String, String> sc = next();
        assertEquals("stored-app", sc.get("app"));
        assertEquals("stored-alias", sc.get("alias"));
        assertEquals("stored-from", sc.get("from"));
    }

    @Test
    public void closedServerGivesFailureOnTheMainThread() throws Exception {
        // The address is taken before shutdown, so it names a port with nothing listening.
        String closed = domain();
        server.shutdown();
        LBStat.init(context, "app1", "alias1", "from1", closed);
        LBStat.start();
        final CountDownLatch latch = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        final boolean[] onMain = new boolean[1];
        HttpUtils.getString("http://" + closed + "/count.do?sc=x", new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String s) {
            }

            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                latch.countDown();
            }
        });
        // Failure is posted to the main looper, so this idles it for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(failure[0] != null);
        assertTrue(onMain[0]);
    }
}
