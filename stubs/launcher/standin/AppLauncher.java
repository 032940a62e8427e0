package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Launcher (not a test): starts the app in Robolectric, its Application (StandInApp: the stand-in servers first)
 * then the launcher activity MainActivity, and plays the game's part: each input line is one call of a native
 * interface, "name message" (the message may be empty), from the file named by the first argument or, for "-" or none,
 * from standard input. After the start and after each call it prints what the app did: screens started, toasts, dialogs, what is
 * on the game screen (game, splash, popups), calls back into the game, and requests that reached the stand-in servers.
 * README: mvn -B -o -q test-compile exec:exec@app -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AppLauncher {
    private static final String[] HOSTS = {AppServers.API, AppServers.STATS, AppServers.CONFIG, AppServers.TIME,
            AppServers.STAT_API, AppServers.LBSTAT, WithdrawServer.HOST, DspServer.BASE_HOST};

    private int toasts;
    private int dialogs;
    private int gameCalls;
    private String screen = "";

    public static void main(String[] args) throws Exception {
        File calls = args.length > 0 && !args[0].equals("-") ? new File(args[0]) : null;
        if (calls == null) {
            // standard input, read before Robolectric starts
            calls = File.createTempFile("calls", ".txt");
            calls.deleteOnExit();
            Files.copy(System.in, calls.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("calls", calls.getPath());
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void route() throws Exception {
        StandInServers.routeAndTrust();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getSuperclass().getSimpleName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen  MainActivity");
        settle();
        report(activity);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(System.getProperty("calls")), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String message = space < 0 ? "" : line.substring(space + 1);
            System.out.println("> " + name + " " + message);
            if (!EgretNativeAndroid.last().callFromGame(name, message)) {
                System.out.println("  no interface " + name);
            }
            settle();
            report(activity);
        }
        StandInServers.stop();
    }

    /** Lets the network answers land and the ads' timers run (3 s of the main looper's clock). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void report(MainActivity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("screen  " + intent.getComponent().getShortClassName()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast   " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("dialog  " + describe(shown.get(dialogs).getWindow().getDecorView()));
        }
        String now = describe(activity.findViewById(android.R.id.content));
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("on screen " + now);
        }
        List<String[]> calls = EgretNativeAndroid.last().getGameCalls();
        for (; gameCalls < calls.size(); gameCalls++) {
            System.out.println("game <- " + calls.get(gameCalls)[0] + "(" + calls.get(gameCalls)[1] + ")");
        }
        for (String host : HOSTS) {
            RecordedRequest request;
            while ((request = StandInServers.take(host, 0)) != null) {
                System.out.println("server  " + host + " " + request.getRequestLine());
            }
        }
    }

    /** Names what a view shows: the game, the app's overlays by the views they hold, the popups' message. */
    private static String describe(View view) {
        if (view == EgretNativeAndroid.last().getRootFrameLayout()) {
            return "game";
        }
        int[] ids = {R.id.splash_container, R.id.fl_big_gold_ad, R.id.fl_info_ad, R.id.fl_banner_content,
                R.id.lanjie_lay, R.id.tv_agree};
        String[] names = {"splash", "big-gold popup", "info popup", "red-packet banner", "exchange overlay",
                "first-start guide"};
        for (int i = 0; i < ids.length; i++) {
            if (view.getId() != android.R.id.content && view.findViewById(ids[i]) != null) {
                TextView message = view.findViewById(R.id.tv_message);
                return names[i] + (message == null ? "" : " \"" + message.getText() + "\"");
            }
        }
        if (view instanceof ViewGroup && view.getId() == android.R.id.content) {
            StringBuilder all = new StringBuilder("[");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(i == 0 ? "" : ", ").append(describe(((ViewGroup) view).getChildAt(i)));
            }
            return all.append(']').toString();
        }
        return view.getClass().getSimpleName();
    }
}
