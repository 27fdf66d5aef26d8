/*
 * Shows an app-upgrade dialog and drives an APK download and install from it. onCreate reads the
 * AppVersion, download url and autoLogin extras, and asks for a media/storage read permission.
 * Only when every permission is granted does it fill the dialog through showVersionUpdate. The
 * upgrade button starts NewAPKDownLoaderService, and the activity then listens on the
 * "event_download_progress" bus until it is destroyed: 1001 means failure, 1002 means completion,
 * and any other value is a percentage. Click handlers and the back key read the right button's
 * current text to tell which stage the dialog is in, and autoLogin decides where the user lands
 * after leaving.
 */
package com.yz.jdd.module.upgrade;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.help.WelcomActivity;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.io.File;
import java.util.List;

import app.util2.SharedPrefs;

import app.util2.SystemUtils;

import bus.BusEvent;
import bus.RxBus;

import lifecycle.ActivityEvent;

import rx.functions.Action1;

import permission.PermissionUtils;
import permission.PermissionListener;

public class DownLoadDialogActivity extends BaseActivity {

    /**
     * These views are looked up lazily by the setter and show methods, so each field stays null
     * until its method has run once.
     */
    private TextView titleView, messageView, versionCodeView;
    private Button rightButton, leftButton;
    private AppVersion appVersion;
    /**
     * autoLogin picks the exit route: "H5Bridge" only finishes, "true" opens MainActivity, and any
     * other value, null included, goes through startLoginActivity.
     */
    private String downloadUrl, autoLogin;
    /**
     * Stays false until showVersionUpdate reads it from appVersion.
     */
    private boolean forceUpdate;
    private ProgressBar progressBar;
    private TextView sizeView;

    /**
     * The chooser is started only when some activity can handle ACTION_VIEW for the url; otherwise
     * only a toast is shown.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the dialog into download mode. The left button and divider are hidden here, and
     * setLeftBtn shows them again only for the failure title; an empty rightBtnTxt hides the right
     * button, so a forced update leaves no way out while downloading.
     */
    private void setDownloadDialogState(String title, String message, String rightBtnTxt) {
        showProgressBar();
        showSizeView();
        setTitle(title);
        setMessage(message);
        setMessageGravityLeft();
        findViewById(R.id.btn_divider).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        setRightBtn(rightBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both download stages, because the button's text marks the
                // stage: "后台下载" leaves the download running in the service and dismisses the
                // dialog, while "重新下载" restarts the service.
                if ("后台下载".equals(rightButton.getText())) {
                    if ("H5Bridge".equals(autoLogin)) {
                        //表示从h5进入
                    } else if ("true".equals(autoLogin)) {
                        //表示登录过
                        startMainActivity();
                    } else {
                        startLoginActivity();
                    }
                    finish();
                } else if ("重新下载".equals(rightButton.getText())) {
                    Intent intent = new Intent(DownLoadDialogActivity.this, NewAPKDownLoaderService.class);
                    intent.putExtra("url", downloadUrl);
                    startService(intent);
                    // Goes back into download mode after a retry; a forced update passes empty
                    // text, so the right button disappears again.
                    if (forceUpdate) {
                        setDownloadDialogState("", "正在下载最新版本安装包，请稍候……", "");
                    } else {
                        setDownloadDialogState("", "正在下载最新版本安装包，请稍候……", "后台下载");
                    }
                }
            }
        });
        // Only the failure state gets the second button, which hands the same url to an external
        // browser.
        if ("下载失败请重试".equals(title)) {
            setLeftBtn("其他方式", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(DownLoadDialogActivity.this, downloadUrl);
                }
            });
        }
    }

    /**
     * Stores the view in its field, which makes later null checks in the bus handler pass.
     */
    public ProgressBar showProgressBar() {
        progressBar = (ProgressBar) DownLoadDialogActivity.this.findViewById(R.id.progress_horizontal);
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    public TextView showSizeView() {
        sizeView = (TextView) DownLoadDialogActivity.this.findViewById(R.id.size);
        sizeView.setVisibility(View.VISIBLE);
        return sizeView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Without an AppVersion extra the activity finishes right away, at the else branch below.
        appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
        versionCodeView = (TextView) DownLoadDialogActivity.this.findViewById(R.id.versionCode);
        downloadUrl = getIntent().getStringExtra("url");
        //是否登录过
        autoLogin = getIntent().getStringExtra("autoLogin");
        if (appVersion != null) {
            //检测到新版本
            PermissionUtils.with(this).permission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionListener() {
                @Override
                public void onDenied(List<String> denyList, boolean permanentDenied) {
                    PermissionListener.super.onDenied(denyList, permanentDenied);
                    finish();
                }

                @Override
                public void onGranted(List<String> grantedList, boolean allGranted) {
                    if (allGranted) {
                        showVersionUpdate();
                    }
                }
            });
        } else {
            finish();
        }

        // The subscription is registered even when appVersion is null and ends on DESTROY. The
        // event data is cast to int, and 1001 and 1002 are reserved codes; for example 37 sets the
        // bar to 37 and the text to "37%".
        RxBus.with(this).setEvent("event_download_progress").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
            @Override
            public void call(BusEvent<?> busEvent) {
                int value = (int) busEvent.getData();
                if (value == 1001) {
                    setDownloadDialogState("下载失败请重试", "", "重新下载");
                    // The failure state has just shown the bar and size text, and this hides them
                    // again.
                    if (progressBar != null && sizeView != null) {
                        progressBar.setVisibility(View.GONE);
                        sizeView.setVisibility(View.GONE);
                    }
                } else if (value == 1002) {
                    // Completion swaps the right button to "立即安装" with a new listener; onKeyDown
                    // checks this same text.
                    setMessage("下载完成,请立即安装!");
                    rightButton.setText("立即安装");
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String path;
                            // The APK is expected at temp.apk in the app's external Downloads
                            // directory when external storage is mounted, and in the internal
                            // files directory otherwise.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                //选择保存在SD卡
                                path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                            } else {
                                //否则使用手机内部存储空间
                                path = getFilesDir().getAbsolutePath();
                            }
                            File f = new File(path);
                            if (f.exists()) {
                                f.delete();
                            }
                            f.mkdir();
                            File apkFile = new File(path + File.separator + "temp.apk");
                            //安装
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            //兼容7.0android
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                Uri apkUri = FileProvider.getUriForFile(DownLoadDialogActivity.this, "com.yz.jdd.provider", apkFile);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            }
                            startActivity(intent);
                        }
                    });
                } else {
                    // Progress that arrives before the download state has shown the bar is
                    // dropped.
                    if (progressBar != null) {
                        progressBar.setProgress(value);
                        sizeView.setText(value + "%");
                    }
                }
            }
        }).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //退出键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed. It only acts after the download completes: from H5
            // it finishes, and for a non-forced update it opens main or login without finishing; a
            // forced update stays here.
            if (rightButton != null && rightButton.getText().equals("立即安装")) {
                if ("H5Bridge".equals(autoLogin)) {
                    //表示从h5进入
                    finish();
                } else if (!forceUpdate) {
                    if ("true".equals(autoLogin)) {
                        //表示登录过
                        startMainActivity();
                    } else {
                        startLoginActivity();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Empty text leaves the left button and divider as they were.
     */
    public void setLeftBtn(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);
            leftButton = (Button) DownLoadDialogActivity.this.findViewById(R.id.btn_cancel);
            leftButton.setText(text);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(listener);
        }
    }


    /**
     * Empty text hides the message view; setMessageGravityLeft relies on the field this method
     * sets.
     */
    public void setMessage(String text) {
        messageView = (TextView) DownLoadDialogActivity.this.findViewById(R.id.content);
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }
    }

    public void setMessageGravityLeft() {
        if (messageView != null) {
            messageView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Non-empty text re-looks up the button and replaces its listener.
     */
    public void setRightBtn(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            rightButton = (Button) DownLoadDialogActivity.this.findViewById(R.id.btn_ok);
            rightButton.setText(text);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(listener);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(String text) {
        titleView = (TextView) DownLoadDialogActivity.this.findViewById(R.id.title);
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    //版本更新
    public void showVersionUpdate() {
        //是否强制更新
        forceUpdate = "true".equals(appVersion.getForceUpdate());
        String updateNotes = appVersion.getDescription();
        String version = appVersion.getVersion();
        versionCodeView.setText(version + "");
        // "|" marks line breaks in the notes, so "a|b" shows as two lines.
        String description = updateNotes.replace("|", "\n");
        setTitle("商家APP更新啦");
        setMessage(description);
        setRightBtn("立即升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text check makes this listener act only while the button still reads "立即升级".
                if ("立即升级".equals(rightButton.getText())) {
                    Intent intent = new Intent(DownLoadDialogActivity.this, NewAPKDownLoaderService.class);
                    intent.putExtra("url", downloadUrl);
                    startService(intent);
                    if (forceUpdate) {
                        setDownloadDialogState("", "正在下载最新版本安装包，请稍候……", "");
                    } else {
                        setDownloadDialogState("", "正在下载最新版本安装包，请稍候……", "后台下载");
                    }
                }
            }
        });
        // Only a non-forced update can be postponed: "稍后再说" saves the current time under
        // "LONG_TIMESTAP", then leaves by the same route as the background-download button.
        if (!forceUpdate) {
            setLeftBtn("稍后再说", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.putLong(DownLoadDialogActivity.this, "LONG_TIMESTAP", System.currentTimeMillis());
                    if ("H5Bridge".equals(autoLogin)) {
                        //表示从h5进入
                    } else if ("true".equals(autoLogin)) {
                        //表示登录过
                        startMainActivity();
                    } else {
                        startLoginActivity();
                    }
                    finish();
                }
            });
        }

    }
    public void startLoginActivity() {
        //缓存的版本号与当前versionCode一致时进入登录页，否则进入欢迎页
        if (SystemUtils.getVersionCode(DownLoadDialogActivity.this) == SharedPrefs.getInt2(DownLoadDialogActivity.this, "INT_APP_VERSION", -1)) {
            startActivity(new Intent(DownLoadDialogActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(DownLoadDialogActivity.this, WelcomActivity.class));
        }
    }


    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives a file URL for vuepages/index.html under the unzip folder. The
        // session id, SDK level and stored server url (with a built-in default) are passed as
        // query parameters after the hash route.
        intent.putExtra("h5_web_url", "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/?s=" + SharedPrefs.getString(this, "sessionId") + "&statusBarHeight=0&android=4.1&SDK=" + Build.VERSION.SDK_INT + "&url=" + SharedPrefs.getString2(this, "server_url", "https://merchant.example/"));
        startActivity(intent);
    }

}
