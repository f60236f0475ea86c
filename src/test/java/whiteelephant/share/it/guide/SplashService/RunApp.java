/*
 * Runs the app once from start to finish and prints what it does. startServer points the app at
 * the settings server through the settings.server system property. run then starts the launcher
 * activity, pumps the looper until it opens another screen, prints AdUnits by reflection, taps
 * each visible row, and launches a second time. The logsShown and toastsShown counters are shared
 * by every step, so printNews prints each log and toast only once, whichever step calls it.
 */
package whiteelephant.share.it.guide.SplashService;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import settings.SettingsServer;
import whiteelephant.share.it.guide.R;

/**
 * The start, not a test: runs the app in its host, Robolectric, as a user starts it from the
 * launcher, against the stand-in settings server, and prints what each screen shows.
 * mvn -q test -Dtest=RunApp [-Dport=8080] [-Ddata=stubs/server/data] [-DnoServer]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Only logs with these tags are printed. On the second launch, any of them other than "TAG"
     * counts as a sign that a registration was sent.
     */
    private static final List<String> APP_LOG_TAGS = Arrays.asList("Token", "Error", "TAG");

    private static SettingsServer server;
    private int logsShown;
    private int toastsShown;

    @BeforeClass
    public static void startServer() throws Exception {
        // Integer.getInteger reads the -Dport system property and falls back to DEFAULT_PORT when
        // it is absent or not a number.
        int port = Integer.getInteger("port", SettingsServer.DEFAULT_PORT);
        if (System.getProperty("noServer") == null) {
            server = new SettingsServer(port, Paths.get(System.getProperty("data", "stubs/server/data")));
            System.out.println("Settings server stand-in at " + server.url());
        } else {
            System.out.println("No settings server started");
        }
        // The property is set even with -DnoServer, so the app is pointed at that port whatever is
        // listening there. MyApplication.onCreate reads it when the app starts.
        System.setProperty("settings.server", "http://localhost:" + port + "/");
    }

    @Test
    public void run() throws Exception {
        // The first screen is whatever activity the manifest marks as launcher, found the same way
        // the launcher finds it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent next = runUntilNextScreen(start(launcher));
        System.out.println("Settings in AdUnits:");
        // getFields lists the public fields, and get(null) works because every AdUnits field is
        // static.
        for (Field field : AdUnits.class.getFields()) {
            System.out.println("  " + field.getName() + " = " + field.get(null));
        }
        // A null here means 600 rounds, or 60 s of looper clock, passed without the splash
        // starting any activity.
        if (next == null) {
            System.out.println("No next screen opened: the app stays on the splash");
            return;
        }
        Activity screen = start(next);
        RecyclerView list = screen.findViewById(R.id.rvApps);
        // getChildCount counts only rows that are laid out, so rows below the screen are not
        // tapped. The null check covers a next screen without rvApps.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.performClick();
            // The intent is read right after each click, so it belongs to this row's tap.
            Intent tapped = shadowOf(screen).getNextStartedActivity();
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.tvAppName)).getText()
                    + ", background " + background(row) + "; a tap starts " + tapped.getAction()
                    + " " + tapped.getDataString());
        }
        printNews();

        System.out.println("Second launch of the same install:");
        // This is the number of app logs printed before the second launch, so the subList below
        // covers only logs from that launch.
        int logsBefore = logsShown;
        runUntilNextScreen(start(launcher));
        // This relies on printNews, called inside runUntilNextScreen, having moved logsShown past
        // the second launch's logs.
        boolean registered = appLogs().subList(logsBefore, logsShown).stream()
                .anyMatch(log -> !log.tag.equals("TAG"));
        System.out.println(registered ? "A registration was sent" : "No registration was sent");
        // server is null when -DnoServer was given.
        if (server != null) {
            server.stop();
        }
    }

    private Activity start(Intent intent) throws Exception {
        // Instantiates whatever class the intent's component names, so the same helper starts both
        // the launcher screen and the screen the splash asked for. setup runs create, start and
        // resume before returning.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        System.out.println("Screen opens: " + activity.getClass().getSimpleName());
        printNews();
        return activity;
    }

    /** Runs the looper and the clock as a device would, until the activity starts another, 60 s at most. */
    private Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        Intent next = null;
        // Each round moves the looper clock by 100 ms, so 600 rounds cap the wait at 60 s. The 20
        // ms real sleep gives network threads time to reply between rounds.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            printNews();
            // getNextStartedActivity removes the intent it returns, so each started screen is seen
            // once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static List<ShadowLog.LogItem> appLogs() {
        return ShadowLog.getLogs().stream().filter(log -> APP_LOG_TAGS.contains(log.tag))
                .collect(Collectors.toList());
    }

    private void printNews() {
        List<ShadowLog.LogItem> logs = appLogs();
        // logsShown indexes the filtered list, so each matching log is printed once across all
        // calls.
        for (; logsShown < logs.size(); logsShown++) {
            System.out.println("  log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
        }
        // Only the latest toast's text is printed. If several toasts appear between two calls,
        // only the last one is shown, while the counter still counts them all.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Finds which of the five ad_exit_back drawables the row shows by comparing constant states,
     * and returns its entry name, such as "ad_exit_back3", or "other" when none matches.
     */
    private static String background(View row) {
        for (int id : new int[] {R.drawable.ad_exit_back1, R.drawable.ad_exit_back2,
                R.drawable.ad_exit_back3, R.drawable.ad_exit_back4, R.drawable.ad_exit_back5}) {
            if (row.getContext().getDrawable(id).getConstantState() == row.getBackground().getConstantState()) {
                return row.getResources().getResourceEntryName(id);
            }
        }
        return "other";
    }
}
