/*
 * Checks the launch screen end to end against the shared stub server. The checks cover the privacy
 * consent dialog, the device login and the session it stores, and the offline and blocked-device
 * error dialogs with their retry. They also cover downloading, digest-checking and unzipping of H5
 * modules, and the choice of the next screen. Most tests seed SharedPrefs, start LaunchActivity
 * through launch() so that tearDown can destroy it, and then poll with TestServer.idleUntil while
 * the main looper is advanced. The screen is then awaited or its dialog read. The
 * "app_first_launch" pref records consent: tests that skip the dialog set it to true before
 * starting.
 */
package com.yz.jdd.module.launch.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.yz.jdd.module.help.WelcomActivity;
import com.yz.jdd.module.launch.model.H5Module;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.module.upgrade.DownLoadDialogActivity;
import com.yz.jdd.network.ApiClient;
import com.yz.jdd.network.request.Requset_DeviceLogin;
import com.yz.jdd.webview.download.H5DownFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.privacy.PrivacyDialog;
import app.util2.SharedPrefs;
import dialog.CommonDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.Launch;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Seeded as the "app_android_id" pref so that the device login sends it as "imei" and the stub
     * can match or block this device.
     */
    private static final String SEED_IMEI = "860000000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Every instance started through launch() is kept here so that closeAll can destroy it; the
     * activity built directly in the first test is not tracked.
     */
    private final List<ActivityController<LaunchActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Destroys the started screens first, so no pending work reacts to the module listing
        // being withdrawn.
        closeAll();
        // Withdraws the modules tests published on the stub, so each test starts from the server's
        // default module list.
        Launch.withdrawH5Modules(server);
    }

    private LaunchActivity launch() {
        // setup() takes the activity through create, start and resume, which is where the consent
        // dialog or the login begins.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        started.add(launch);
        return launch.get();
    }

    private void closeAll() {
        for (ActivityController<LaunchActivity> launch : started) {
            launch.destroy();
        }
        started.clear();
    }

    /** A later start (consent given): the launch screen runs until it opens the next screen, which it returns. */
    private Intent startUntilNextScreen() throws Exception {
        // Destroys earlier launch screens first, so the screen found below can only have been
        // started by the new instance; it is always started.get(0) afterwards.
        closeAll();
        SharedPrefs.putBoolean(app, "app_first_launch", true);
        launch();
        // Each poll advances the main looper clock by 100 ms so that delayed steps on the launch
        // screen run; peekNextStartedActivity leaves the intent queued, and getNextStartedActivity
        // below removes it.
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsThePrivacyConsentWithTwoLinksAndTwoButtons() {
        // No "app_first_launch" pref is set here, so the screen treats this as the first start and
        // shows the consent dialog.
        Robolectric.buildActivity(LaunchActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        CharSequence content = ((TextView) dialog.findViewById(R.id.content)).getText();
        // The TreeSet sorts the link texts, so the check does not depend on the order of the spans
        // in the text.
        Set<String> links = new TreeSet<>();
        for (ClickableSpan link : ((Spanned) content).getSpans(0, content.length(), ClickableSpan.class)) {
            links.add(content.subSequence(((Spanned) content).getSpanStart(link), ((Spanned) content).getSpanEnd(link)).toString());
        }
        assertEquals("[《用户协议》, 《隐私政策》]", links.toString());
        assertEquals("不同意", ((Button) dialog.findViewById(R.id.refuse)).getText().toString());
        assertEquals("同意", ((Button) dialog.findViewById(R.id.agree)).getText().toString());
    }

    @Test
    public void consentRefusedThenExit() throws Exception {
        LaunchActivity activity = launch();
        // Registers an activity with an https VIEW filter, so the package manager has a handler
        // for the web intents the policy links start.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        Set<String> opened = new TreeSet<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            // Each span click starts exactly one activity; popping it here keeps the next loop
            // pass from reading the same intent.
            opened.add(shadowOf(app).getNextStartedActivity().getDataString());
        }
        assertEquals("[https://docs.example/browser/privacy-policy.html, https://docs.example/browser/user-policy.html]", opened.toString());

        // The first refusal replaces the consent dialog with an AlertDialog; its agree button
        // brings the consent dialog back, and refusing again then exiting finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof AlertDialog && second.isShowing());
        assertTrue(((TextView) second.findViewById(R.id.tv_content)).getText().toString().contains("同意后，才能继续"));
        second.findViewById(R.id.btn_agree).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        // After the refusal the consent flag is still false, so the next start asks again.
        assertFalse(SharedPrefs.getBoolean2(app, "app_first_launch", false));
    }

    @Test
    public void consentAgreedLeadsToDeviceLoginWithTheStoredSession() throws Exception {
        SharedPrefs.putString(app, "app_android_id", SEED_IMEI);
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // No looper advance is needed here: the login answer arrives on its own and the main
        // screen is started from it.
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertTrue(SharedPrefs.getBoolean2(app, "app_first_launch", false));
        StubServer.Recorded login = server.last("app/device/login.do");
        assertEquals(SEED_IMEI, login.json().get("imei").getAsString());
        // The first login after consent sends firstTime "true"; the later start below sends
        // "false".
        assertEquals("true", login.json().get("firstTime").getAsString());
        // The request lists the installed H5 module versions; "vuepages" is reported at 1.0.0.
        assertEquals("1.0.0", login.json().getAsJsonObject("h5Module").get("vuepages").getAsString());
        String session = SharedPrefs.getString(app, "sessionId");
        // The session id stored from the login answer is 32 characters long, and it is the value
        // placed after "s=" in the URL below.
        assertEquals(32, session.length());
        assertEquals("guid-pos-0001", SharedPrefs.getString(app, "STRING_GUID"));
        assertEquals("好店·人民广场店", SharedPrefs.getString(app, "PREF_SHOPNAME"));
        assertEquals("1001", SharedPrefs.getString(app, "shopId"));
        assertTrue(SharedPrefs.getString(app, "pref_menuinfo").contains("语音播报"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("h5_web_url").startsWith("file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/?s=" + session + "&"));
        assertTrue(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "vuepages/index.html").isFile());

        // the second start skips the consent and logs the same device in again
        assertEquals(MainActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
        // The second start came from startUntilNextScreen, which sets the consent flag, so the
        // latest dialog is not a consent dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // The guid stored from the first login answer is sent back on the next login.
        assertEquals("guid-pos-0001", server.last("app/device/login.do").json().get("guid").getAsString());
        assertEquals("false", server.last("app/device/login.do").json().get("firstTime").getAsString());
    }

    @Test
    public void failedDeviceLoginShowsTheErrorDialogWhoseRetryLogsInAgain() throws Exception {
        SharedPrefs.putBoolean(app, "app_first_launch", true);
        SharedPrefs.putString(app, "app_android_id", SEED_IMEI);
        // The stub rejects this device until it is unblocked; the unblock is in finally so it
        // happens even if the dialog never appears, and it comes before the retry so that the
        // retry succeeds.
        Launch.blockDevice(server, SEED_IMEI, true);
        try {
            launch();
            TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        } finally {
            Launch.blockDevice(server, SEED_IMEI, false);
        }
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("该设备已停用，请联系管理员", ((TextView) error.findViewById(R.id.content)).getText().toString());
        // A failed login leaves the session pref as the empty string.
        assertEquals("", SharedPrefs.getString(app, "sessionId"));
        // The OK button of the error dialog runs the device login again; here it succeeds, opens
        // the main screen and closes the dialog.
        error.findViewById(R.id.btn_ok).performClick();
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(error.isShowing());
    }

    @Test
    public void offlineStartEndsTheNetworkCheckWithTheErrorDialogWhoseRetryLogsIn() throws Exception {
        SharedPrefs.putBoolean(app, "app_first_launch", true);
        SharedPrefs.putString(app, "app_android_id", SEED_IMEI);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the original NetworkInfo is
        // restored in finally.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            launch();
            Dialog checking = ShadowDialog.getLatestDialog();
            // While offline the screen first shows a ProgressDialog for the network check, which
            // is dismissed when the error dialog replaces it.
            assertTrue(checking instanceof ProgressDialog && checking.isShowing());
            // the check gives up after ten seconds offline
            TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 1500);
            assertFalse(checking.isShowing());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("网络连接失败，请检查网络后重试", ((TextView) error.findViewById(R.id.content)).getText().toString());
        error.findViewById(R.id.btn_ok).performClick();
        TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listedH5ModulesAreDownloadedVerifiedAndUnzipped() throws Exception {
        // The arguments are the module name, its version, an optional MD5 (null here), then pairs
        // of zip entry path and content; the js module gets two files, one of them in a subfolder.
        Launch.publishH5Module(server, "css", "1.0.1", null, "css/app.css", "body{color:red}");
        Launch.publishH5Module(server, "js", "1.1.0", null, "js/app.js", "var v = 110;", "js/lib/util.js", "1");
        Intent next = startUntilNextScreen();
        assertEquals(WelcomActivity.class.getName(), next.getComponent().getClassName());
        // Two more seconds of looper time with no second start shows that the next screen is
        // opened once only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("GET", server.last("h5/js-1.1.0.zip").method);
        assertEquals("var v = 110;", new String(Files.readAllBytes(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "js/app.js").toPath()), "UTF-8"));
        assertTrue(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "js/lib/util.js").isFile());
        String stored = SharedPrefs.getString(app, "h5Module");
        // The stored versions map also holds "lib" at 1.0.0, which this test did not publish, so
        // it comes from the default listing; the message argument prints the stored JSON when the
        // check fails.
        assertTrue(stored, stored.contains("\"css\":\"1.0.1\"") && stored.contains("\"js\":\"1.1.0\"") && stored.contains("\"lib\":\"1.0.0\""));

        // next start: a module whose MD5 differs from the listed one is not unzipped, nor its version stored
        Launch.publishH5Module(server, "images", "1.0.1", null, "images/logo.txt", "logo");
        // The lib module is listed with an MD5 that does not match its zip, so the zip is still
        // downloaded but is neither unzipped nor recorded.
        Launch.publishH5Module(server, "lib", "1.0.1", "0123456789abcdef0123456789abcdef", "lib/vendor.js", "vendor");
        SharedPrefs.putBoolean(app, "app_first_launch", true);
        closeAll();
        launch();
        // The images module is the marker: once its file is unzipped, the second launch has got
        // through the downloads.
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return new File(H5DownFileUtils._UPZIP_FOLDERPATH, "images/logo.txt").isFile();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The lib zip is on disk, but vendor.js was never unzipped and the stored versions equal
        // those from the first run.
        assertTrue(new File(H5DownFileUtils._ZIP_FOLDERPATH, "lib-1.0.1.zip").isFile());
        assertFalse(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "lib/vendor.js").exists());
        assertEquals(stored, SharedPrefs.getString(app, "h5Module"));
        // After the digest mismatch the launch screen does not go on to a next screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a file the server does not have fails to download
        String[] error = new String[1];
        H5DownFileUtils.downLoadFile(server.url() + "h5/none-1.0.0.zip", H5DownFileUtils._ZIP_FOLDERPATH + "none-1.0.0.zip",
                new H5DownFileUtils.OnDownloadListener() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(String message) {
                        error[0] = message;
                    }
                });
        TestServer.idleUntil(() -> error[0] != null);
        // A missing file on the server is reported through onError with the status in the form
        // "HTTP 404".
        assertEquals("HTTP 404", error[0]);
    }

    /** The H5 modules the device login lists, js fetched from base instead of the server. */
    private List<H5Module> listedWithJsFrom(String base) {
        // Runs the device login synchronously through the API client to get the current module
        // list. The list is converted to JSON, and the js URL prefix is swapped by text
        // replacement, so server.url()+"h5/js-1.2.0.zip" becomes base+"h5/js-1.2.0.zip". The JSON
        // is then parsed back into a new list.
        List<H5Module> modules = ApiClient.getApiObservable().deviceLogin(new Requset_DeviceLogin()).toBlocking().first().getResultObject().getH5Module();
        String json = new Gson().toJson(modules).replace(server.url() + "h5/js", base + "h5/js");
        return new Gson().fromJson(json, new TypeToken<List<H5Module>>() {
        }.getType());
    }

    private void idleUntilShown(BooleanSupplier shown) throws Exception {
        // Like startUntilNextScreen's loop: each poll moves the main looper on by 100 ms before
        // testing the condition.
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getAsBoolean();
        });
    }

    @Test
    public void h5ModulesAreUnzippedOnceAfterTheLastDownloadAndAFailedOneOffersRetry() throws Exception {
        assertEquals(WelcomActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
        // startUntilNextScreen called closeAll before launching, so index 0 is the instance it
        // built.
        LaunchActivity launch = started.get(0).get();
        Launch.publishH5Module(server, "css", "1.0.2", null, "css/new.css", "p{}");
        Launch.publishH5Module(server, "js", "1.2.0", null, "js/new.js", "var v = 120;");
        // js comes from a slower server, which answers once released
        byte[] js = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "h5/js-1.2.0.zip").build()).execute().body().bytes();
        // an earlier start, stopped before it unzipped, left the js zip behind
        new File(H5DownFileUtils._ZIP_FOLDERPATH).mkdirs();
        // The js zip is written to the download folder ahead of time with the same bytes the
        // server serves.
        Files.write(new File(H5DownFileUtils._ZIP_FOLDERPATH, "js-1.2.0.zip").toPath(), js);
        // The latch holds every request to the slow server inside the handler until countDown, so
        // the js download stays pending for as long as the test wants.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local; the port is read back for the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            // The exact length is sent so the client gets a fixed-length body, not a chunked one.
            exchange.sendResponseHeaders(200, js.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(js);
            }
        });
        slow.start();
        String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        // Calls the download step directly on the running screen with the redirected list,
        // skipping the login.
        launch.downLoadH5Model(listedWithJsFrom(slowUrl));
        ProgressBar progress = launch.findViewById(R.id.progressBar);
        // The wait also ends if a screen is started, so that an early start fails the null check
        // below instead of hanging the loop.
        idleUntilShown(() -> progress.getProgress() == 50 || shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While js is still held, two seconds of looper time start nothing: unzipping and the next
        // screen wait for the last download.
        assertNull(shadowOf(app).getNextStartedActivity());
        release.countDown();
        idleUntilShown(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Stopping the slow server makes every later request to slowUrl fail, which is what the
        // next part relies on.
        slow.stop(0);
        assertEquals(WelcomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("var v = 120;", new String(Files.readAllBytes(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "js/new.js").toPath()), "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next screen was opened once only, even after more looper time.
        assertNull(shadowOf(app).getNextStartedActivity());

        // js cannot be fetched at all: the error dialog, whose retry logs the device in again and goes on
        launch.downLoadH5Model(listedWithJsFrom(slowUrl));
        // With the slow server stopped, the js download fails and the error dialog appears.
        idleUntilShown(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("资源包下载失败，请重试", ((TextView) error.findViewById(R.id.content)).getText().toString());
        // The retry logs the device in again and uses the server's own list, whose js URL still
        // works, so the flow reaches the welcome screen.
        error.findViewById(R.id.btn_ok).performClick();
        idleUntilShown(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WelcomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRoutingBranchOpensTheRightScreen() throws Exception {
        // a device the server does not know: no auto login; a new app version shows the welcome pages
        assertEquals(WelcomActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
        // No consent dialog was shown on any of these starts, because startUntilNextScreen always
        // sets the consent flag.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof PrivacyDialog);
        }
        // the version was seen before: the login screen
        SharedPrefs.putInt(app, "INT_APP_VERSION", 1);
        assertEquals(LoginActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
        assertEquals("false", server.last("app/device/login.do").json().get("firstTime").getAsString());
        // the server has a newer app than the one installed: the update dialog
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        // The update screen is only reached with storage permission; on the emulated SDK that
        // permission is READ_MEDIA_IMAGES.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent update = startUntilNextScreen();
        assertEquals(DownLoadDialogActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(server.url() + "download/smartshop-1.0.0.apk", update.getStringExtra("url"));
        // The device is unknown to the server, so the update screen is told not to log in on its
        // own.
        assertEquals("false", update.getStringExtra("autoLogin"));
        // below Android 13 the storage permission it needs is READ_EXTERNAL_STORAGE
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // SDK_INT is overwritten by reflection and must be restored in finally, or later tests
        // would run as API 32.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertEquals(DownLoadDialogActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // "later" was chosen less than a day ago and the update is not forced: the login screen
        SharedPrefs.putLong(app, "LONG_TIMESTAP", System.currentTimeMillis() - 60000);
        assertEquals(LoginActivity.class.getName(), startUntilNextScreen().getComponent().getClassName());
    }
}
