/*
 * Tests the JavaScript bridge of the H5 web containers. Pages are opened through Router as the
 * app's screens do, and bridge commands are sent with H5Page: call() sends one and returns an id,
 * answer() reads that call's reply later, ask() sends and returns the JSON reply at once, and
 * lastLoaded() gives the last URL loaded into the WebView. Requests that reach the network go to
 * the shared StubServer, whose last() recording shows method, headers, query and body. The tests
 * cover title bar, back and window handling, WebView file settings, broadcasts, tel links, session
 * and login commands, scanning, device intents, and the reset and hot update commands that wipe
 * data and kill the process.
 */
package com.yz.jdd.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.JsonObject;
import com.yz.jdd.module.help.HelpActivity;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.scan.view.ScanActivity;
import com.yz.jdd.module.upgrade.DownLoadDialogActivity;
import com.yz.jdd.webview.download.H5DownFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.H5Page;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5BridgeActivityTest {

    private StubServer server;
    private Application app;
    /**
     * Holds the controller of the page that open() built last, so a test can pause and resume it
     * and containers() can reuse its activity.
     */
    private ActivityController<H5BridgeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /** JSON written with ' for ". */
    private static String q(String json) {
        // For example, {'a':'b'} becomes {"a":"b"}. An escaped \' inside a string value becomes
        // \", so a JSON string nested in the data field stays valid.
        return json.replace('\'', '"');
    }

    /** Opens a local page through the Router, as the app's screens do. */
    private H5BridgeActivity open(String path) {
        // A plain Activity acts as the caller, so the Intent that Router builds can be taken with
        // getNextStartedActivity and replayed into H5BridgeActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Router.startWebView(caller, path);
        controller = Robolectric.buildActivity(H5BridgeActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** The page logs the seed account in through sendHttpRequest; returns the whole answer. */
    private JsonObject pageLogin(H5BridgeActivity page, String password) throws Exception {
        // The data field is itself a JSON string, so account and password are escaped inside it.
        // The reply wraps the server's answer under resultObject, and that answer has its own
        // resultObject with the user fields.
        return H5Page.ask(page, "sendHttpRequest", q("{'type':'post','url':'app/user/login.do','header':{'X-Page':'login'},"
                + "'data':'{\\'account\\':\\'wangxm\\',\\'password\\':\\'" + password + "\\'}'}")).getAsJsonObject();
    }

    @Test
    public void pageChromeBackAndResumeEventsAndWindows() throws Exception {
        H5BridgeActivity page = open("vuepages/index.html#/orders");
        // Router is expected to turn the relative path into a file URL under
        // H5DownFileUtils._UPZIP_FOLDERPATH and add an s query parameter after the hash route.
        assertTrue(page.getIntent().getStringExtra("h5_web_url").startsWith("file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/orders?s="));

        H5Page.call(page, "setTitle", q("{'title':'订单','background':'#ffffff','color':'#333333','showClose':true}"));
        H5Page.call(page, "setOptionMenu", q("{'title':'筛选','color':'#3a9afe'}"));
        H5Page.call(page, "showOptionMenu", null);
        H5Page.call(page, "hideSplash", null);
        // The title bar must show what setTitle and setOptionMenu sent, with the close button and
        // the right menu visible and the loading layout hidden by hideSplash.
        assertEquals("订单", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_web).getVisibility());
        assertEquals("筛选", ((TextView) page.findViewById(R.id.right)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.right).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_layout).getVisibility());
        H5Page.call(page, "hideOptionMenu", null);
        assertEquals(View.GONE, page.findViewById(R.id.right).getVisibility());

        // checkApi answers code 0 for a command the bridge knows and code -1 with a message for
        // one it does not know.
        JsonObject known = H5Page.ask(page, "checkApi", q("{'apiName':'scan'}")).getAsJsonObject();
        JsonObject unknown = H5Page.ask(page, "checkApi", q("{'apiName':'fly'}")).getAsJsonObject();
        assertEquals("0", known.get("code").getAsString());
        assertEquals("-1", unknown.get("code").getAsString());
        assertEquals("接口不存在", unknown.get("msg").getAsString());

        // The page takes over the back key; the screen tells it of each return.
        H5Page.call(page, "setBackOption", q("{'control':true}"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With control true, the back key is not handled natively: the page gets the BACK_EVENT
        // trigger script and the activity stays open.
        assertEquals("javascript:AppUtil.trigger(AppUtil.EVENTS.BACK_EVENT);", H5Page.lastLoaded(page));
        assertFalse(page.isFinishing());
        // A pause and resume round trip makes the container load the RESUME_EVENT trigger into the
        // page.
        controller.pause().resume();
        assertEquals("javascript:AppUtil.trigger(AppUtil.EVENTS.RESUME_EVENT);", H5Page.lastLoaded(page));

        // Target local with a title param opens the detail path in a second container,
        // H5BridgeOtherActivity, whose top bar shows that title. popWindow then finishes only that
        // window.
        H5Page.call(page, "pushWindow", q("{'url':'vuepages/index.html#/detail','target':'local',"
                + "'param':{'title':{'title':'详情','background':'#ffffff','color':'#333333'}}}"));
        Intent pushed = shadowOf(page).getNextStartedActivity();
        assertEquals(H5BridgeOtherActivity.class.getName(), pushed.getComponent().getClassName());
        assertTrue(pushed.getStringExtra("h5_web_url").startsWith("file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/detail?s="));
        H5BridgeOtherActivity window = Robolectric.buildActivity(H5BridgeOtherActivity.class, pushed).setup().get();
        assertEquals("详情", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.top_bar).getVisibility());
        H5Page.call(window, "popWindow", null);
        assertTrue(window.isFinishing());

        // Once the page gives up back control, the same key press finishes the activity.
        H5Page.call(page, "setBackOption", q("{'control':false}"));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherWindowClosesWhenThePageReachesItsBackUrl() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is the back URL; the window must finish only when a load goes to that
        // URL, not to another path on the same host.
        Router.startNewWebView(caller, "vuepages/index.html#/pay", "https://back.example/done", "支付", false);
        H5BridgeOtherActivity window = Robolectric.buildActivity(H5BridgeOtherActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.webkit.WebView webView = window.findViewById(R.id.webview);

        // shouldOverrideUrlLoading is called straight on the WebViewClient the container set, so
        // no real page load is needed.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://back.example/other");
        assertFalse(window.isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://back.example/done");
        assertTrue(window.isFinishing());
    }

    /** The same start in each of the three web containers. */
    private Activity[] containers() {
        // All three containers start from the Intent Router built; the copies change only the
        // target class, so every container gets the same extras.
        Intent start = open("vuepages/index.html#/orders").getIntent();
        return new Activity[]{controller.get(),
                Robolectric.buildActivity(H5BridgeFragment.class, new Intent(start).setClass(app, H5BridgeFragment.class)).setup().get(),
                Robolectric.buildActivity(H5BridgeOtherActivity.class, new Intent(start).setClass(app, H5BridgeOtherActivity.class)).setup().get()};
    }

    @Test
    public void pagesLoadFromTheirFilesButTheirScriptsReadNoOtherFileOrOrigin() {
        for (Activity page : containers()) {
            // File access stays on so local pages can load. Access from file URLs to other files
            // or to any origin stays off, and this is checked in each of the three containers.
            android.webkit.WebSettings settings = ((android.webkit.WebView) page.findViewById(R.id.webview)).getSettings();
            String name = page.getClass().getSimpleName();
            assertTrue(name, settings.getAllowFileAccess());
            assertFalse(name, settings.getAllowFileAccessFromFileURLs());
            assertFalse(name, settings.getAllowUniversalAccessFromFileURLs());
        }
    }

    @Test
    public void theLoadUrlEventReloadsThePageAndANewOrderTellsIt() {
        for (Activity page : containers()) {
            String name = page.getClass().getSimpleName();
            // The updateH5Page broadcast carries its event name. Idling the main looper delivers
            // it before lastLoaded is read; a voice broadcast event must trigger NEW_ORDER_EVENT
            // in each container.
            app.sendBroadcast(new Intent("updateH5Page").putExtra("event", "event_voice_broadcat"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(name, "javascript:AppUtil.trigger(AppUtil.EVENTS.NEW_ORDER_EVENT);", H5Page.lastLoaded(page));
            app.sendBroadcast(new Intent("updateH5Page").putExtra("event", "event_event_load_url"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // event_event_load_url must reload the start URL that the container got in its
            // h5_web_url extra.
            assertEquals(name, page.getIntent().getStringExtra("h5_web_url"), H5Page.lastLoaded(page));
        }
    }

    @Test
    public void telLinksOpenTheDialerAndAreNotLoaded() {
        // Only the first two containers, H5BridgeActivity and H5BridgeFragment, are checked for
        // tel links.
        for (Activity page : Arrays.copyOf(containers(), 2)) {
            android.webkit.WebView webView = page.findViewById(R.id.webview);
            // True means the WebView does not load the tel link itself; instead an activity is
            // started with the same link as its data.
            assertTrue(page.getClass().getSimpleName(), shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4001234567"));
            assertEquals("tel:4001234567", shadowOf(page).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void sessionUserInfoLoginLogoutAndExit() throws Exception {
        // Logs in through a page to get a real session id from the server, then stores it as the
        // app's session for the pages that follow.
        String session = pageLogin(open("vuepages/index.html#/login"), "abc12345")
                .getAsJsonObject("resultObject").getAsJsonObject("resultObject").get("sessionId").getAsString();
        SharedPrefs.putString(app, "sessionId", session);
        H5BridgeActivity page = open("vuepages/index.html#/mine");

        // getUserInfo must answer with the stored session under resultObject.
        JsonObject user = H5Page.ask(page, "getUserInfo", null).getAsJsonObject();
        assertEquals(session, user.getAsJsonObject("resultObject").get("sessionId").getAsString());

        // A logout without the page's request address fails and stays.
        JsonObject failed = H5Page.ask(page, "logout", null).getAsJsonObject();
        assertEquals("-1", failed.get("code").getAsString());
        // No next started activity means the failed logout left the page where it was.
        assertNull(shadowOf(page).getNextStartedActivity());

        // With a url given, the logout request goes to the server with the stored session in its
        // sessionId header, and string_movekoubei is reset to 0.
        JsonObject out = H5Page.ask(page, "logout", q("{'url':'app/user/logout.do'}")).getAsJsonObject();
        assertEquals("0", out.get("code").getAsString());
        assertEquals(session, server.last("app/user/logout.do").header("sessionId"));
        assertEquals("0", SharedPrefs.getString(app, "string_movekoubei"));
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("logout"));
        // CLEAR_TOP is tested with a bit mask because other flags may be set on the login intent
        // as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());

        // A new page is opened for each later case, because logout, login and exitApp each end or
        // leave the page they run in.
        H5BridgeActivity other = open("vuepages/index.html#/mine");
        // login with no arguments must open LoginActivity with logout set to 1 and finish the
        // page, as logout does.
        H5Page.call(other, "login", null);
        assertEquals("1", shadowOf(other).getNextStartedActivity().getStringExtra("logout"));
        assertTrue(other.isFinishing());

        H5BridgeActivity last = open("vuepages/index.html#/mine");
        H5Page.call(last, "exitApp", null);
        // exitApp must send the user to the home screen through a CATEGORY_HOME intent.
        assertTrue(shadowOf(last).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sendHttpRequestPostsAndGetsWithThePagesHeadersAndData() throws Exception {
        H5BridgeActivity page = open("vuepages/index.html#/login");

        JsonObject answer = pageLogin(page, "abc12345");
        StubServer.Recorded post = server.last("app/user/login.do");
        assertEquals("POST", post.method);
        assertEquals("login", post.header("X-Page"));
        assertEquals("abc12345", post.json().get("password").getAsString());
        assertEquals("sendHttpRequest", answer.get("cmd").getAsString());
        assertEquals("王小明", answer.getAsJsonObject("resultObject").getAsJsonObject("resultObject").get("userName").getAsString());

        // A wrong password still gets an answer: the refusal lies inside resultObject, with
        // success false and the server's message.
        JsonObject refused = pageLogin(page, "wrong").getAsJsonObject("resultObject");
        assertEquals("用户名或密码错误", refused.get("msg").getAsString());
        assertFalse(refused.get("success").getAsBoolean());

        // A GET sends the data as its query; the stand-in's login reads a body only, so it refuses it.
        JsonObject got = H5Page.ask(page, "sendHttpRequest", q("{'type':'get','url':'app/user/login.do','header':{'X-Page':'q'},"
                + "'data':'{\\'account\\':\\'wangxm\\'}'}")).getAsJsonObject();
        StubServer.Recorded get = server.last("app/user/login.do");
        assertEquals("GET", get.method);
        // The data object is turned into key=value query pairs; for example, an account of wangxm
        // gives account=wangxm.
        assertEquals("account=wangxm", get.query);
        assertEquals("q", get.header("X-Page"));
        assertEquals("用户名或密码错误", got.getAsJsonObject("resultObject").get("msg").getAsString());

        // A page that sends an empty or null header sends the request without headers of its own.
        for (String header : new String[]{"''", "null"}) {
            JsonObject plain = H5Page.ask(page, "sendHttpRequest", q("{'type':'post','url':'app/user/login.do','header':" + header + ","
                    + "'data':'{\\'account\\':\\'wangxm\\',\\'password\\':\\'abc12345\\'}'}")).getAsJsonObject();
            // The header case is used as the assert message, so a failure names which case broke.
            assertEquals(header, "0", plain.get("code").getAsString());
            // Also checks that the X-Page header of earlier requests is not carried over.
            assertNull(server.last("app/user/login.do").header("X-Page"));
        }
    }

    @Test
    public void scanAnswersTheCodeOrCancelOrError() throws Exception {
        // Camera permission is granted before the page opens, so scan can start ScanActivity with
        // no permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        H5BridgeActivity page = open("vuepages/index.html#/verify");

        // The returned id lets H5Page.answer read this call's reply once the scan result has been
        // delivered.
        String call = H5Page.call(page, "scan", q("{'title':'扫码核销','text':'对准券码'}"));
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("H5BridgeActivity", scan.getStringExtra("from"));
        // Request code 5 marks the scan result when it comes back through receiveResult.
        assertEquals(5, shadowOf(page).getNextStartedActivityForResult().requestCode);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // Pressing the scanner's back button sets its result intent; passing that intent back must
        // answer the pending call with code 10.
        scanner.findViewById(R.id.top_back).performClick();
        shadowOf(page).receiveResult(scan, 5, shadowOf(scanner).getResultIntent());
        assertEquals("10", H5Page.answer(page, call).getAsJsonObject().get("code").getAsString());

        call = H5Page.call(page, "scan", q("{'title':'扫码'}"));
        // A non-empty code answers 0 with the scanned code as resultObject; the empty code below
        // answers 11 instead.
        shadowOf(page).receiveResult(scan, 5, new Intent().putExtra("code", "6210001234"));
        JsonObject code = H5Page.answer(page, call).getAsJsonObject();
        assertEquals("0", code.get("code").getAsString());
        assertEquals("6210001234", code.get("resultObject").getAsString());

        call = H5Page.call(page, "scan", q("{'title':'扫码'}"));
        shadowOf(page).receiveResult(scan, 5, new Intent().putExtra("code", ""));
        assertEquals("11", H5Page.answer(page, call).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void dialOpenAppVersionUpgradeHelpAndNativePages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        H5BridgeActivity page = open("vuepages/index.html#/about");

        assertEquals("0", H5Page.ask(page, "dial", q("{'mobile':'4001234567'}")).getAsJsonObject().get("code").getAsString());
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        assertEquals("0", H5Page.ask(page, "openApp", q("{'url':'alipays://platformapi/startapp'}")).getAsJsonObject().get("code").getAsString());
        assertEquals("alipays://platformapi/startapp", shadowOf(page).getNextStartedActivity().getDataString());

        assertEquals("1.0.0", H5Page.ask(page, "getAppVersion", null).getAsJsonObject().get("resultObject").getAsString());

        // upgradeApp must start DownLoadDialogActivity with the download address, autoLogin set to
        // H5Bridge and the version as a serializable AppVersion extra.
        H5Page.call(page, "upgradeApp", q("{'appVersion':{'version':'1.1.0','address':'" + server.url() + "download/smartshop-1.1.0.apk'}}"));
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        assertEquals(DownLoadDialogActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(server.url() + "download/smartshop-1.1.0.apk", upgrade.getStringExtra("url"));
        assertEquals("H5Bridge", upgrade.getStringExtra("autoLogin"));
        assertEquals("1.1.0", ((AppVersion) upgrade.getSerializableExtra("appVersion")).getVersion());

        // openDetectVoiceRight must open HelpActivity.
        H5Page.call(page, "openDetectVoiceRight", null);
        assertEquals(HelpActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        H5Page.call(page, "updateNativePage", q("{'page':'orderPage'}"));
        // The app's latest broadcast is taken as the one that updateNativePage sent, and it must
        // carry the page name.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("updateNativePage", update.getAction());
        assertEquals("orderPage", update.getStringExtra("page"));
    }

    @Test
    public void setServerUrlClearsTheDataStoresTheUrlAndRestarts() throws Exception {
        H5BridgeActivity page = open("vuepages/index.html#/dev");
        // Seeds a GUID and an old H5 file, so that the wipe by setServerUrl can be seen.
        SharedPrefs.putString(app, "STRING_GUID", "guid-pos-0001");
        File h5 = new File(app.getFilesDir(), "H5/vuepages/index.html");
        h5.getParentFile().mkdirs();
        Files.write(h5.toPath(), "old".getBytes());

        H5Page.call(page, "setServerUrl", q("{'url':'https://test.example/'}"));

        assertEquals("https://test.example/", SharedPrefs.getString(app, "server_url"));
        assertEquals("", SharedPrefs.getString(app, "STRING_GUID"));
        assertFalse(h5.exists());
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM, so the
        // restart can be checked and the test still goes on.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        for (String reset : new String[]{"removeH5Source", "resetAll"}) {
            // Clears the kill record of the case before, so each reset command has to kill the
            // process again.
            ShadowProcess.clearKilledProcesses();
            TestServer.get();
            // Writes the old H5 file again, since the case before deleted it.
            Files.createDirectories(h5.getParentFile().toPath());
            Files.write(h5.toPath(), "old".getBytes());
            H5Page.call(open("vuepages/index.html#/dev"), reset, null);
            assertFalse(reset, h5.exists());
            // Both reset commands must clear server_url as well as the H5 files.
            assertEquals(reset, "", SharedPrefs.getString(app, "server_url"));
            assertTrue(reset, ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void downLoadH5SourceUnzipsTheServersPackageAndRestarts() throws Exception {
        H5BridgeActivity page = open("vuepages/index.html#/dev");

        // The zip URL points at the StubServer. The wait ends on the process kill, which the
        // command sends once the package is downloaded and unzipped.
        H5Page.call(page, "downLoadH5Source", q("{'url':'" + server.url() + "h5/vuepages.zip'}"));
        TestServer.idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The unzipped page must contain the package's marker text, which shows that the
        // downloaded files are now in the unzip folder.
        String html = new String(Files.readAllBytes(new File(H5DownFileUtils._UPZIP_FOLDERPATH, "vuepages/index.html").toPath()), "UTF-8");
        assertTrue(html.contains("H5 hot update"));
        assertEquals("GET", server.last("h5/vuepages.zip").method);
    }
}
