package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.selroren.download.DownloadUtils;
import com.selroren.madsdk.ProxyService;
import com.selroren.madsdk.util.StringUtil;

import com.selroren.model.AdSize;
import com.selroren.model.ClickModel;
import com.selroren.util.AdManager;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.AdUtil;
import com.selroren.util.AdsResponseHelper;
import com.selroren.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.AdServer;
import standin.StandInServers;

/** The rules the ad formats rest on: click data, tracking macros, the ad request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRulesTest {
    private Context context;

    @BeforeClass
    public static void route() throws Exception {
        // Routing is set up once for the class. The servers themselves start per test.
        StandInServers.routeAndTrust();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        AdServer.register();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stop();
    }

    @Test
    public void responseHelperBuildsClickDataAndSendsImpressionsOncePerMaterial() throws Exception {
        AdsResponseHelper helper = new AdsResponseHelper();
        // The material carries every list. imp_url also holds an empty entry, which must not
        // produce a request.
        helper.setImpressionAndClickFromNativeMaterial(new JSONObject("{\"click_url\":\"http://cdn.ads.example/apk/a.apk\","
                + "\"interact_type\":1,\"app_package\":\"com.example.game\",\"click_id\":\"c9\",\"curl\":[\"http://c\"],"
                + "\"durl\":[\"http://d\"],\"imp_url\":[\"http://track.ads.example/imp?n=1\",\"\"]}"));
        JSONObject click = helper.getClickJSONObject();
        assertEquals("http://cdn.ads.example/apk/a.apk", click.getString("url"));
        JSONObject extra = click.getJSONObject("extra");
        assertEquals(1, extra.getInt("act"));
        assertEquals("com.example.game", extra.getString("pkg"));
        assertEquals("c9", extra.getString("clickId"));
        // org.json escapes "/" as "\/" in toString(), so it is unescaped before comparing.
        assertEquals("[\"http://c\"]", extra.getJSONArray("curl").toString().replace("\\/", "/"));
        assertEquals("http://d", extra.getJSONArray("durl").getString(0));
        // A list the material lacks stays absent from extra. It is not turned into an empty array.
        assertFalse("no list the material lacks", extra.has("dfurl"));

        helper.setImpressed(context);
        // The second call must send nothing: each impression URL goes out once per material.
        helper.setImpressed(context);
        assertEquals("GET http://track.ads.example/imp?n=1 HTTP/1.1", StandInServers.take(AdServer.TRACK, 5000).getRequestLine());
        // Nothing arriving within 500 ms counts as "no second request".
        assertNull("once", StandInServers.take(AdServer.TRACK, 500));

        // New material is counted afresh, so its impression is sent even though the helper already
        // sent one.
        helper.setImpressionAndClickFromNativeMaterial(new JSONObject("{\"imp_url\":[\"http://track.ads.example/imp?n=2\"]}"));
        JSONObject plain = helper.getClickJSONObject();
        // Without click_url and interact_type, url is "" and act is 0. clickId is left out, not
        // set to empty.
        assertEquals("", plain.getString("url"));
        assertEquals(0, plain.getJSONObject("extra").getInt("act"));
        assertFalse(plain.getJSONObject("extra").has("clickId"));
        helper.setImpressed(context);
        assertEquals("GET http://track.ads.example/imp?n=2 HTTP/1.1", StandInServers.take(AdServer.TRACK, 5000).getRequestLine());
    }

    @Test
    public void monitorReportFillsClickAndDownloadMacros() throws Exception {
        ClickModel m = new ClickModel();
        m.down_x = 37.8f;
        m.down_y = 5;
        m.up_x = 40;
        m.up_y = 6.5f;
        m.raw_down_x = 100;
        m.raw_down_y = 200;
        m.raw_up_x = 101;
        m.raw_up_y = 202;
        m.click_down_time = 1000;
        m.click_up_time = 1150;
        m.viewWidth = 300;
        m.viewHeight = 250;
        m.reqHeight = 250;
        // Coordinates are truncated: 37.8 becomes 37 and 6.5 becomes 6. OFFSET_X repeats DOWN_X,
        // and CLICK_DURATION is 1150 - 1000 = 150. reqWidth is never set, so __REQ_WIDTH__ stays
        // as written. {ABSOLUTE_COORD} becomes the raw coordinates as strings, and {LATITUDE} is
        // left alone.
        String url = AdMonitorReport.replaceClickUrl(context, "http://t/c?rw=__REQ_WIDTH__&rh=__REQ_HEIGHT__&w=__WIDTH__"
                + "&h=__HEIGHT__&d=__DOWN_X__,__DOWN_Y__&u=__UP_X__,__UP_Y__&o=__OFFSET_X__&s=__EVENT_TIME_START__"
                + "&e=__EVENT_TIME_END__&t=__CLICK_DURATION__&p=__DP_NAME__&a={ABSOLUTE_COORD}&lat={LATITUDE}", m);
        assertEquals("http://t/c?rw=__REQ_WIDTH__&rh=250&w=300&h=250&d=37,5&u=40,6&o=37&s=1000&e=1150&t=150"
                + "&p=com.galrelor.chengyuyipinguan&a=" + new JSONObject().put("down_x", "100.0").put("down_y", "200.0")
                .put("up_x", "101.0").put("up_y", "202.0") + "&lat={LATITUDE}", url);

        String list = "http://track.ads.example/d?a=__ACTION_ID__&c=__CLICK_ID__&p=__DP_NAME__&t=__LOCAL_TIMESTAMP__";
        // The blank first entry is skipped. Only the real URL is pinged, with 102000 for a
        // finished download and a 13-digit millisecond timestamp.
        AdMonitorReport.reportDownloadEvent(new JSONObject().put("clickId", "c7").put("pkg", "com.example.game")
                .put("dfurl", new JSONArray().put(" ").put(list)), 1);
        String done = StandInServers.take(AdServer.TRACK, 5000).getRequestLine();
        assertTrue(done, done.matches("GET http://track.ads.example/d\\?a=102000&c=c7&p=com.example.game&t=\\d{13} HTTP/1.1"));
        // The install event's JSON has no clickId or pkg, so __CLICK_ID__ becomes empty while
        // __DP_NAME__ stays unreplaced. The action becomes 102001.
        AdMonitorReport.reportInstallEvent(new JSONObject().put("iurl", new JSONArray().put(list)));
        String installed = StandInServers.take(AdServer.TRACK, 5000).getRequestLine();
        assertTrue(installed, installed.matches("GET http://track.ads.example/d\\?a=102001&c=&p=__DP_NAME__&t=\\d{13} HTTP/1.1"));
        assertNull("blank entries are not pinged", StandInServers.take(AdServer.TRACK, 300));
    }

    @Test
    public void downloadClickOnAnInstalledAppOpensItThroughTheHostService() throws Exception {
        // The package is installed and resolves a launcher activity, so the click below opens it
        // instead of downloading it.
        installGame();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
        AdUtil.handleActionUrl(context, null, new JSONObject().put("url", "http://cdn.ads.example/apk/game.apk")
                .put("extra", new JSONObject().put("act", 1).put("pkg", "com.example.game")), null);

        // The launch goes through the host's proxy service. It is built by hand because
        // Robolectric only records the start.
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(AdUtil.getProxyServiceName(), start.getComponent().getClassName());
        ProxyService host = Robolectric.buildService(ProxyService.class, start).create().startCommand(0, 1).get();
        assertEquals("com.example.game.Main", shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
        // No request may reach the CDN, since the apk is never fetched.
        assertNull("nothing downloaded", StandInServers.take(AdServer.CDN, 300));
        // A sticky restart delivers a null intent, which must still return START_STICKY.
        assertEquals("a sticky restart brings no intent", Service.START_STICKY, host.onStartCommand(null, 0, 2));
        assertFalse("not installed: not started", AppUtil.startAPP(context, "com.example.reader"));
    }

    @Test
    public void downloadsEachWriteTheirOwnFileOrReportTheirFailure() throws Exception {
        // Downloads are written under external storage, which needs this permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        DownloadUtils.DownInterface report = new DownloadUtils.DownInterface() {
            @Override
            public void updateNotify(int progress) {
            }

            @Override
            public void sendNotify() {
            }

            @Override
            public void finishNotify(boolean isManager, String file) {
                reports.add("finished " + file);
            }

            @Override
            public void failNotify(boolean isManager, String file) {
                reports.add("failed " + file);
            }
        };
        // Each download lands at dir + MD5(url) + ".apk", so two URLs never share a file.
        String dir = Environment.getExternalStorageDirectory() + "/DownLoad/SELROREN/";
        String game = "http://cdn.ads.example/apk/game.apk";
        String reader = "http://cdn.ads.example/apk/reader.apk";
        new DownloadUtils().downFile(context, game, report);
        new DownloadUtils().downFile(context, reader, report);
        // The two downloads run at once and may finish in either order, so they are compared as
        // sets.
        assertEquals(new HashSet<>(Arrays.asList("finished " + dir + StringUtil.getMD5(game) + ".apk",
                "finished " + dir + StringUtil.getMD5(reader) + ".apk")), new HashSet<>(Arrays.asList(next(reports), next(reports))));
        String missing = "http://cdn.ads.example/none.apk";
        // A URL the CDN does not serve reports failure under the same path scheme.
        new DownloadUtils().downFile(context, missing, report);
        assertEquals("failed " + dir + StringUtil.getMD5(missing) + ".apk", next(reports));
    }

    /** The next download report, running the main looper (where finishes are reported) meanwhile. */
    private static String next(BlockingQueue<String> reports) throws InterruptedException {
        // The wait is capped at about 500 × 20 ms, roughly 10 s. Finishes are posted to the main
        // looper, so it is idled on each round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String report = reports.poll(20, TimeUnit.MILLISECONDS);
            if (report != null) {
                return report;
            }
        }
        throw new AssertionError("no download report");
    }

    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(context.getPackageManager()).installPackage(game);
    }

    @Test
    public void adRequestCarriesSlotAppDeviceAndKnownInstalledApps() throws Exception {
        // The package is installed before preloading so the ad request can list it in ins_pkg.
        installGame();
        AdView.onPreLoad(context, new JSONObject().put("shellV", 1).put("appSid", "app-1").put("cid", "ch"));
        RecordedRequest list = StandInServers.take(AdServer.PACKAGE_LIST, 5000);
        assertNotNull("package list fetched", list);
        assertTrue(list.getRequestLine(), list.getRequestLine().startsWith("GET http://cdn.example/ad/adDirectionApp.txt?"));
        // The package list is parsed in the background. The wait allows up to 100 × 20 ms.
        for (int i = 0; i < 100 && AppUtil.getAdDirectionAppInfo().length() == 0; i++) {
            Thread.sleep(20);
        }
        // An empty app id leaves the preloaded "app-1" in place, as media.app_id shows below.
        AdManager.setAppId(context, "");

        AdSize size = new AdSize();
        size.setAdId("slot-9");
        JSONObject query = AdManager.createAdReqQuery(context, size);
        assertEquals("2.3", query.getString("api_version"));
        // One ad per request unless asked otherwise.
        assertEquals("{\"id\":\"slot-9\",\"ad_count\":1}", query.getJSONObject("pos").toString());
        JSONObject media = query.getJSONObject("media");
        assertEquals("app-1", media.getString("app_id"));
        assertEquals("com.galrelor.chengyuyipinguan", media.getString("app_bundle_id"));
        JSONObject device = query.getJSONObject("device");
        assertEquals("android", device.getString("os"));
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, device.getInt("screen_width"));
        assertEquals("[\"com.example.game\"]", device.getJSONArray("ins_pkg").toString());
        assertTrue(query.getJSONObject("network").has("connect_type"));
        // With no location, geo is sent as an empty object rather than left out.
        assertEquals("no location, no geo", 0, query.getJSONObject("geo").length());
    }
}
