/*
 * Robolectric tests of SplashActivity against a SettingsServer that runs on a free port with a
 * temporary data folder. Each test writes or deletes the package's JSON file to choose the
 * server's reply, launches through the launcher intent, and drives the main looper. waitFor runs
 * tasks that are already due without moving the clock, while idleFor moves it. Network replies are
 * awaited with waitFor, and the timing of LetsGoActivity's start is checked with exact idleFor
 * steps.
 */
package whiteelephant.share.it.guide.SplashService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;


import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import settings.SettingsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String PACKAGE = "whiteelephant.share.it.guide";
    /**
     * The placeholders are the flag (%b), admob_int (%s) and acc_name (%s). back_app_list is
     * itself a string holding JSON text, so AdUnits.backAppList receives "[]".
     */
    private static final String SETTINGS = "{\"flag\":%b,\"admob_app_id\":\"app\",\"admob_banner\":\"banner\","
            + "\"admob_int\":\"%s\",\"admob_native\":\"native\",\"fb_native_banner\":\"fb-banner\","
            + "\"fb_int\":\"fb-int\",\"fb_native\":\"fb-native\",\"acc_name\":\"%s\",\"acc_link\":\"link\","
            + "\"acc_policy\":\"policy\",\"back_app_list\":\"[]\",\"check_updates\":\"1\"}";

    private static Path data;
    private static SettingsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("settings");
        // Port 0 lets the system choose a free port, which url() then reports. The property is set
        // before MyApplication.onCreate reads it.
        server = new SettingsServer(0, data);
        System.setProperty("settings.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearServer() throws Exception {
        // Each test starts with no recorded requests and no settings file, so the server answers
        // {"myappsdata":[]}. accountName is reset so that a waitFor on it cannot pass on an
        // earlier test's value.
        server.requests.clear();
        Files.deleteIfExists(data.resolve(PACKAGE + ".json"));
        AdUnits.accountName = "";
    }

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // Confirms that the manifest's launcher activity is SplashActivity before building it with
        // that same intent.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** Runs the main looper, without moving the clock, until done or 10 s have passed. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give about 10 s of real time. idle() runs only tasks that are
        // already due, so delayed posts wait for a later idleFor.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent nextScreen(SplashActivity splash) {
        // peek leaves the intent in place, so a later assertion can read it again.
        return shadowOf(splash).peekNextStartedActivity();
    }

    private static void assertLetsGoOpened(SplashActivity splash) {
        assertEquals(LetsGoActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void serve(String settings) throws Exception {
        Files.writeString(data.resolve(PACKAGE + ".json"), settings);
    }

    @Test
    public void launcherOpensSplashFullScreenAndBackKeyIsIgnored() {
        SplashActivity splash = launch();
        assertTrue(splash.getApplication() instanceof MyApplication);
        assertSame(splash.getApplication(), MyApplication.getInstance());
        int flags = splash.getWindow().getAttributes().flags;
        // Masking with FLAG_FULLSCREEN tests that bit alone, whatever other window flags are set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The activity must not start finishing after Back.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstLaunchRegistersOnceAndStoresVersionCode() throws Exception {
        String registration = "GET /first_launch/" + PACKAGE;
        launch();
        waitFor(() -> server.requests.contains(registration));
        waitFor(() -> ShadowLog.getLogsForTag("Token").stream()
                .anyMatch(log -> log.msg.contains("First launch of " + PACKAGE)));
        // After the first registration, "MyPrefsFile" must hold version_code 3; -1 would mean the
        // key was never written.
        assertEquals(3, RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefsFile", 0).getInt("version_code", -1));

        launch();
        // Two settings POSTs mark the point where the second launch, which shares the same
        // preferences, has made its startup requests. By then the first_launch GET must still have
        // been sent only once.
        waitFor(() -> Collections.frequency(server.requests, "POST /api/myappsdata") == 2);
        assertEquals(1, Collections.frequency(server.requests, registration));
    }

    @Test
    public void settingsFillAdUnitsThenInterstitialThenLetsGo() throws Exception {
        // With two entries in myappsdata, AdUnits must end up with the second entry's values:
        // accountName "Last", flag true and its interstitial id.
        serve("{\"myappsdata\":[" + String.format(SETTINGS, false, "first-ad", "First")
                + "," + String.format(SETTINGS, true, "ca-app-pub-1/2", "Last") + "]}");
        SplashActivity splash = launch();
        waitFor(() -> AdUnits.accountName.equals("Last"));
        assertTrue(AdUnits.flag);
        assertEquals("ca-app-pub-1/2", AdUnits.admobInterstitial);
        assertEquals("[]", AdUnits.backAppList);

        // 1.9 s of clock opens no screen and 0.1 s more opens LetsGo, so LetsGo opens 2 s after
        // the looper work above, and the "onAdLoaded" log shows that the interstitial loaded.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextScreen(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("onAdLoaded")));
        assertLetsGoOpened(splash);
    }

    @Test
    public void emptyInterstitialIdFailsToLoadAndStillOpensLetsGo() throws Exception {
        // An empty admob_int makes this test's InterstitialAd report a failed load, and LetsGo
        // must still open within 2 s.
        serve("{\"myappsdata\":[" + String.format(SETTINGS, false, "", "Empty") + "]}");
        SplashActivity splash = launch();
        waitFor(() -> AdUnits.accountName.equals("Empty"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().noneMatch(log -> log.msg.equals("onAdLoaded")));
        assertLetsGoOpened(splash);
    }

    @Test
    public void serverDownShowsErrorThenLetsGoAfterThreeSeconds() throws Exception {
        // The port is free while the socket is open and closed when the try ends, so nothing
        // listens on it. baseUrl is set after onCreate has read the property, and the next test's
        // onCreate resets it.
        try (ServerSocket closed = new ServerSocket(0)) {
            MyApplication.baseUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        SplashActivity splash = launch();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error toast must carry the connection error's text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        // 2.9 s then 0.1 s show that the fallback to LetsGo comes exactly 3 s after the error. The
        // empty "TAG" log shows that no ad load was tried.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextScreen(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertLetsGoOpened(splash);
        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());
    }

    @Test
    public void replyThatIsNotJsonOpensLetsGoAfterThreeSecondsWithoutAd() throws Exception {
        serve("<html>Service unavailable</html>");
        SplashActivity splash = launch();
        waitFor(() -> server.requests.contains("POST /api/myappsdata"));
        // waitFor only saw the request reach the server, so about 1 s more of looper rounds lets
        // the reply arrive and be handled before the clock is moved.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextScreen(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertLetsGoOpened(splash);
        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());
        // Unlike the server-down case, a reply that does not parse shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
