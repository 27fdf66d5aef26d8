/*
 * Screen for tuning voice broadcasts. It shows whether notifications are enabled and whether the
 * app is exempt from battery optimisation, and refreshes that state in onResume. Its buttons open
 * the matching system screens. For auto-start and background running, the lowercased Build.BRAND
 * picks a vendor settings activity. When that activity can't be started, a toast tells the user to
 * skip the step.
 */
package com.yz.jdd.module.help;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImage;
    TextView titleView;
    TextView stateView;

    ImageView voiceImage;
    TextView voiceOpenView;
    ImageView autoRunImage;
    TextView autoRunOpenView;
    ImageView backgroundImage;
    TextView backgroundOpenView;
    ImageView batteryImage;
    TextView batteryOpenView;
    RelativeLayout backgroundLayout;
    RelativeLayout autoRunLayout;

    /**
     * Must run after setContentView. The back button and the four "open" texts all send their
     * clicks to onClick, which dispatches by view.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.top_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("语音播报优化");

        stateView = (TextView) findViewById(R.id.state);
        voiceImage = (ImageView) findViewById(R.id.voice_lay_img);
        voiceOpenView = (TextView) findViewById(R.id.voice_open);
        voiceOpenView.setOnClickListener(this);
        autoRunImage = (ImageView) findViewById(R.id.autorun_lay_img);
        autoRunOpenView = (TextView) findViewById(R.id.autorun_open);
        autoRunOpenView.setOnClickListener(this);
        backgroundImage = (ImageView) findViewById(R.id.background_lay_img);
        backgroundOpenView = (TextView) findViewById(R.id.background_open);
        backgroundOpenView.setOnClickListener(this);
        batteryImage = (ImageView) findViewById(R.id.ignobattery_lay_img);
        batteryOpenView = (TextView) findViewById(R.id.ignobattery_open);
        batteryOpenView.setOnClickListener(this);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_lay);
        autoRunLayout = (RelativeLayout) findViewById(R.id.autorun_lay);
    }

    /**
     * Chooses an auto-start settings component by brand, and for some brands also by SDK level.
     * When no brand matches, the intent has neither component nor action, so the start normally
     * finds no activity and falls into the toast branch.
     */
    public void goToAutoRun() {
        String brand = android.os.Build.BRAND;
        Intent intent = new Intent();
        // NEW_TASK lets the other app's settings activity open in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = null;
        // An empty brand string skips everything, so the user gets no screen and no toast.
        if (!TextUtils.isEmpty(brand)) {
            if ("honor".equals(brand.toLowerCase()) || "huawei".equals(brand.toLowerCase())) {
                // Levels are checked from newest down: O and above take the first component, M up
                // to O the second, and anything older the third.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                } else {
                    componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.com.huawei.permissionmanager.ui.MainActivity");
                }
            } else if ("xiaomi".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if ("vivo".equals(brand.toLowerCase())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 适配8.0
                    componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {
                    componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                }
            } else if ("oppo".equals(brand.toLowerCase())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 适配8.0
                    componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                } else {
                    componentName = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity");
                }
            } else if ("samsung".equals(brand.toLowerCase())) {
                // The "package/class" string is split at the slash into package and class names.
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if ("meizu".equals(brand.toLowerCase())) {
                // no component for this brand
            } else if ("gionee".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity");
            } else if ("letv".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
            } else if ("yulong".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain");
            } else if ("smartisan".equals(brand.toLowerCase())) {
                // This branch addresses the screen by action and category instead, leaving
                // componentName null, so the system resolves the intent by action.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction("com.smartisanos.security.action.PACKAGE_DETAIL");
            }
            // Any failure to start, for example a component that is missing on this model, is
            // caught and shown as the skip toast.
            try {
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (Exception e) {
                showToast("您的手机暂不需设置此功能，可跳过");
            }
        }
    }

    /**
     * Same pattern as goToAutoRun, but aimed at the background-running or power-protection screen;
     * two brand names map to the same component here.
     */
    public void goToBackgroundRun() {
        String brand = android.os.Build.BRAND;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = null;
        if (!TextUtils.isEmpty(brand)) {
            if ("honor".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else if ("huawei".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else if ("xiaomi".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                // This screen receives the package name and the user-visible label as extras.
                intent.putExtra("package_name", getPackageName());
                String appName;
                // If the label lookup can't find the package, the package name is used as the
                // label.
                try {
                    PackageManager packageManager = getPackageManager();
                    appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(), 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appName = getPackageName();
                }
                intent.putExtra("package_label", appName);
            } else if ("vivo".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            } else if ("oppo".equals(brand.toLowerCase())) {
                // no component for this brand
            } else if ("samsung".equals(brand.toLowerCase())) {
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity");
            } else if ("meizu".equals(brand.toLowerCase())) {
                // Resolved by action and category with a package-name extra, since no component is
                // set for this brand.
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", getPackageName());
            } else if ("letv".equals(brand.toLowerCase())) {
                // 乐视
                componentName = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
            } else if ("lenovo".equals(brand.toLowerCase())) {
                // 联想
                componentName = new ComponentName("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity");
            } else if ("zte".equals(brand.toLowerCase())) {
                // 中兴
                componentName = new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity");
            }
            // Unknown brands reach here with a null component, and so do failed starts; both end
            // in the skip toast.
            try {
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (Exception e) {
                showToast("您的手机暂不需设置此功能，可跳过");
            }
        }
    }

    /**
     * 进入应用通知设置界面
     */
    public void goToOpenNotify() {
        // Does nothing while notifications are already enabled, which matches the disabled button
        // state set in showView.
        if (!isNotificationEnabled(this)) {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // API 9 and newer open the app-details screen through a package: URI, and API 8 and
            // older use the legacy InstalledAppDetails class, so every level gets an action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }

            startActivity(localIntent);
        }
    }

    /**
     * 忽略电池优化
     */
    public void ignoreBattery(Context context) {
        // Below M, isIgnoreBattery returns true, so the request intent, which needs M, is built
        // only on M and newer.
        if (!isIgnoreBattery(context)) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            startActivity(intent);
        }
    }

    public boolean isIgnoreBattery(Context context) {
        // The service comes from this activity, while the package name is read from the context
        // argument.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean hasIgnored = false;
        try {
            // Below M the app counts as exempt. If the check throws, the result stays false and
            // the screen offers the setting again.
            hasIgnored = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasIgnored;
    }

    public boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the views kept in initViews; clicks on any other view are
        // ignored.
        if (view.equals(backImage)) {
            finish();
        } else if (view.equals(voiceOpenView)) {
            goToOpenNotify();
        } else if (view.equals(backgroundOpenView)) {
            goToBackgroundRun();
        } else if (view.equals(autoRunOpenView)) {
            goToAutoRun();
        } else if (view.equals(batteryOpenView)) {
            ignoreBattery(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    }

    @Override
    protected void onResume() {
        // Refreshing here updates the labels after the user returns from a settings screen.
        super.onResume();
        showView();
    }

    /**
     * For each setting, an enabled state shows the "on" text, a disabled button and a blue icon.
     * Otherwise the "go set" text stays clickable with a gray icon.
     */
    public void showView() {
        if (isNotificationEnabled(this)) {
            voiceOpenView.setText("已开启");
            voiceOpenView.setEnabled(false);
            voiceImage.setImageResource(R.mipmap.voice_img_blue);
        } else {
            voiceOpenView.setText("去设置");
            voiceOpenView.setEnabled(true);
            voiceImage.setImageResource(R.mipmap.voice_img_gray);
        }
        if (!isIgnoreBattery(this)) {
            batteryOpenView.setText("去设置");
            batteryOpenView.setEnabled(true);
            batteryImage.setImageResource(R.mipmap.battery_img_gray);
        } else {
            batteryOpenView.setText("已开启");
            batteryOpenView.setEnabled(false);
            batteryImage.setImageResource(R.mipmap.battery_img_blue);
        }
    }
}
