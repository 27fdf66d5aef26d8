/*
 * Robolectric tests of the scan screen: the from extra decides what a decoded code does, either
 * returning it with result code 5 to a web container or opening the scan-result page from home.
 * Other tests cover back and the two camera-refusal paths. Legacy graphics mode makes the canvas
 * shadow record draw calls for the viewfinder check, and setUp stores the session "s-1" that every
 * result must echo.
 */
package com.yz.jdd.module.scan.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.scan.view.ViewfinderView;
import com.yz.jdd.webview.H5BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import app.util2.SharedPrefs;
import dialog.CommonDialog;
import dialog.TipDialog;
import testsupport.QrFrames;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanActivityTest {

    @Before
    public void setUp() {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "sessionId", "s-1");
    }

    private static Activity scan(String from) {
        // Builds and resumes a scanner whose from extra picks where the result goes.
        return Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    @Test
    public void theWebContainerGetsTheDecodedCodeOrTheCancel() throws Exception {
        // The camera is granted before setup, so the preview starts without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = scan("H5BridgeActivity");

        // Feeds camera frames that encode the text, then waits until the screen finishes with its
        // result.
        QrFrames.show(scan, "https://example.com/device?sn=42");
        TestServer.idleUntil(scan::isFinishing);

        // Result code 5 is what the web container expects for both a code and a cancel.
        assertEquals(5, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("https://example.com/device?sn=42", result.getStringExtra("code"));
        assertEquals("s-1", result.getStringExtra("sessionId"));
        // The viewfinder draws the frame (four lines) and the points ZXing found on the way.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        ((ViewfinderView) scan.findViewById(R.id.viewfinder_view)).draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        assertEquals(4, drawn.getLinePaintHistoryCount());
        assertTrue(drawn.getCirclePaintHistoryCount() >= 3);

        // Back: the web page hears of the cancel.
        Activity other = scan("H5BridgeOtherActivity");
        // Back also returns code 5, with a cancel flag and an empty code.
        other.findViewById(R.id.top_back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(5, shadowOf(other).getResultCode());
        assertEquals("cancel", shadowOf(other).getResultIntent().getStringExtra("cancel"));
        assertEquals("", shadowOf(other).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void aCodeScannedFromHomeOpensTheScanResultPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Robolectric.buildActivity(ScanActivity.class, new Intent()
                .putExtra("from", "homeFragment").putExtra("title", "扫描设备二维码")).setup().get();
        assertEquals("扫描设备二维码", ((TextView) scan.findViewById(R.id.top_title)).getText().toString());

        // A space and an ampersand check the URL encoding: the page URL must end with "SN+42%26x".
        QrFrames.show(scan, "SN 42&x");
        TestServer.idleUntil(scan::isFinishing);

        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(H5BridgeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("s-1", page.getStringExtra("sessionId"));
        String url = page.getStringExtra("h5_web_url");
        // A local file page whose route carries the session before the scan result.
        assertTrue(url, url.startsWith("file://") && url.contains("vuepages/index.html#/scanResult?s=s-1&"));
        assertTrue(url, url.endsWith("&scanResult=SN+42%26x"));
    }

    @Test
    public void aRefusedCameraShowsItsMessageAndTheSettingsLink() {
        // Refused in advance, so setup shows the explanation dialog and requests the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity scan = scan("homeFragment");
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain instanceof TipDialog && explain.isShowing());

        // Denied without a rationale counts as permanent: the dialog closes, a toast appears and a
        // dialog leads to the app's settings page, while the screen stays open.
        answer(scan, false);

        assertFalse(explain.isShowing());
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof CommonDialog && settings.isShowing());
        settings.findViewById(R.id.btn_ok).performClick();
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + scan.getPackageName(), open.getDataString());
        assertFalse(scan.isFinishing());

        // Refused once (the system may ask again): the screen just closes.
        Activity again = scan("homeFragment");
        // With the rationale flag set, the same denial only closes the screen.
        shadowOf(again.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(again, false);
        assertTrue(again.isFinishing());
    }

    private static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Checks that the camera is the permission asked for, passes the answer, then idles so the
        // posted reactions run.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
