/*
 * Checks the app-update dialog under Robolectric. DownLoadDialogActivity is opened with a version
 * taken from the stub server's device-login answer, then its buttons, the NewAPKDownLoaderService
 * it starts, the notification and the install intent are checked. download() clicks the main
 * button and runs the recorded service by hand, since Robolectric does not run started services
 * itself; tests then idle until the dialog and the notification reach their final state. Failures
 * come from a port that was just closed, a path the stub server lacks, and a local JDK HttpServer
 * that sends no length. Permission grants and SDK_INT are set per test to steer the permission
 * branch.
 */
package com.yz.jdd.module.upgrade;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.launch.view.LaunchActivity;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.network.ApiClient;
import com.yz.jdd.network.request.Requset_DeviceLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadDialogActivityTest {

    private StubServer server;
    private Application app;
    /**
     * Replaced by every open(), so text(), shown() and download() always act on the latest dialog.
     */
    private DownLoadDialogActivity dialog;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // With this permission granted and storage mounted, the dialog shows the update at once
        // and the download has somewhere to write. Tests that want the permission request deny it
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The new version as the device login lists it to an app of an older version. */
    private AppVersion newVersion(String forceUpdate) {
        Requset_DeviceLogin request = new Requset_DeviceLogin();
        // Reporting version 0.9.0 makes the login answer list the newer version.
        request.setAppVersion("0.9.0");
        // toBlocking().first() waits for the login answer on the test thread.
        AppVersion version = ApiClient.getApiObservable().deviceLogin(request).toBlocking().first().getResultObject().getAppVersion();
        // forceUpdate is overwritten, so each test decides whether "later" is offered.
        version.setForceUpdate(forceUpdate);
        return version;
    }

    private void open(AppVersion version, String url, String autoLogin) {
        Intent intent = new Intent(app, DownLoadDialogActivity.class);
        intent.putExtra("url", url);
        // autoLogin is a string; this file passes "true", "false" and "H5Bridge".
        intent.putExtra("autoLogin", autoLogin);
        intent.putExtra("appVersion", version);
        dialog = Robolectric.buildActivity(DownLoadDialogActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return dialog.findViewById(id).isShown();
    }

    private Notification notification() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
        // Both the progress notification and the finished or failed one use id 1.
        return notifications.getNotification(1);
    }

    private String notificationTitle() {
        // Returns null until something is posted, so the idle conditions can poll from the start.
        return notification() == null ? null : notification().extras.getString(Notification.EXTRA_TITLE);
    }

    /** Clicks "upgrade" (or retry) and runs the download service the dialog started. */
    private Intent download() {
        shadowOf(app).clearStartedServices(); // the app's start also starts the push service
        dialog.findViewById(R.id.btn_ok).performClick();
        // Robolectric only records the start, so the service is built from the recorded intent and
        // its command is run here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NewAPKDownLoaderService.class.getName(), service.getComponent().getClassName());
        // Arguments are flags 0 and start id 1. Tests idle for the outcome afterwards instead of
        // assuming the download is done when this returns.
        Robolectric.buildService(NewAPKDownLoaderService.class, service).create().startCommand(0, 1);
        return service;
    }

    @Test
    public void laterSkipsTheUpdateForADay() throws Exception {
        // Without the storage permission the dialog asks for it and shows the update once granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AppVersion version = newVersion("false");
        // With the permission denied, the upgrade button stays hidden until the request is
        // answered.
        open(version, version.getAddress(), "false");
        assertFalse(shown(R.id.btn_ok));
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // The request is answered through each fragment the dialog holds, with a grant for every
        // asked permission.
        for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals("商家APP更新啦", text(R.id.title));
        assertEquals("1.0.0", text(R.id.versionCode));
        assertEquals("首个版本\n支持扫码收款", text(R.id.content));
        assertEquals("立即升级", text(R.id.btn_ok));
        assertEquals("稍后再说", text(R.id.btn_cancel));

        SharedPrefs.putInt(app, "INT_APP_VERSION", 1);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancelling stores the current time; the check allows up to a minute of drift.
        long stored = SharedPrefs.getLong3(app, "LONG_TIMESTAP");
        assertTrue(System.currentTimeMillis() - stored < 60_000);
        // With autoLogin "false", "later" continues to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // The next start within the day goes on without the dialog; a day later it shows again.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.showVersionUpdate(version, version.getAddress(), "false");
        assertEquals(LoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        // Moves the stored time back 90,000,000 ms (25 hours), so more than a day has passed and
        // the dialog shows again.
        SharedPrefs.putLong(app, "LONG_TIMESTAP", stored - 25 * 60 * 60 * 1000L);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.showVersionUpdate(version, version.getAddress(), "true");
        assertEquals(DownLoadDialogActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        // A logged-in user goes on to the main screen; a forced update offers no "later".
        open(version, version.getAddress(), "true");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        open(newVersion("true"), version.getAddress(), "true");
        assertFalse(shown(R.id.btn_cancel));
    }

    @Test
    public void downloadReportsProgressAndEndsInTheInstallIntent() throws Exception {
        AppVersion version = newVersion("false");
        // "H5Bridge" is passed as the autoLogin value for the download tests.
        open(version, version.getAddress(), "H5Bridge");
        Intent service = download();
        assertEquals(version.getAddress(), service.getStringExtra("url"));
        // While downloading, the main button becomes "后台下载" and the content shows a waiting
        // message.
        assertEquals("正在下载最新版本安装包，请稍候……", text(R.id.content));
        assertEquals("后台下载", text(R.id.btn_ok));

        // Waits for both the dialog and the notification, since they may update at different
        // moments.
        TestServer.idleUntil(() -> "立即安装".equals(text(R.id.btn_ok))
                && "下载完成".equals(notificationTitle()));
        assertEquals("GET", server.last("download/smartshop-1.0.0.apk").method);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_horizontal)).getProgress());
        assertEquals("100%", text(R.id.size));
        assertEquals("下载完成,请立即安装!", text(R.id.content));
        // 64 × 1024 = 65,536 bytes: the whole file the stub server serves was written.
        assertEquals(64 * 1024, new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "temp.apk").length());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI from the app's file provider, with read
        // permission granted to the installer.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.yz.jdd.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Notification done = notification();
        assertEquals("channelId", done.getChannelId());
        // Tapping the finished notification opens the same package URI.
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());

        // Once finished, the main button starts the install again.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(install.getData(), shadowOf(dialog).getNextStartedActivity().getData());

        // A server that sends no length: the download still ends ready to install, at 0%.
        HttpServer noLength = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noLength.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10000]);
            }
        });
        noLength.start();
        open(version, "http://127.0.0.1:" + noLength.getAddress().getPort() + "/new.apk", "H5Bridge");
        download();
        TestServer.idleUntil(() -> "立即安装".equals(text(R.id.btn_ok)));
        noLength.stop(0);
        // With no total size known, the percentage stays at 0% even though the download completes.
        assertEquals("0%", text(R.id.size));
    }

    @Test
    public void failedDownloadOffersRetryAndTheBrowser() throws Exception {
        int closed;
        // The port is free when bound and closed again right away, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/download/smartshop-1.0.0.apk";
        open(newVersion("false"), url, "true");
        download();

        // The failure shows in both the dialog and the notification, and the progress bar is
        // hidden.
        TestServer.idleUntil(() -> "重新下载".equals(text(R.id.btn_ok)) && "下载失败".equals(notificationTitle()));
        assertEquals("下载失败请重试", text(R.id.title));
        assertEquals("其他方式", text(R.id.btn_cancel));
        assertFalse(shown(R.id.progress_horizontal));

        // Retry starts the service again with the same URL.
        Intent again = download();
        assertEquals(url, again.getStringExtra("url"));
        assertEquals("正在下载最新版本安装包，请稍候……", text(R.id.content));
        TestServer.idleUntil(() -> "重新下载".equals(text(R.id.btn_ok)));

        // After a failure, the cancel button offers another way; here it ends in a toast asking
        // for a browser.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("请下载浏览器", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A server without the file answers 404: the download fails and nothing is installed.
        open(newVersion("false"), server.url() + "download/smartshop-0.0.1.apk", "true");
        download();
        TestServer.idleUntil(() -> "重新下载".equals(text(R.id.btn_ok)));
        // No install intent was started after the 404.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storagePermissionOfTheDevicesAndroidIsAskedAndARefusalClosesTheDialog() throws Exception {
        AppVersion version = newVersion("false");
        // Below Android 13 the storage permission is READ_EXTERNAL_STORAGE: granted, the update shows at once.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // SDK_INT is restored in finally so that a failing open cannot leak the changed version
        // into later tests.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, below Android 13, so the dialog checks READ_EXTERNAL_STORAGE, which is
        // granted here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            open(version, version.getAddress(), "false");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(shown(R.id.btn_ok));
        assertEquals("1.0.0", text(R.id.versionCode));

        // While the system asks, the back key does nothing; a refusal closes the dialog.
        open(version, version.getAddress(), "false");
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        // A denial delivered to the dialog's fragments closes the dialog.
        for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        }
        assertTrue(dialog.isFinishing());
    }
}
