/*
 * Checks the keep-alive help screen as a Robolectric test. The test sets a device brand and turns
 * notifications off, then clicks each row's button and checks the intent it starts. It then turns
 * notifications and battery-optimisation exemption on and resumes the activity, expecting those
 * two buttons relabelled and disabled. Last, it switches the brand and checks the toast from the
 * background row. The static Build.BRAND is overwritten by reflection, so the original value is
 * saved first and written back in the finally block.
 */
package com.yz.jdd.module.help;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so an id that names another view type fails here with
     * ClassCastException rather than inside an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and pops the intent it started from the activity's shadow; if the click
     * started nothing this returns null and the caller's getAction or getComponent call fails.
     */
    private static Intent opened(Activity help, int id) {
        help.findViewById(id).performClick();
        return shadowOf(help).getNextStartedActivity();
    }

    @Test
    public void eachKeepAliveStateOpensItsSystemSettings() {
        // The reflective change to BRAND is not undone by Robolectric between tests, so the real
        // value is kept here for the finally block.
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        try {
            // Notifications must be off before setup() runs the lifecycle, because the screen
            // reads the state while it is being set up and labels the button from it.
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
            HelpActivity help = controller.get();
            assertEquals("去设置", text(help, R.id.voice_open));
            assertEquals("去设置", text(help, R.id.ignobattery_open));

            Intent notify = opened(help, R.id.voice_open);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, notify.getAction());
            assertEquals("package:" + app.getPackageName(), notify.getDataString());
            Intent battery = opened(help, R.id.ignobattery_open);
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
            assertEquals("package:" + app.getPackageName(), battery.getDataString());
            // The autostart component class the third button targets follows from the brand set
            // above.
            assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                    opened(help, R.id.autorun_open).getComponent().getClassName());
            Intent background = opened(help, R.id.background_open);
            assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", background.getComponent().getClassName());
            assertEquals(app.getPackageName(), background.getStringExtra("package_name"));

            // Back from the system screens, the states are read again.
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
            // A pause then resume, without recreating the activity, is enough for the screen to
            // read both states again into the same views.
            controller.pause().resume();
            assertEquals("已开启", text(help, R.id.voice_open));
            assertFalse(help.findViewById(R.id.voice_open).isEnabled());
            assertEquals("已开启", text(help, R.id.ignobattery_open));
            assertFalse(help.findViewById(R.id.ignobattery_open).isEnabled());

            // A phone with no such screen is told to skip the step.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "oppo");
            // With activity checking on, a start whose intent no installed activity matches is not
            // just recorded, so the background row has to deal with a screen the package manager
            // cannot resolve.
            shadowOf(app).checkActivities(true);
            help.findViewById(R.id.background_open).performClick();
            assertEquals("您的手机暂不需设置此功能，可跳过", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }
}
