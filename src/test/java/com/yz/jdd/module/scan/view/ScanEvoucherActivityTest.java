/*
 * Tests of the voucher scanner and the manual entry screen, which both build the verification page
 * URL from the stored evoucher shop id and name. A scanned code is sent with ticket type 1 and a
 * typed one with ticket type 0. setUp stores the session and shop S1 as the current choice, and
 * the scanner rereads that choice each time it resumes.
 */
package com.yz.jdd.module.scan.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.ChooseShopActivity;
import com.yz.jdd.webview.H5BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.util2.SharedPrefs;
import testsupport.QrFrames;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanEvoucherActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedPrefs.putString(app, "sessionId", "s-1");
        SharedPrefs.putString(app, "pref_evoucher_shopid", "S1");
        SharedPrefs.putString(app, "pref_evoucher_shopname", "一号店");
        SharedPrefs.putInt(app, "pref_evoucher_shopnum", 2);
    }

    private static String verifyPage(Activity from) {
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(H5BridgeActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("h5_web_url");
    }

    @Test
    public void aScannedVoucherOpensTheVerificationPageOfTheChosenShop() throws Exception {
        // No camera grant yet, so setup raises the permission request read below.
        ActivityController<ScanEvoucherActivity> controller = Robolectric.buildActivity(ScanEvoucherActivity.class).setup();
        Activity scan = controller.get();
        // The camera is not allowed yet: the system asks, over the paused screen, and the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Pausing before the answer mirrors the system dialog covering the screen; the resume
        // after it starts the camera and fills the title.
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        TextView title = scan.findViewById(R.id.top_title);
        assertEquals("一号店", title.getText().toString());

        // The title picks the market shop; the choice is read back on return.
        title.performClick();
        // The choose screen receives where it was opened from and the current shop id.
        Intent choose = shadowOf(scan).getNextStartedActivity();
        assertEquals(ChooseShopActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("ScanEvoucherActivity", choose.getStringExtra("from"));
        assertEquals("S1", choose.getStringExtra("shopId"));
        // Stands for the choice ChooseShopActivity would store; the next resume must show it in
        // the title.
        SharedPrefs.putString(app, "pref_evoucher_shopid", "S2");
        SharedPrefs.putString(app, "pref_evoucher_shopname", "二号店");
        controller.pause().resume();
        assertEquals("二号店", title.getText().toString());

        // The link opens manual entry.
        scan.findViewById(R.id.input_code).performClick();
        assertEquals(InputCodeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // Back from manual entry, which covered the screen: the camera reads codes again.
        controller.pause().stop().restart().resume();

        QrFrames.show(scan, "VC123456");
        TestServer.idleUntil(scan::isFinishing);
        String url = verifyPage(scan);
        // The URL uses the shop chosen on return, ticket type 1 and the session.
        assertTrue(url, url.startsWith("file://") && url.contains(
                "vuepages/index.html#/cancelVerifi?shopId=S2&shopName=二号店&ticketType=1&ticketCode=VC123456&s=s-1&"));
    }

    @Test
    public void aTypedVoucherOpensTheVerificationPageAndAnEmptyOneIsRefused() {
        Activity input = Robolectric.buildActivity(InputCodeActivity.class).setup().get();
        TextView code = input.findViewById(R.id.input_code);
        TextView verify = input.findViewById(R.id.verify_code);
        // The verify button stays disabled while the field is empty and follows the text as it
        // changes.
        assertFalse(verify.isEnabled());

        code.setText("VC 9");
        assertTrue(verify.isEnabled());
        verify.performClick();
        String url = verifyPage(input);
        // The typed code appears as typed, space included, with ticket type 0 and the shop S1 from
        // setUp.
        assertTrue(url, url.contains("#/cancelVerifi?shopId=S1&shopName=一号店&ticketType=0&ticketCode=VC 9&s=s-1&"));

        code.setText("");
        assertFalse(verify.isEnabled());
    }
}
