/*
 * Runs the app's launch screen. Startup waits on a privacy agreement; then the activity builds the
 * presenter, download client and views, and the presenter drives the flow through the LoginView
 * callbacks. When the presenter hands over H5 modules, each zip is downloaded and its percent is
 * stored in progressMap. Once every entry reaches 100, the handler triggers MD5 checking and
 * unzipping. Only a fully successful unzip persists module versions and asks the presenter to
 * check the app version, which then routes to the main or login screen or to the update download
 * screen.
 */
package com.yz.jdd.module.launch.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.help.WelcomActivity;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.launch.model.H5Module;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.module.upgrade.DownLoadDialogActivity;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import lifecycle.ActivityEvent;

import app.privacy.AgreementContent;
import app.privacy.PrivacyDialog;
import app.privacy.PrivacyDialogListener;

import bus.BusEvent;
import bus.RxBus;

import rx.android.schedulers.AndroidSchedulers;

import app.util2.DeviceIdHelper;
import app.util2.Logger;
import app.util2.Md5Utils;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;

import rx.functions.Action1;

import okhttp3.OkHttpClient;

import dialog.CommonDialog;
import dialog.TipDialog;

import rx.Subscriber;

import permission.PermissionListener;
import permission.PermissionUtils;

import rx.schedulers.Schedulers;

import app.login.LoginPresenter;

import app.loginview.LoginView;

public class LaunchActivity extends BaseActivity implements LoginView {

    public static final int MSG_UNZIPDOWN = 0;
    public static final int MSG_SHOWLOADING = 1;
    /**
     * Static reference set in onCreate before the task-root check, so it can also point at an
     * instance that finishes at once.
     */
    public static LaunchActivity instance;

    TextView loadingText;
    ProgressBar progressBar;

    Fetch fetcher;
    private LoginPresenter presenter;
    /**
     * Maps a download or request id to its percent, 0 to 100. Completion counting and the
     * aggregate bar both read it, and resetLoading clears it.
     */
    private final ArrayMap<Integer, Integer> progressMap = new ArrayMap();
    /**
     * Modules waiting to be unzipped, keyed by download address, so a repeated address replaces
     * the earlier module.
     */
    private Map<String, H5Module> h5Modules = new HashMap<>();
    /**
     * Module name to version. unzipH5Modules replaces it with the saved JSON map and writes it
     * back only when every module unzips.
     */
    Map<String, String> h5Versions = new HashMap<String, String>();
    private Dialog privacyDialog;

    /**
     * Uses reflection on framework classes: it makes a private PackageParser$Package constructor
     * accessible, then sets ActivityThread's mHiddenApiWarningShown flag to true on the current
     * thread object. Each block has its own catch, so a member missing on this platform stops
     * neither the other block nor the caller.
     */
    private void closeAndroidPDialog() {
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the field after dismissing, so a later call does nothing.
     */
    private void dismissTopDialog() {
        if (topDialog != null) {
            topDialog.dismiss();
            topDialog = null;
        }
    }

    /**
     * Bound to the main looper, so messages posted from download callbacks are handled on the UI
     * thread whatever thread sends them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent with a delay by updateProgress once every tracked file reports 100.
                case MSG_UNZIPDOWN: {
                    unzipH5Modules();
                    break;
                }
                // Posted by each H5 progress callback to restore the loading label.
                case MSG_SHOWLOADING: {
                    loadingText.setText("加载中...");
                }
            }
        }
    };

    /**
     * Counts only entries at exactly 100. An entry stuck below 100 keeps the count short, so
     * updateProgress never schedules unzipping.
     */
    private int countCompletedFiles() {
        int completedFiles = 0;
        for (Integer key : progressMap.keySet()) {
            if (progressMap.get(key) == 100) {
                completedFiles++;
            }
        }
        return completedFiles;
    }

    /**
     * Averages the entries as a percent: entries 100 and 50 give a sum of 150 over 200, so 0.75,
     * returned as 75. For an empty map the division is 0.0/0.0, which is NaN, and the int cast
     * turns that into 0.
     */
    private int computeProgress() {
        int totalProgress = progressMap.size() * 100;
        int progressSum = 0;
        for (Integer key : progressMap.keySet()) {
            progressSum += progressMap.get(key);
        }
        return (int) (((double) progressSum / (double) totalProgress) * 100);
    }

    /**
     * Fetch listener attached in onResume and removed in onPause, so progress reported while the
     * screen is paused is not recorded by it.
     */
    private FetchListener downloadListener = new AbstractFetchListener() {

        @Override
        public void onCompleted(Download download) {
            Log.e("launch", "download Completed " + download.getUrl() + "download path " +
                    download.getFile());
            // Stores the final progress Fetch reports, so countCompletedFiles counts this download
            // as done when it is 100. Unlike onProgress, it does not call updateProgress.
            progressMap.put(download.getId(), download.getProgress());

        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            super.onError(download, error, throwable);
        }

        @Override
        public void onProgress(Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
            super.onProgress(download, etaInMilliseconds, downloadedBytesPerSecond);
            Log.d("launch", "Progress: " + download.getProgress());
            // Records this download's percent, then recomputes the aggregate, which may schedule
            // unzipping.
            progressMap.put(download.getId(), download.getProgress());
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // requestWindowFeature must precede setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        super.onCreate(saveInstanceState);
        // A launch that lands in an existing task, not as its root, closes at once and skips all
        // setup below.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        drawFlag();
        setContentView(R.layout.activity_launch);
        ImmersionBar.with(this)
                .reset()
                .transparentStatusBar()
                .transparentNavigationBar()
                .transparentBar()
                .init();
        // The flag is written only when the privacy dialog is accepted. Until then every launch
        // shows that dialog and nothing else initialises.
        if (SharedPrefs.getBoolean2(MyApplication.application, "app_first_launch", false)) {
            startInit();
        } else {
            showPrivacy();
        }
    }

    private TipDialog topDialog = null;

    /**
     * Both subscriptions end at DESTROY. A connection success also hides the loading view before
     * logging in. Both call presenter.login, so presenter must already be set, which startInit
     * ensures.
     */
    private void subscribeEvents() {
        RxBus.with(this).setEvent("event_connection_success").
                setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {

            @Override
            public void call(BusEvent<?> event) {
                dismissLoading();
                presenter.login();
            }
        }).create();
        RxBus.with(this).setEvent("event_permission_success").
                setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {

            @Override
            public void call(BusEvent<?> event) {
                presenter.login();
            }
        }).create();
    }

    /**
     * Timeouts of 15 seconds, at most 3 parallel downloads and one automatic retry.
     */
    private void initFetch() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();

        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setHttpDownloader(new OkHttpDownloader(client))
                .setAutoRetryMaxAttempts(1)
                .build();
        // Views are bound before resetLoading, which writes to progressBar and loadingText.
        bindViews();
        fetcher = Fetch.Impl.getInstance(fetchConfiguration);
        resetLoading();
    }

    /**
     * Order matters: the presenter exists before the events that call it. Views and fetcher exist
     * before checkNetwork can lead to callbacks such as downLoadH5Model that use them.
     */
    private void startInit() {
        presenter = new LoginPresenter(this);
        subscribeEvents();
        closeAndroidPDialog();
        initFetch();
        presenter.checkNetwork();
    }

    /**
     * Drops all Fetch downloads and progress entries, so a fresh run starts from 0.
     */
    private void resetLoading() {
        fetcher.removeAll();
        progressMap.clear();
        progressBar.setProgress(0);
        loadingText.setText("加载中...");

    }

    private void bindViews() {
        loadingText = findViewById(R.id.text_loading);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fetcher stays null until startInit runs after the privacy agreement.
        if (fetcher != null) {
            fetcher.addListener(downloadListener);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fetcher != null) {
            fetcher.removeListener(downloadListener);
        }
    }

    @Override
    protected void onDestroy() {
        if (fetcher != null) {
            fetcher.close();
        }

        super.onDestroy();
    }

    public void show() {

    }


    /**
     * Returns a string, "true" when nothing was stored.
     */
    public String isFirstLogin() {
        return SharedPrefs.getString2(this, "BOOLEAN_FIRSTTIME", "true");
    }

    @Override
    public void showErrorDialog(String msg) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setContent(msg);
        // The back key finishes the activity, but returning false leaves the dialog to handle the
        // key as usual.
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        commonDialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                finish();
            }
        });
        // Retry restarts from presenter.login rather than repeating only the failed step.
        commonDialog.setConfirmButton("重试", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                presenter.login();
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Builds a file URL into the unzipped H5 folder, pointing at vuepages/index.html. Its
        // hash-route query carries the session id, the SDK level and the server URL, falling back
        // to a built-in server URL when none is stored.
        String url = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH +
                "vuepages/index.html#" +
                "/?s=" +
                SharedPrefs.getString(this, "sessionId") +
                "&statusBarHeight=0&android=4.1&SDK=" + Build.VERSION.SDK_INT + "&url=" +
                SharedPrefs.getString2(this, "server_url", "https://server.example/");
        intent.putExtra("h5_web_url", url);

        startActivity(intent);
    }

    @Override
    public void startLoginActivity() {
        // A stored version code that differs from the running one, or the -1 default when none was
        // stored, sends the user to the welcome screen first.
        if (SystemUtils.getVersionCode(this) != SharedPrefs.getInt2(this, "INT_APP_VERSION", -1)) {
            startActivity(new Intent(this, WelcomActivity.class));
        } else {

            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void setAppVersion(AppVersion appVersion, String url) {

    }

    @Override
    public void showVersionUpdate(AppVersion version, String address, String autoLogin) {

        // A null version does nothing, so the launch stays on this screen.
        if (version != null) {
            // Only a non-forced update can be postponed. If the stored timestamp is under 24 hours
            // (86,400,000 ms) old, the prompt is skipped. For example, a timestamp 2 hours old
            // gives 7,200,000, which is less, so the user goes to main (autoLogin "true") or to
            // login, and this activity closes.
            if (!"true".equals(version.getForceUpdate())) {
                Long ts = System.currentTimeMillis() - SharedPrefs.getLong3(this, "LONG_TIMESTAP");
                if (ts < 24 * 60 * 60 * 1000) {
                    if ("true".equals(autoLogin)) {
                        startMainActivity();
                        close();
                    } else {
                        startLoginActivity();
                        close();
                    }
                    return;
                }
            }

            // From API 33 the media-images permission replaces the external-storage read
            // permission.
            String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            PermissionUtils.with(this)
                    .permission(storagePermission)
                    .request(new PermissionListener() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean all) {
                            // Only a full grant opens the update screen, passing address,
                            // autoLogin and the Serializable AppVersion. The explanation dialog is
                            // dismissed first.
                            if (all) {
                                dismissTopDialog();
                                Intent intent = new Intent(LaunchActivity.this, DownLoadDialogActivity.class);
                                intent.putExtra("url", address);
                                intent.putExtra("autoLogin", autoLogin);
                                intent.putExtra("appVersion", version);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean onceNotAsk) {
                            showToastDialog("请开启存储权限");
                        }
                    });

            // The explanation is shown only while the permission is still missing.
            if (!PermissionUtils.isGranted(this, storagePermission)) {
                showTopDialog("为了您能正常完成新版本更新，需向您申请媒体文件存储权限。如果不允许，您将无法完成新版本升级。");
            }
        }

    }

    /**
     * Keeps the dialog in topDialog so dismissTopDialog can close it once permission is granted.
     */
    public void showTopDialog(String errorText) {
        topDialog = new TipDialog(this);
        topDialog.setMessage(errorText);
        topDialog.show();
    }

    @Override
    public String getAppVersion() {
        return SystemUtils.getVersionName(this);
    }

    @Override
    public String getSysVersion() {
        return SystemUtils.getSdkVersion() + "";
    }

    @Override
    public String getDeviceModel() {
        return SystemUtils.getDeviceName();
    }

    @Override
    public String getIMEI() {
        // Cached device id, generated once and then reused
        String androidId = SharedPrefs.getString2(MyApplication.application, "app_android_id", "");
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceIdHelper.imei(this);
        }
        // The id is stored on every call, even when it was just read from storage.
        SharedPrefs.putString(MyApplication.application, "app_android_id", androidId);
        return androidId;
    }

    @Override
    public String getLat() {
        // "0" when no latitude was stored; getLon behaves the same way.
        return SharedPrefs.getString2(this, "STRING_LAT", "0");
    }

    @Override
    public String getLon() {
        return SharedPrefs.getString2(this, "STRING_LON", "0");
    }

    @Override
    public String getNetWorkType() {
        return SystemUtils.getNetworkType(this);
    }

    @Override
    public String getGUID() {
        return SharedPrefs.getString2(this, "STRING_GUID", "");
    }

    @Override
    public void copyAssert() {
        // IOException is printed and not rethrown, so the presenter is not told the copy failed.
        try {
            H5DownFileUtils.copyAssetsFile(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downLoadH5Model(List<H5Module> h5List) {
        // For a null or empty list, the bar is hidden and the method returns without scheduling
        // unzip, so nothing here moves the flow on.
        if (h5List == null || h5List.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        Logger.logDebug("--- downLoadH5Model 开启下载");
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        List<Request> requests = new ArrayList<>();
        for (H5Module module : h5List) {
            String address = module.getAddress();
            // Fallback name. A parsable address replaces it with the last segment of its path: a
            // path ending in /h5/pages.zip yields pages.zip.
            String fileName = module.getName() + ".zip";
            try {
                URL url = new URL(address);
                File file = new File(url.getFile());
                fileName = file.getName();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String zipPath = H5DownFileUtils._ZIP_FOLDERPATH + fileName;
            // The Fetch Request supplies the id that keys this file in progressMap; the download
            // call below goes through H5DownFileUtils.
            Request request = new Request(address, zipPath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            requests.add(request);
            progressMap.put(request.getId(), 0);
            Log.e("launch", "unzipPath=" + zipPath);


            // unzipH5Modules reads this path to find the file to hash and extract.
            module.setUnzipPath(zipPath);
            h5Modules.put(address, module);

            H5DownFileUtils.downLoadFile(address, zipPath, new H5DownFileUtils.OnDownloadListener() {
                @Override
                public void onComplete() {
                    // updateProgress unzips once every listed module is downloaded
                    progressMap.put(request.getId(), 100);
                    updateProgress();
                }

                @Override
                public void onProgress(int progress) {
                    // Restores the loading label through the handler, then shows this single
                    // file's percent until the next aggregate update overwrites it.
                    handler.obtainMessage(MSG_SHOWLOADING).sendToTarget();
                    progressBar.setProgress(progress);
                }

                @Override
                public void onError(String error) {
                    Logger.logInfo("=== H5资源包下载失败：" + error);
                    // Each failing file opens its own retry dialog.
                    showErrorDialog("资源包下载失败，请重试");
                }
            });
        }
    }

    private void unzipH5Modules() {
        Logger.logInfo("=== unzipDownload");
        // Saved map of module name to version from earlier runs. New versions are added on top, so
        // modules outside this batch keep their entries.
        String localVersion = SharedPrefs.getString2(MyApplication.application, "h5Module", "");
        Logger.logInfo("=== localVersion : " + localVersion);
        if (!TextUtils.isEmpty(localVersion)) {
            h5Versions = new Gson().fromJson(localVersion, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        final Map<String, String> unzipped = new HashMap<>();
        // subscribeOn moves only the emission to the io scheduler. Because observeOn targets the
        // main thread, onNext, with its hashing and unzipping, runs on the main thread.
        rx.Observable.from(this.h5Modules.values())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<H5Module>() {
                    @Override
                    public void onCompleted() {
                        Logger.logInfo("=== unzip  onCompleted");
                        // The version map is saved and the app-version check started only when
                        // every module passed its MD5 check and unzipped. Otherwise the flow stops
                        // here with a log entry.
                        if (unzipped.size() == h5Modules.values().size()) {
                            String json = new Gson().toJson(h5Versions);
                            Logger.log("h5version", "put=" + json);
                            SharedPrefs.putString(getApplicationContext(), "h5Module", json);
                            presenter.checkAppVersion();
                        } else {
                            Logger.logInfo("=== 解压失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream without onCompleted, so the version check does
                        // not start.
                        e.printStackTrace();
                        Logger.logInfo("=== unzip onError : " + e.toString());
                    }

                    @Override
                    public void onNext(H5Module module) {
                        File zipFile = new File(module.getUnzipPath());
                        Logger.logInfo("=== filePath:" + module.getUnzipPath());
                        String modelMD5 = Md5Utils.fileMd5(zipFile);
                        Logger.logInfo(zipFile.exists() + "modelMD5==" + modelMD5 + "serverMd5==" + module.getHashcode());
                        // A missing file or a hash mismatch (compared case-insensitively) skips
                        // the module, which keeps unzipped short of the module count.
                        if (modelMD5 == null || !modelMD5.equalsIgnoreCase(module.getHashcode())) {
                            Logger.logInfo("=== MD5校验失败：" + module.getName());
                            return;
                        }
                        // Extracts into the shared unzip folder; only a successful extraction
                        // records the version.
                        if (H5DownFileUtils.upZipFile(zipFile, H5DownFileUtils._UPZIP_FOLDERPATH, "")) {
                            unzipped.put(module.getName(), module.getVersion());
                            h5Versions.put(module.getName(), module.getVersion());
                        }
                        Logger.logInfo("onNext==" + module.getName() + "---upZipSuccess=" + module.getVersion());
                    }
                });
    }

    /**
     * Called after each progress or completion update. When all tracked files reach 100, it
     * schedules MSG_UNZIPDOWN one second later on the handler.
     */
    private void updateProgress() {
        int totalFiles = progressMap.size();
        int completedFiles = countCompletedFiles();
        Logger.logInfo("=== totalFiles : " + totalFiles + "--completedFiles: " + completedFiles);

        loadingText.setText("加载中...");
        final int totalProgress = computeProgress();
        progressBar.setProgress(totalProgress);
        // Example: files at 100, 100 and 40 give 2 of 3 complete and a bar at 80 (240 of 300).
        // Unzipping is scheduled only when the third file reaches 100.
        if (completedFiles == totalFiles) {
            Logger.logInfo("=== updateUIWithProgress");
            handler.sendEmptyMessageDelayed(MSG_UNZIPDOWN, 1000);
        }

    }


    /**
     * privacyDialog is set only by showPrivacySecond, so this handler expects that dialog to
     * exist. Agreeing here reopens the full privacy dialog rather than starting init directly.
     */
    public void onClickToAgree(View view) {
        Logger.logInfo("=== onClickToAgree");
        privacyDialog.dismiss();
        showPrivacy();
    }

    /**
     * Dismisses the second prompt and closes the launch screen without any initialisation.
     */
    public void onClickToExit(View view) {
        Logger.logInfo("=== onClickToExit");
        privacyDialog.dismiss();
        finish();
    }

    /**
     * Accepting persists the first-launch flag before startInit, so later launches skip this
     * dialog. Refusing opens the shorter second prompt.
     */
    public void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog.Builder()
                .setActivity(this)
                .setContent(AgreementContent.forType("policy"))
                .setListener(new PrivacyDialogListener() {
                    @Override
                    public void onAgree() {
                        SharedPrefs.putBoolean(MyApplication.application, "app_first_launch", true);
                        startInit();
                    }

                    @Override
                    public void onRefuse() {
                        showPrivacySecond();
                    }
                }).build();
        dialog.show();

    }

    public void showPrivacySecond() {
        String message = "我们需要获得您对《用户协议》和《隐私政策》的同意后，才能继续为您提供服务";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_second, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(message);

        // show() creates the window, so its attributes can be changed only afterwards.
        privacyDialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Example: a 1080 by 2400 screen gives a 900 by 800 dialog.
        params.width = dm.widthPixels * 5 / 6;
        params.height = dm.heightPixels * 1 / 3;
        // Not cancelable, so the back key and outside taps do not close it.
        privacyDialog.setCancelable(false);
        privacyDialog.getWindow().setAttributes(params);
        privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


}
