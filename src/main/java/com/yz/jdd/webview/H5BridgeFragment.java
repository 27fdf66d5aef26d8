/*
 * Hosts a BridgeWebView page and gives it native features as named JavaScript bridge handlers:
 * photos, scanning, payment and auth, Wi-Fi provisioning, voice, saving and sharing images,
 * navigation and app reset. Each handler parses the page's JSON string, does the native work and
 * answers through HostJsScope.h5PostLocalCallBack with a code, message, success flag, API name and
 * payload. Handlers whose work ends later store the page's CallBackFunction in a field. The reply
 * then comes from another entry point: TakePhoto listener methods, onActivityResult, mHandler, an
 * RxBus subscriber or a worker thread. Lifecycle methods forward events to the page as AppUtil
 * trigger calls and start or stop PlayerMusicService.
 */
package com.yz.jdd.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.beikehaodian.smartshop.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.activity.PhotoViewActivity;
import com.yz.jdd.base.entity.Image;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.help.HelpActivity;
import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.scan.view.ScanActivity;
import com.yz.jdd.module.upgrade.DownLoadDialogActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.ResponseSubscriber;
import com.yz.jdd.network.response.Response_upgrade;
import com.yz.jdd.photo.app.TakePhoto;
import com.yz.jdd.photo.app.TakePhotoImpl;
import com.yz.jdd.photo.compress.CompressOptions;
import com.yz.jdd.photo.entity.Compress;
import com.yz.jdd.photo.entity.Crop;
import com.yz.jdd.photo.entity.MaxSize;
import com.yz.jdd.photo.entity.Photo;
import com.yz.jdd.photo.model.CropOptions;
import com.yz.jdd.photo.model.InvokeParam;
import com.yz.jdd.photo.model.LubanOptions;
import com.yz.jdd.photo.model.TContextWrap;
import com.yz.jdd.photo.model.TImage;
import com.yz.jdd.photo.model.TResult;
import com.yz.jdd.photo.model.Upload;
import com.yz.jdd.photo.permission.InvokeListener;
import com.yz.jdd.photo.permission.PermissionManager;
import com.yz.jdd.photo.permission.TakePhotoInvocationHandler;
import com.yz.jdd.photo.utils.TImageFiles;
import com.yz.jdd.photo.utils.TUtils;
import com.yz.jdd.service.PlayerMusicService;
import com.yz.jdd.webview.download.DataCleanManager;
import com.yz.jdd.webview.download.FetchUtil;
import com.yz.jdd.webview.download.H5DownFileUtils;
import com.yz.jdd.webview.entity.PayResult;
import com.yz.jdd.webview.entity.UserInfo;
import com.yz.jdd.webview.net.H5Subscription;

import app.util2.AuthResult;
import app.util2.FileProviderHelper;
import app.util2.FileUtils;
import app.util2.GsonUtils;
import app.util2.Logger;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;

import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;

import lifecycle.ActivityEvent;

import wifi.WifiUtils;

import smartconfig.SmartConfigHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.StringUtils;

import bus.BusEvent;
import bus.RxBus;

import rx.functions.Action1;

import dialog.CommonDialog;
import dialog.TipDialog;

import permission.PermissionListener;
import permission.PermissionUtils;

/**
 * Extends BaseActivity, so it runs as a full screen. TakePhoto.TakeResultListener delivers photo
 * outcomes to takeSuccess, takeFail and takeCancel. InvokeListener supplies invoke(), which runs
 * the photo library's permission checks.
 */
public class H5BridgeFragment extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    public static final String TAG = "zx";

    /**
     * Every reply to the page goes through this view. Bridge handlers, mHandler, the broadcast
     * receiver, the RxBus subscribers and the WriteString thread all read this field.
     */
    private BridgeWebView webview;
    private EditText editText;

    private Button button;
    private Button scan;

    RelativeLayout top_bar;

    TextView title;
    TextView rightTextView;

    ImageView back;
    ImageView close_web;

    /**
     * Read from the boolean extra named "intent". Only true changes anything: it makes top_bar
     * visible. False leaves the bar's visibility as the layout set it.
     */
    boolean showTopbar;

    /**
     * Launch intent kept by init. main_url and showTopbar are read from its extras.
     */
    private Intent intent;

    LinearLayout loading_layout;
    private LinearLayout errorLayout;

    /**
     * Start address taken from the h5_web_url extra. It is loaded once in initWebView and loaded
     * again when MyRecriver gets the event_event_load_url event.
     */
    private String main_url = "";

    private IntentFilter intentFilter;
    /**
     * Created and registered in onCreate for the updateH5Page action. onDestroy unregisters it
     * only if it was created.
     */
    private MyRecriver myRecriver;

    /**
     * Created lazily by getTakePhoto. Always reach it through that method, because the field is
     * null until the first call.
     */
    private TakePhoto takePhoto;
    /**
     * Set by invoke() only when a permission check returns WAIT. onRequestPermissionsResult hands
     * it back to PermissionManager so the waiting photo call can go on after the user answers.
     */
    private InvokeParam invokeParam;

    /**
     * Set by the setBackOption handler and kept until the page changes it. When true, the toolbar
     * back button and the hardware back key send BACK_EVENT to the page instead of moving through
     * WebView history or closing the screen.
     */
    private boolean control;
    /**
     * Explanation dialog shown while a system permission prompt is up. dismissTopDialog closes it
     * and clears this field, so each permission result can close it without a null check.
     */
    private TipDialog topDialog = null;

    /**
     * Pending page callbacks for handlers that reply later. Each is stored when the page calls its
     * handler and is read by the code that learns the outcome. Most of those reply paths set the
     * field back to null afterwards, so a later result can't answer a call that is already
     * finished.
     */
    private CallBackFunction takePictureCallBackFunction;
    private CallBackFunction scanCallBackFunction;
    private CallBackFunction selectPictureCallBackFunction;
    private CallBackFunction photoviewCallBackFunction;
    private CallBackFunction uploadPictureCallBackFunction;
    private CallBackFunction savePictureCallBackFunction;

    /**
     * Stored by the tradePay and authV2 handlers. They are answered from mHandler, or at once when
     * the order info or sign is missing.
     */
    private CallBackFunction payV2CallBackFunction;
    private CallBackFunction authV2CallBackFunction;

    /**
     * Current Wi-Fi provisioning session. startBroadcast stops any earlier session before it
     * creates a new one. stopBroadcast and onDestroy both stop it.
     */
    SmartConfigHelper smartConfig;
    /**
     * Message.what for payment results on mHandler. Auth results use what = 1, so this value must
     * stay different from 1 or the switch would mix the two flows.
     */
    private static final int SDK_PAY_FLAG = 2;

    /**
     * Static, so every instance of this class shares one value. takePicture, selectPicture,
     * savePicture, viewPicture and uploadPicture set it. takeFail and takeSuccess use it as the
     * API name in their replies, so it names whichever of those calls ran last.
     */
    private static String apiName;

    /**
     * Names the checkApi handler reports as supported, filled in initWebView. Lookups use
     * contains(), so an entry added twice changes nothing.
     */
    private List<String> apiQueue = new ArrayList<>();
    // 支付宝支付与授权结果回调
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds it, which is the
        // thread constructing the activity. Result maps from the worker threads in payV2 and
        // authV2 are therefore handled here, where the WebView may be touched.
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Payment result posted by payV2's worker thread with what = SDK_PAY_FLAG; msg.obj
                // holds the PayTask result map.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Code "0" and success true are sent whatever resultStatus holds. The page
                    // must read the real outcome from the PayResult payload.
                    HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "tradePay", payResult, payV2CallBackFunction);
                    // Clearing the field ends this payment call. The next tradePay call stores a
                    // fresh callback.
                    if (payV2CallBackFunction != null) {
                        payV2CallBackFunction = null;
                    }
                    break;
                }
                // Auth result posted by authV2's worker thread with what = 1; msg.obj holds the
                // AuthTask result map.
                case 1: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且 resultCode 为“200”时视为授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // On success the payload is the result string from AuthResult. The failure
                        // branch sends an empty payload and code "-1".
                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "authV2", authResult.getResult(), authV2CallBackFunction);

                    } else {
                        // 其他状态值则为授权失败
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "授权失败", true, "authV2", "", authV2CallBackFunction);

                    }
                    // Cleared after either branch, so only the latest authV2 call can be answered.
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 获取授权信息
     */
    private void authV2(String sign) {
        // AuthTask.authV2 waits for the user to finish, so it runs on a new thread rather than the
        // main thread. Its result map comes back to the main thread through mHandler as a message
        // with what = 1. Each call starts its own thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(H5BridgeFragment.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(sign, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Does nothing when no dialog is showing. Permission callbacks call it on both grant and
     * denial to close the explanation that showTopDialog opened.
     */
    private void dismissTopDialog() {
        if (topDialog != null) {
            topDialog.dismiss();
            topDialog = null;
        }
    }

    /**
     * First step of the authV2 flow. It shows a loading view and asks the server for a sign
     * through RequestHelper.unionSign. A non-empty sign goes on to authV2(). An empty sign is
     * answered with "-1" at once. onFail replies only when the server message is not empty.
     * onNeedLogin only hides the loading view, so the page gets no answer in those cases.
     */
    private void getSign() {
        showLoading("正在加载...");
        RequestHelper.unionSign(new DefaultResponseSubscriber() {
            @Override
            public void onCompleted() {
                // Loading is also dismissed here, so it closes on completion as well as in each
                // outcome callback below.
                super.onCompleted();
                dismissLoading();
            }

            @Override
            public void onFail(Response_Base response_base) {
                dismissLoading();
                if (!TextUtils.isEmpty(response_base.getMsg())) {
                    HostJsScope.h5PostLocalCallBack(webview, "-1", response_base.getMsg(), true, "authV2", "", authV2CallBackFunction);
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }


                }
            }

            @Override
            public void onSuccess(Response_Base response_base) {
                dismissLoading();
                // The result object is cast to String. Any other type throws ClassCastException
                // inside this callback.
                String sign = (String) response_base.getResultObject();
                if (!TextUtils.isEmpty(sign)) {
                    authV2(sign);
                } else {
                    HostJsScope.h5PostLocalCallBack(webview, "-1", "未获取到sign", true, "authV2", "", authV2CallBackFunction);
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }

                }

            }

            @Override
            public void onNeedLogin(String msg) {
                dismissLoading();
            }

        });
    }

    /**
     * Built on first use. The activity is passed as both context and result listener, and the
     * instance is bound through TakePhotoInvocationHandler.of(this). onCreate calls this before
     * super.onCreate, so the instance exists before saved photo state is restored.
     */
    private TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Must run after setContentView, because every view lookup here depends on the layout.
     * onCreate calls it in that order.
     */
    private void init() {

        String sessionId = getIntent().getStringExtra("sessionId");
        String storedSessionId = SharedPrefs.getString2(this, "sessionId", "");
        // The intent's sessionId is saved only when it differs from the stored one and is
        // non-empty. Example: stored "abc" and extra "xyz" gives stored "xyz". Stored "abc" and no
        // extra: equals(null) is false, but isEmpty blocks the write, so "abc" stays.
        if (!storedSessionId.equals(sessionId)) {
            if (!TextUtils.isEmpty(sessionId)) {
                SharedPrefs.putString(this, "sessionId", sessionId);
            }
        }

        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        // Any non-empty "loading" extra hides the loading layout at once. Otherwise it stays until
        // onPageFinished or the page's hideSplash call.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("loading"))) {
            loading_layout.setVisibility(View.GONE);
        }

        editText = (EditText) findViewById(R.id.edittext);
        button = (Button) findViewById(R.id.button);
        // Loads whatever address is typed, with a fixed query appended. Example: "page.html"
        // becomes "page.html?android=4.1&statusBarHeight=40". Empty input does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    webview.loadUrl(editText.getText().toString() + "?android=4.1&statusBarHeight=40");
                }
            }
        });

        scan = (Button) findViewById(R.id.scan);
        // Starts ScanActivity with startActivity, so no scan result comes back here. Only the scan
        // bridge handler uses startActivityForResult.
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(H5BridgeFragment.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        top_bar = (RelativeLayout) findViewById(R.id.top_bar);

        back = (ImageView) findViewById(R.id.back);
        // Same choice as onKeyDown: hand back to the page when control is set, else go back in
        // history or finish. Unlike onKeyDown it does not check isErrorPage.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control) {
                    webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.BACK_EVENT);");
                } else {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        close_web = (ImageView) findViewById(R.id.close_web);
        // Always finishes, whatever the history or the control flag says.
        close_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);

        rightTextView = (TextView) findViewById(R.id.right);

        // Subscribes for image preview and upload results. Both subscriptions end at
        // ActivityEvent.DESTROY.
        registerRxBusEvents();

        webview = (BridgeWebView) findViewById(R.id.webview);

        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        // Tapping the error view clears isErrorPage before reloading. Without that, onPageFinished
        // would skip hideErrorPage and the error view would stay over a page that loaded.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isErrorPage = false;
                webview.reload();
            }
        });

        intent = getIntent();
        main_url = intent.getStringExtra("h5_web_url");

        Log.e("h5log", "h5 main_url==" + main_url);
        // Uses the boolean extra named "intent", default false, to decide whether to show top_bar.
        showTopbar = intent.getBooleanExtra("intent", false);
        if (showTopbar) {
            top_bar.setVisibility(View.VISIBLE);
        }
        // Called last because it loads main_url, which is set just above.
        initWebView();
    }

    /**
     * Fills apiQueue, configures the WebView, starts loading main_url and registers every bridge
     * handler. All handlers answer through HostJsScope.h5PostLocalCallBack with the
     * CallBackFunction the bridge passes in, or with one stored in a field earlier.
     */
    private void initWebView() {

        // Names in this list are what checkApi reports as supported. A handler registered below
        // but not listed here is reported as missing; checkApi itself is one such name.
        apiQueue.add("takePicture");
        apiQueue.add("selectPicture");
        apiQueue.add("viewPicture");
        apiQueue.add("uploadPicture");

        apiQueue.add("logout");
        apiQueue.add("getUserInfo");
        apiQueue.add("exitApp");
        apiQueue.add("sendHttpRequest");
        apiQueue.add("dial");
        apiQueue.add("login");
        apiQueue.add("setTitle");
        apiQueue.add("setOptionMenu");
        apiQueue.add("showOptionMenu");
        apiQueue.add("hideOptionMenu");
        apiQueue.add("pushWindow");
        apiQueue.add("popWindow");
        apiQueue.add("setBackOption");
        apiQueue.add("openApp");
        apiQueue.add("testVoiceBroadcast");
        apiQueue.add("savePicture");
        apiQueue.add("scan");
        apiQueue.add("authV2");
        apiQueue.add("tradePay");
        apiQueue.add("getNearbyWIFI");
        apiQueue.add("startBroadcast");
        apiQueue.add("stopBroadcast");
        apiQueue.add("getAppVersion");
        apiQueue.add("upgradeApp");
        apiQueue.add("openDetectVoiceRight");
        apiQueue.add("updateNativePage");
        apiQueue.add("setServerUrl");
        apiQueue.add("removeH5Source");
        apiQueue.add("resetAll");
        apiQueue.add("downLoadH5Source");
        apiQueue.add("hideSplash");
        apiQueue.add("writeLogToApp");
        apiQueue.add("openWifi");
        apiQueue.add("shardBySystem");
        apiQueue.add("gotoWallet");



        // MyWebViewClient extends BridgeWebViewClient, so bridge message URLs are still handled by
        // the library. It adds the error page, the ready events and the scheme checks.
        webview.setWebViewClient(new MyWebViewClient(webview));

        webview.setWebChromeClient(new WebChromeClient() {

            // A received title containing "404" anywhere is treated like a load error and shows
            // the error layout.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i(TAG, "onReceivedTitle:title ------>" + title);
                if (title.contains("404")) {
                    showErrorPage();//如果标题包含404这些特殊文字，则也认为出错了。
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

        // File access is on, but scripts from file URLs can read neither other files nor other
        // origins. LOAD_NO_CACHE makes every load fetch again instead of using the HTTP cache.
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(false);
        // The app tokens are appended to the default user agent so pages can tell they run inside
        // this app. Example: "Mozilla/5.0 ..." becomes "Mozilla/5.0
        // ...;androidapp/cross-bmios;webJSY/1.0.0".
        String ua = webview.getSettings().getUserAgentString();
        webview.getSettings().setUserAgentString(ua + ";androidapp/cross-bmios;webJSY/1.0.0");
        // 低渲染优先级
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        // 普通字体
        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // 默认文字缩放百分比
        webview.getSettings().setTextZoom(100);

        // loadUrl returns before the page runs. The handlers below are registered in the same pass
        // on the main thread, so they exist before the page's scripts can reach them.
        webview.loadUrl(main_url);

        webview.registerHandler("shardBySystem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                String outFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "yz" + System.currentTimeMillis() + ".jpg";
                File file = new File(outFile);
                if (jsonObject != null && jsonObject.get("imageBase64Str") != null) {
                    String imageBase64Str = jsonObject.get("imageBase64Str").getAsString();
                    Log.e("h5log", imageBase64Str);
                    // Strips a data-URL prefix by cutting at the first comma. Example:
                    // "data:image/jpeg;base64,AAAA" keeps "AAAA". With no comma, indexOf gives -1
                    // and substring(0) keeps the whole string.
                    int prefixEnd = imageBase64Str.indexOf(",");
                    String base64Content = imageBase64Str.substring(prefixEnd + 1);
                    Log.e("h5log", base64Content);


                    // A decode or write failure is only logged. The share intent below is built
                    // and started in either case.
                    try {
                        //Base64解码
                        byte[] bytes = Base64.decode(base64Content.getBytes(), Base64.DEFAULT);
                        FileOutputStream os = new FileOutputStream(file);
                        //文件写入存储
                        os.write(bytes);
                        os.close();
                        Log.e("h5log", file.length() + "");
                    } catch (Exception e) {
                        Log.e("h5log", e.toString());
                        e.printStackTrace();
                    }


                }
                Uri uri;
                // Up to API 23 a plain file URI is shared. Newer releases get a FileProvider
                // content URI, with the authority from FileProviderHelper.
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(H5BridgeFragment.this, FileProviderHelper.getFileProviderAuthority(H5BridgeFragment.this), file);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//uri可以是file路径的
                shareIntent.setType("image/*");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser gets an empty title, and the NEW_TASK flag is set on the share
                // intent itself.
                startActivity(Intent.createChooser(shareIntent, ""));
            }
        });


        // Opens the system Wi-Fi settings screen. The page is not told whether Wi-Fi was turned
        // on.
        webview.registerHandler("openWifi", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);

            }
        });

        webview.registerHandler("hideSplash", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                loading_layout.setVisibility(View.GONE);
            }
        });

        webview.registerHandler("writeLogToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);

                if (jsonObject != null && jsonObject.get("text") != null) {
                    String h5TestResult = "" + jsonObject.get("text").getAsString();
                }


            }
        });

        webview.registerHandler("updateNativePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.logWarn("h5page--- H5 " + data);

                Intent i = new Intent("updateNativePage");

                if (data.contains("newsPage")) {
                    i.putExtra("page", "newsPage");
                    sendBroadcast(i);
                } else if (data.contains("orderPage")) {
                    i.putExtra("page", "orderPage");
                    sendBroadcast(i);
                }
            }
        });

        // Switches the server address. It clears app data, saves the new server_url, empties
        // STRING_GUID, then kills the process so the next launch starts with the new address.
        // Example: {"url":"<new address>"}. Missing or empty url does nothing.
        webview.registerHandler("setServerUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);

                if (jsonObject != null && jsonObject.get("url") != null) {
                    String url = "" + jsonObject.get("url").getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        DataCleanManager.cleanApplicationData(H5BridgeFragment.this);

                        SharedPrefs.putString(H5BridgeFragment.this, "server_url", url);
                        SharedPrefs.putString(H5BridgeFragment.this, "STRING_GUID", "");
                        Log.e("h5log", url);
                        // killProcess ends this process at once. Nothing after it runs, and the
                        // page never gets a reply.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        });


        // Clears app data and kills the process. resetAll below does exactly the same two steps.
        webview.registerHandler("removeH5Source", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                DataCleanManager.cleanApplicationData(H5BridgeFragment.this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        webview.registerHandler("resetAll", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                DataCleanManager.cleanApplicationData(H5BridgeFragment.this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        // Starts FetchUtil.downLoadH5zip for a non-empty "url". There is no reply, so the page
        // can't tell when or whether the download finished.
        webview.registerHandler("downLoadH5Source", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);

                if (jsonObject != null && jsonObject.get("url") != null) {
                    String url = "" + jsonObject.get("url").getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        FetchUtil.downLoadH5zip(url);
                    }
                }
            }
        });

        // Sends the user back to login: posts event_302_code on RxBus, then opens LoginActivity
        // with CLEAR_TOP and logout "1". Same steps as the success path of logout, minus the
        // server call and the reply.
        webview.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                RxBus.getInstance().post("event_302_code", "");

                Intent intent = new Intent(H5BridgeFragment.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("logout", "1");
                startActivity(intent);
            }
        });

        // Opens HelpActivity and sends no reply.
        webview.registerHandler("openDetectVoiceRight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(H5BridgeFragment.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        // Needs both location permissions to read Wi-Fi scan results. request() is issued first.
        // If the permissions are not granted yet, an explanation dialog is shown over the system
        // prompt, and both outcomes close it.
        webview.registerHandler("getNearbyWIFI", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionUtils.with(H5BridgeFragment.this)
                        .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .request(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // A partial grant gets no reply at all. Only a full grant reads
                                // the scan results.
                                if (allGranted) {
                                    dismissTopDialog();
                                    Log.e("h5log", "------");
                                    if (WifiUtils.isWifiEnabled(H5BridgeFragment.this)) {

                                        // Each scan result's SSID is added in scan order. The same
                                        // name seen on several access points appears more than
                                        // once.
                                        List<ScanResult> scanResults = WifiUtils.getScanResults(WifiUtils.getWifiManager(H5BridgeFragment.this));

                                        if (scanResults != null) {
                                            List<String> wifiList = new ArrayList<>();
                                            for (ScanResult scanResult : scanResults) {
                                                wifiList.add(scanResult.SSID);
                                            }

                                            // An empty list is reported as code "-1" with success
                                            // false. A null scanResults gets no reply.
                                            if (wifiList.size() > 0) {
                                                HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getNearbyWIFI", wifiList, function);
                                            } else {
                                                HostJsScope.h5PostLocalCallBack(webview, "-1", "未取到wif信息", false, "getNearbyWIFI", null, function);
                                            }
                                        }
                                    } else {
                                        // With Wi-Fi off the user sees a dialog that leads to
                                        // Wi-Fi settings instead, and the page gets no reply.
                                        CommonDialog commonDialog = new CommonDialog(H5BridgeFragment.this);
                                        commonDialog.setContent("请先开启手机Wi-Fi功能");
                                        commonDialog.setConfirmButton("去开启", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(intent);
                                                commonDialog.dismiss();
                                            }
                                        });
                                        commonDialog.show();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                dismissTopDialog();
                                HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启wifi权限", false, "getNearbyWIFI", null, function);
                            }
                        });

                if (!PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showTopDialog("为了您能正常使用玛卡龙、快小盒相关功能，请向您申请【定位】功能以获取附近WIFI，完成配网工作，保证功能的正常使用！");
                }

            }
        });


        // Starts Wi-Fi provisioning. "content" is itself a JSON string that is parsed a second
        // time. Example: {"content":"{\"name\":\"MyNet\",\"password\":\"pw\"}"} starts
        // SmartConfigHelper with ssid "MyNet" and password "pw". No reply is sent.
        webview.registerHandler("startBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("content") != null) {
                    Log.e("h5log", "---1111content11111---");
                    String content = jsonObject.get("content").getAsString();

                    if (!TextUtils.isEmpty(content)) {
                        JsonObject wifiJson = HostJsScope.Json2JsonObject(content);

                        String ssid = "" + wifiJson.get("name").getAsString();
                        String password = "" + wifiJson.get("password").getAsString();
                        // An earlier session is stopped first, so only one provisioning run is
                        // active at a time.
                        if (smartConfig != null) {
                            smartConfig.stop();
                        }
                        smartConfig = new SmartConfigHelper(H5BridgeFragment.this);
                        smartConfig.start(ssid, password);
                    }
                }
            }
        });

        webview.registerHandler("stopBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Safe before any startBroadcast call because of the null check. The helper object
                // is kept, so onDestroy may call stop on it again.
                if (smartConfig != null) {
                    smartConfig.stop();
                }
            }
        });

        webview.registerHandler("openApp", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("url") != null) {
                    String url = "" + jsonObject.get("url").getAsString();
                    Response_Base responseResultBase2 = new Response_Base();
                    responseResultBase2.setResultObject(null);

                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);

                            responseResultBase2.setCode("0");
                            responseResultBase2.setSuccess(true);
                            HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "openApp", responseResultBase2, function);
                            return;
                        } catch (Exception e) {
                            responseResultBase2.setCode("-1");
                            responseResultBase2.setSuccess(false);
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "", true, "openApp", responseResultBase2, function);
                            return;
                        }

                    }
                }
            }
        });

        webview.registerHandler("setBackOption", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("control") != null) {
                    control = jsonObject.get("control").getAsBoolean();
                }
            }
        });

        webview.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("title") != null) {
                    String titleText = "" + jsonObject.get("title").getAsString();
                    title.setText(titleText);
                }

                if (jsonObject != null && jsonObject.get("background") != null) {
                    String background = "" + jsonObject.get("background").getAsString();
                    top_bar.setBackgroundColor(Color.parseColor(background));
                }

                if (jsonObject != null && jsonObject.get("color") != null) {
                    String color = "" + jsonObject.get("color").getAsString();
                    title.setTextColor(Color.parseColor(color));
                }

                if (jsonObject != null && jsonObject.get("showClose") != null) {
                    boolean showClose = jsonObject.get("showClose").getAsBoolean();
                    if (showClose) {
                        close_web.setVisibility(View.VISIBLE);
                    } else {
                        close_web.setVisibility(View.GONE);
                    }
                }
            }
        });

        webview.registerHandler("setOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("title") != null) {
                    String titleText = "" + jsonObject.get("title").getAsString();
                    rightTextView.setText(titleText);
                }

                if (jsonObject != null && jsonObject.get("color") != null) {
                    String color = "" + jsonObject.get("color").getAsString();
                    rightTextView.setTextColor(Color.parseColor(color));
                }
            }
        });


        webview.registerHandler("showOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                rightTextView.setVisibility(View.VISIBLE);
            }
        });

        webview.registerHandler("hideOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                rightTextView.setVisibility(View.GONE);
            }
        });

        webview.registerHandler("testVoiceBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


                try {
                    JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                    if (jsonObject != null && jsonObject.get("text") != null) {
                        String text = "" + jsonObject.get("text").getAsString();

                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setTitle(text);
                        if (PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.READ_PHONE_STATE)) {
                            SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing or queuing throws, a fixed confirmation phrase is queued
                    // instead of the page's text, again only with READ_PHONE_STATE granted.
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setTitle("语音播报成功");

                    if (PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.READ_PHONE_STATE)) {
                        try {
                            Logger.logInfo("=== SpeechUtilOffline play Content:" + orderInfo.getTitle());

                            SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

        webview.registerHandler("pushWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.logInfo(data);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null) {
                    Intent intent = new Intent(H5BridgeFragment.this, H5BridgeOtherActivity.class);

                    String titleText = "";

                    String background = "";
                    String color = "";

                    if (jsonObject.get("param") != null) {
                        // "param" is cast straight to JsonObject. A non-object value there throws
                        // ClassCastException outside the inner try.
                        JsonObject param = (JsonObject) jsonObject.get("param");

                        if (param != null) {
                            try {
                                // All three keys are read with get(), which returns null when a
                                // key is absent. The next getAsString then throws, the catch runs,
                                // and "showTop" is added while extras already put stay. A missing
                                // title object adds "showTop" directly.
                                JsonObject title = (JsonObject) param.get("title");
                                if (title != null) {
                                    titleText = "" + title.get("title").getAsString();
                                    if (!TextUtils.isEmpty(titleText)) {
                                        intent.putExtra("title", titleText);
                                    }

                                    background = "" + title.get("background").getAsString();
                                    if (!TextUtils.isEmpty(background)) {
                                        intent.putExtra("background", background);
                                    }

                                    color = "" + title.get("color").getAsString();
                                    if (!TextUtils.isEmpty(color)) {
                                        intent.putExtra("color", color);
                                    }
                                } else {
                                    intent.putExtra("showTop", "showTop");
                                }
                            } catch (Exception e) {
                                Log.e("h5log", e.toString());
                                intent.putExtra("showTop", "showTop");
                            }
                        }
                    }

                    String suffixParams = "";
                    String target = "";
                    String url = "";

                    if (jsonObject.get("suffixParams") != null) {
                        suffixParams = "" + jsonObject.get("suffixParams").getAsString();
                    }
                    if (jsonObject.get("url") != null) {
                        url = "" + jsonObject.get("url").getAsString();

                        if (!TextUtils.isEmpty(url)) {
                            if (jsonObject.get("target") != null) {
                                target = "" + jsonObject.get("target").getAsString();
                            }
                            if ("local".equals(target)) {
                                url = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + url + "?s=" + SharedPrefs.getString(H5BridgeFragment.this, "sessionId") + "&statusBarHeight=0&android=4.1&SDK=" + Build.VERSION.SDK_INT
                                        + suffixParams + "&url=" + SharedPrefs.getString2(H5BridgeFragment.this, "server_url", "https://app.example/");
                            }

                            // Runs for every target, so non-local addresses get "&" plus
                            // suffixParams. Local ones already had suffixParams inserted above and
                            // get it a second time here.
                            if (!TextUtils.isEmpty(suffixParams)) {
                                url += "&" + suffixParams;
                            }

                            // The new window gets the final address and the stored sessionId. An
                            // empty url means nothing starts.
                            intent.putExtra("h5_web_url", url);
                            intent.putExtra("sessionId", SharedPrefs.getString(H5BridgeFragment.this, "sessionId"));
                            startActivity(intent);
                        }
                    }
                }
            }
        });


        //关闭当前窗口
        apiQueue.add("popWindow");
        // Closes only this window and sends no reply.
        webview.registerHandler("popWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        webview.registerHandler("getAppVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with the installed version name as the payload.
                HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getAppVersion", SystemUtils.getVersionName(H5BridgeFragment.this), function);
            }
        });

        webview.registerHandler("upgradeApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The whole data string is parsed as Response_upgrade. The download dialog opens
                // only when an AppVersion is present, and its address is used as the download
                // address.
                Response_upgrade response_upgrade = GsonUtils.fromJson(data, Response_upgrade.class);
                Log.e("data", data);
                if (response_upgrade != null && response_upgrade.getAppVersion() != null) {
                    AppVersion appVersion = response_upgrade.getAppVersion();
                    String downloadUrl = appVersion.getAddress();
                    showVersionUpdate(appVersion, downloadUrl);
                }
            }
        });

        webview.registerHandler("checkApi", new BridgeHandler() {

            // Replies code "0" only when the given apiName is in apiQueue. Example:
            // {"apiName":"scan"} gives "0" with success true. {"apiName":"checkApi"} gives "-1"
            // because that name is not listed. A missing apiName gives "-1" with the data-format
            // message.
            @Override
            public void handler(String data, CallBackFunction function) {

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                boolean result = false;
                String code = "-1";
                String msg = "";

                if (jsonObject != null && jsonObject.get("apiName") != null) {
                    String requestedApi = jsonObject.get("apiName").getAsString();
                    Log.i(TAG, "H5Fragment apiName:" + requestedApi);
                    if (!TextUtils.isEmpty(requestedApi) && apiQueue.contains(requestedApi)) {
                        result = true;
                        code = "0";
                        msg = "支持该接口";
                    } else {
                        result = false;
                        code = "-1";
                        msg = "接口不存在";
                    }
                } else {
                    result = false;
                    code = "-1";
                    msg = "数据格式有问题";
                }
                Response_Base responseResultBase2 = new Response_Base();
                responseResultBase2.setResultObject(null);
                HostJsScope.h5PostLocalCallBack(webview, code, msg, result, "checkApi", responseResultBase2, function);

            }
        });


        webview.registerHandler("dial", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JsonObject json = HostJsScope.Json2JsonObject(data);
                if (json != null && json.has("mobile") && !json.get("mobile").isJsonNull()) {
                    try {
                        String mobile = json.get("mobile").getAsString();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Response_Base responseResultBase2 = new Response_Base();
                        responseResultBase2.setCode("0");
                        responseResultBase2.setSuccess(true);
                        responseResultBase2.setResultObject(null);

                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "dial", responseResultBase2, function);
                    } catch (Exception e) {
                        Toast.makeText(H5BridgeFragment.this, "暂不支持", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        webview.registerHandler("sendHttpRequest", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                HostJsScope scope = new HostJsScope();
                Log.e("h5log", "------ sendHttpRequest:data==>" + data);
                scope.resultCallBack(webview, "sendHttpRequest", data, function);
            }
        });

        webview.registerHandler("exitApp", new DefaultHandler() {

            // Brings the home screen to front. This activity is not finished, and no reply is
            // sent.
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }

        });

        webview.registerHandler("getUserInfo", new DefaultHandler() {

            // The reply payload is a UserInfo that holds only the stored sessionId.
            @Override
            public void handler(String data, CallBackFunction function) {
                // 回调给H5

                Response_Base responseResultBase2 = new Response_Base();
                UserInfo ui = new UserInfo();
                ui.setSessionId(SharedPrefs.getString(H5BridgeFragment.this, "sessionId"));
                HostJsScope.h5PostLocalCallBack(webview, "0", "获取用户信息", true, "getUserInfo", ui, function);
            }
        });

        webview.registerHandler("logout", new BridgeHandler() {

            // Calls the server logout through H5Subscription. Failure replies "-1" only when a
            // response object arrives, and onNeedLogin sends nothing.
            @Override
            public void handler(String data, CallBackFunction function) {
                H5Subscription.h5LogoutSubscription(data, new ResponseSubscriber() {

                    @Override
                    public void onFail(Response_Base responseResultBase) {
                        if (responseResultBase != null) {
                            String msg = responseResultBase.getMsg();
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, "logout", "", function);
                        }
                    }

                    @Override
                    public void onSuccess(Response_Base responseResultBase) {
                        // On success it resets string_movekoubei to "0", posts event_302_code,
                        // opens login with CLEAR_TOP, and only then replies "0" to the page.
                        SharedPrefs.putString(H5BridgeFragment.this, "string_movekoubei", "0");

                        RxBus.getInstance().post("event_302_code", "");


                        Intent intent = new Intent(H5BridgeFragment.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("logout", "1");
                        startActivity(intent);

                        Response_Base responseResultBase2 = new Response_Base();
                        responseResultBase2.setCode("0");
                        responseResultBase2.setSuccess(true);
                        responseResultBase2.setResultObject(null);
                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "logout", responseResultBase2, function);
                    }

                    @Override
                    public void onNeedLogin(String msg) {

                    }
                });
            }
        });

        // js -- android
        webview.registerHandler("takePicture", new BridgeHandler() {

            // The page's JSON becomes a Photo that sets compression, maximum size and crop. The
            // capture runs only after CAMERA is granted. Denial and partial grants get no reply.
            @Override
            public void handler(String data, CallBackFunction function) {

                PermissionUtils.with(H5BridgeFragment.this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (allGranted) {
                                    Photo photoH5 = GsonUtils.fromJson(data, Photo.class);
                                    TakePhoto takePhoto = getTakePhoto();

                                    if (photoH5 != null) {

                                        Compress compress = photoH5.getCompress();
                                        MaxSize maxSize = photoH5.getMaxSize();

                                        // With neither compression nor maximum size given,
                                        // compression is switched off for this capture.
                                        if (compress == null && maxSize == null) {
                                            takePhoto.onEnableCompress(null, false);
                                        } else {

                                            LubanOptions.Builder builder = new LubanOptions.Builder();
                                            //压缩
                                            if (maxSize != null) {
                                                // Width and height apply only when both are
                                                // non-empty strings. Integer.parseInt throws
                                                // NumberFormatException on non-numeric text.
                                                if (!TextUtils.isEmpty(maxSize.getWidth()) && !TextUtils.isEmpty(maxSize.getHeight())) {
                                                    int width = Integer.parseInt(maxSize.getWidth());
                                                    int height = Integer.parseInt(maxSize.getHeight());
                                                    builder.setMaxWidth(width).setMaxHeight(height);
                                                }
                                            }
                                            if (compress != null) {
                                                // The size limit is multiplied by 1024 before it is
                                                // passed to the builder. Example: sizeLimit 300
                                                // becomes setMaxSize(307200), with the unit taken
                                                // from the request.
                                                builder.setMaxSize(compress.getSizeLimit() * 1024).setUnit(compress.getUnit());
                                            }
                                            LubanOptions option = builder.create();
                                            CompressOptions compressOptions = CompressOptions.ofLuban(option);
                                            // Pixel compression is switched on only here.
                                            // selectPicture builds the same options without it.
                                            compressOptions.enablePixelCompress(true);
                                            takePhoto.onEnableCompress(compressOptions, true);
                                        }

                                        Crop crop = photoH5.getCrop();
                                        if (crop != null) {
                                            // The crop aspect comes from the width and height
                                            // ratios, and the output format comes from the
                                            // request.
                                            CropOptions cropOptions = new CropOptions.Builder()
                                                    .setAspectX(crop.getWidthRatio())
                                                    .setAspectY(crop.getHeightRatio())
                                                    .setFormat(photoH5.getFormat())//保存图片的格式
                                                    .create();
                                            Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photoH5.getFormat());
                                            takePhoto.onPickFromCaptureWithCrop(TImageFiles.getTempFileUri(), cropOptions);
                                        } else {
                                            // Both capture paths write to a temp file URI from
                                            // TImageFiles. The result reaches takeSuccess,
                                            // takeFail or takeCancel.
                                            takePhoto.onPickFromCapture(TImageFiles.getTempFileUri());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {

                            }
                        });
                // Set right after request() is issued, so takeSuccess and takeFail see this call's
                // name and callback when the capture ends.
                apiName = "takePicture";
                takePictureCallBackFunction = function;
            }
        });

        // js -- android
        webview.registerHandler("selectPicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Asks for READ_MEDIA_IMAGES, then picks from the gallery with the same
                // compression and crop options as takePicture. onGranted does not check allGranted
                // here. Denial gets no reply.
                PermissionUtils.with(H5BridgeFragment.this)
                        .permission(Manifest.permission.READ_MEDIA_IMAGES)
                        .request(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {

                                // The temp file is named "temp/" plus the current milliseconds
                                // plus ".jpg" under external storage, and its parent folder is
                                // created when missing. Only the single-image crop branch uses
                                // this URI.
                                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                       Logger.logInfo("--- img path=" + file.getPath());
                                Uri imageUri = Uri.fromFile(file);

                       Logger.logInfo("--- imageUri=" + imageUri.getPath());

                                Photo photoH5 = GsonUtils.fromJson(data, Photo.class);

                                if (photoH5 != null) {
                            Logger.logInfo("--- 开始压缩");
                                    Compress compress = photoH5.getCompress();
                                    MaxSize maxSize = photoH5.getMaxSize();
                                    TakePhoto takePhoto = getTakePhoto();
                                    if (compress == null && maxSize == null) {
                                        takePhoto.onEnableCompress(null, false);
                                    } else {
                                        LubanOptions.Builder builder = new LubanOptions.Builder();
                                        //压缩
                                        if (maxSize != null) {
                                            if (!TextUtils.isEmpty(maxSize.getWidth()) && !TextUtils.isEmpty(maxSize.getHeight())) {
                                                int width = Integer.parseInt(maxSize.getWidth());
                                                int height = Integer.parseInt(maxSize.getHeight());
                                                builder.setMaxWidth(width);
                                                builder.setMaxHeight(height);
                                            }
                                        }
                                        if (compress != null) {
                                            builder.setMaxSize(compress.getSizeLimit() * 1024).setUnit(compress.getUnit());
                                        }
                                        LubanOptions option = builder.create();
                                        CompressOptions compressOptions = CompressOptions.ofLuban(option);
                                        takePhoto.onEnableCompress(compressOptions, true);
                                    }


                                    // A maxNum above 1 picks several images, each cropped when
                                    // crop is set. A value of 1 or less picks one image.
                                    int maxPick = photoH5.getMaxNum();

                                    if (maxPick > 1) {

                                        Crop crop = photoH5.getCrop();
                                        if (crop != null) {
                                            Logger.logDebug(" crop mulitule pictures with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photoH5.getFormat());

                                            CropOptions cropOptions = new CropOptions.Builder()
                                                    .setAspectX(crop.getWidthRatio())
                                                    .setAspectY(crop.getHeightRatio())
                                                    .setFormat(photoH5.getFormat())//保存图片的格式
                                                    .create();

                                            takePhoto.onPickMultipleWithCrop(maxPick, cropOptions);
                                        } else {
                                            takePhoto.onPickMultiple(maxPick);
                                        }
                                    } else {
                                        Crop crop = photoH5.getCrop();
                                        if (crop != null) {
                                            Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photoH5.getFormat());

                                            CropOptions cropOptions = new CropOptions.Builder()
                                                    .setAspectX(crop.getWidthRatio())
                                                    .setAspectY(crop.getHeightRatio())
                                                    .setFormat(photoH5.getFormat())//保存图片的格式
                                                    .create();
                                            takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                                        } else {
                                            takePhoto.onPickFromGallery();
                                        }
                                    }

                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {

                            }
                        });
                apiName = "selectPicture";
                selectPictureCallBackFunction = function;
            }
        });


        // 保存图片到本地
        webview.registerHandler("savePicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JsonObject json = HostJsScope.Json2JsonObject(data);

                if (json != null && json.get("url") != null) {
                    String url = "" + json.get("url").getAsString();
                    savePictureCallBackFunction = function;

                    if (!TextUtils.isEmpty(url)) {
                        saveImage(url);
                    }
                    apiName = "savePicture";
                }
            }
        });


        webview.registerHandler("scan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                scanCallBackFunction = function;

                PermissionUtils.with(H5BridgeFragment.this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                dismissTopDialog();

                                Intent intent = new Intent(H5BridgeFragment.this, ScanActivity.class);

                                // The optional "title" and "text" values pass to ScanActivity.
                                // "from" tells it which caller started it.
                                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                                if (jsonObject != null && jsonObject.get("title") != null) {
                                    String titleText = "" + jsonObject.get("title").getAsString();
                                    intent.putExtra("title", titleText);
                                }

                                if (jsonObject != null && jsonObject.get("text") != null) {
                                    String text = "" + jsonObject.get("text").getAsString();
                                    intent.putExtra("text", text);
                                }

                                intent.putExtra("from", "H5BridgeActivity");
                                // Request code 5 is what onActivityResult matches to send the
                                // scanned code back to the page.
                                startActivityForResult(intent, 5);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                dismissTopDialog();
                                // Denial replies with code "11" and success false.
                                HostJsScope.h5PostLocalCallBack(webview, "11", "未开启摄像头权限", false, "scan", null, scanCallBackFunction);
                            }
                        });

                // The explanation dialog is shown only when CAMERA is not yet granted. The
                // callbacks above dismiss it.
                if (!PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.CAMERA)) {
                    showTopDialog("为了您能正常使用【扫码】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");
                }


            }

        });


        webview.registerHandler("authV2", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                authV2CallBackFunction = function;
                getSign();
            }
        });


        webview.registerHandler("tradePay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                payV2CallBackFunction = function;

                JsonObject jsonObject = HostJsScope.Json2JsonObject(data);
                if (jsonObject != null && jsonObject.get("payType") != null) {
                    String payType = "" + jsonObject.get("payType").getAsString();
                    String orderInfo = "" + jsonObject.get("orderInfo").getAsString();
                    if ("alipay".equals(payType)) {
                        payV2(orderInfo);
                    }
                }
            }
        });


        // js -- android
        webview.registerHandler("viewPicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens PhotoViewActivity at the given index over the given files. The reply comes
                // later through the event_imagepreview_result subscription.
                Image image = GsonUtils.fromJson(data, Image.class);

                if (image != null) {

                    Intent intent = new Intent(H5BridgeFragment.this, PhotoViewActivity.class);
                    intent.putExtra("currentIndex", image.getCurrent());
                    intent.putStringArrayListExtra("files", image.getFiles());
                    startActivity(intent);
                    apiName = "viewPicture";
                    photoviewCallBackFunction = function;
                }
            }
        });

        // js -- android
        webview.registerHandler("uploadPicture", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Needs a non-empty url and READ_MEDIA_IMAGES. TUtils.uploadPictures does the
                // upload, and its result comes back through the event_uploadpicture_result
                // subscription in registerRxBusEvents.
                Logger.logDebug("upload data==== " + data);
                final Upload imgUpload = GsonUtils.fromJson(data, Upload.class);

                if (imgUpload != null) {
                    String url = imgUpload.getUrl();

                    if (!TextUtils.isEmpty(url)) {

                        uploadPictureCallBackFunction = function;
                        PermissionUtils.with(H5BridgeFragment.this)
                                .permission(Manifest.permission.READ_MEDIA_IMAGES)
                                .request(new PermissionListener() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean allGranted) {
                                        if (allGranted) {
                                            dismissTopDialog();
                                            TUtils.uploadPictures(webview, imgUpload.getUrl(), imgUpload.getFile(), imgUpload.getData());
                                            apiName = "uploadPicture";
                                        }


                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                        dismissTopDialog();
                                        // Denial replies "-1" with success false and clears the
                                        // stored callback.
                                        HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "uploadPicture", "", uploadPictureCallBackFunction);
                                        if (uploadPictureCallBackFunction != null) {
                                            uploadPictureCallBackFunction = null;
                                        }
                                    }
                                });

                        if (!PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.READ_MEDIA_IMAGES)) {
                            showTopDialog("为了您能正常上传身份证，完成身份认证等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
                        }
                    }
                }
            }

        });

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves TakePhoto state before the activity state, so a capture that is still pending
        // survives recreation. getTakePhoto().onCreate in onCreate reads it back.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns the check result to the photo library. Only WAIT stores the parameter, because
        // only then does onRequestPermissionsResult need it later.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeCancel() {
        // A cancelled capture or pick clears both callbacks without replying, so the page never
        // gets an answer for that call.
        if (takePictureCallBackFunction != null) {
            takePictureCallBackFunction = null;
        }

        if (selectPictureCallBackFunction != null) {
            selectPictureCallBackFunction = null;
        }


    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Both callbacks are answered with "-1" when set, using apiName as the API name, then
        // cleared.
        if (takePictureCallBackFunction != null) {
            HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, apiName, "", takePictureCallBackFunction);
            takePictureCallBackFunction = null;
        }

        if (selectPictureCallBackFunction != null) {
            HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, apiName, "", selectPictureCallBackFunction);
            selectPictureCallBackFunction = null;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        if (result != null) {

            if (takePictureCallBackFunction != null) {
                TImage tImage = result.getImage();
                if (tImage != null) {
                    String tImageFilePath = tImage.getCompressPath();
                    if (TextUtils.isEmpty(tImageFilePath)) {
                        tImageFilePath = tImage.getOriginalPath();
                    }

                    if (!TextUtils.isEmpty(tImageFilePath)) {
                        HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, "file://" + tImageFilePath, takePictureCallBackFunction);
                        takePictureCallBackFunction = null;
                    }
                }
            }

            // selectPicture gets every image path with the same fallback and prefix. An empty or
            // null image list sends nothing and keeps the callback.
            if (selectPictureCallBackFunction != null) {
                List<TImage> allFile = result.getImages();
                List<String> files = new ArrayList<>();
                if (allFile != null && allFile.size() > 0) {
                    for (TImage tImage : allFile) {
                        if (tImage != null) {
                            String path = tImage.getCompressPath();
                            if (TextUtils.isEmpty(path)) {
                                path = tImage.getOriginalPath();
                            }
                            files.add("file://" + path); // 本地
                            Logger.logDebug(" images ==== " + path);
                        }
                    }
                    if (files.size() > 0) {
                        HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, files, selectPictureCallBackFunction);
                        selectPictureCallBackFunction = null;
                    }

                }
            }
        }
    }

    /**
     * PayTask.payV2 waits for the payment to finish, so it runs on a new thread. Its result map
     * reaches mHandler as SDK_PAY_FLAG. An empty orderInfo is answered at once with "-1".
     */
    public void payV2(final String orderInfo) {
        if (!TextUtils.isEmpty(orderInfo)) {

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(H5BridgeFragment.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            HostJsScope.h5PostLocalCallBack(webview, "-1", "未获取到orderInfo", true, "tradePay", "", payV2CallBackFunction);
            if (payV2CallBackFunction != null) {
                payV2CallBackFunction = null;
            }

        }
    }

    /**
     * Modal dialog that points the user to app settings. "去设置" opens the settings screen and
     * closes the dialog. "取消" closes the dialog and also finishes this activity.
     * setCancelable(false) means only these buttons close it.
     */
    public void permissionDialog(String content) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle("请开启相关权限");

        commonDialog.setContent(content);

        commonDialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(H5BridgeFragment.this);
                commonDialog.dismiss();
            }
        });

        commonDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                finish();
            }
        });

        commonDialog.setCancelable(false);
        commonDialog.show();
    }

    /**
     * Replaces the topDialog field with a new dialog and shows it. The field lets dismissTopDialog
     * close it when the permission result arrives.
     */
    public void showTopDialog(String content) {
        topDialog = new TipDialog(this);
        topDialog.setMessage(content);
        topDialog.show();
    }

    /**
     * Setting isErrorPage stops onPageFinished from hiding the error layout. It also lets
     * onKeyDown pass the back key to the default handling.
     */
    public void showErrorPage() {
        errorLayout.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
        isErrorPage = true;
    }

    /**
     * Does not touch isErrorPage. Only the error layout's click listener resets the flag before it
     * reloads.
     */
    public void hideErrorPage() {
        errorLayout.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * True from a load error or a "404" title until the user taps the error view. Read by
     * onPageFinished and onKeyDown.
     */
    private boolean isErrorPage;

    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("h5log", " onPageStarted----");


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first, so the bridge library's own page-finished setup comes before the
            // alias line that reads window.WebViewJavascriptBridge.
            super.onPageFinished(view, url);
            if (!isErrorPage) {
                hideErrorPage();
            }
            // Exposes the bridge under window.YzJSBridge, with call as another name for
            // callHandler. The page is then told it is ready through READY_EVENT and readyFunc().
            view.loadUrl("javascript:window.YzJSBridge = window.WebViewJavascriptBridge;window.YzJSBridge.call = window.YzJSBridge.callHandler;");
            view.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.READY_EVENT);");
            view.loadUrl("javascript:readyFunc();");
            // The loading views are hidden on every finished load, error pages included.
            loading_layout.setVisibility(View.GONE);
            dismissLoading();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG, failingUrl + "onReceivedError==" + description + "     errorCode" + errorCode);
            // Shows the native error layout for any reported load error and sets isErrorPage.
            showErrorPage();//显示错误页面
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("h5log", " shouldOverrideUrlLoading----");
            // URLs with the first custom scheme, and any URL starting with "tel" after trimming,
            // are handed to the system through ACTION_VIEW. Returning true keeps them out of the
            // WebView.
            if (url.startsWith("taobao://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;

            } else if (url.trim().startsWith("tel")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Everything else goes to BridgeWebViewClient, which also handles the bridge's own
            // message URLs.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionManager together with invokeParam, which invoke() stored when a
        // check returned WAIT.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    /**
     * Opens DownLoadDialogActivity with the download address, the AppVersion and autoLogin
     * "H5Bridge".
     */
    public void showVersionUpdate(AppVersion appVersion, String downloadUrl) {
        Logger.logInfo("=== showVersionUpdate - appVersion: " + appVersion.getVersion() + " url: " + downloadUrl);
        Intent intent = new Intent(H5BridgeFragment.this, DownLoadDialogActivity.class);
        intent.putExtra("url", downloadUrl);
        intent.putExtra("autoLogin", "H5Bridge");


        intent.putExtra("appVersion", appVersion);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this activity gets a new intent, a non-empty h5_web_url is loaded into the existing
        // WebView. main_url is not changed, so event_event_load_url still reloads the first
        // address.
        super.onNewIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra("h5_web_url");
            if (!TextUtils.isEmpty(url)) {
                webview.loadUrl(url);
                Log.e("h5nav", "onNewIntent:url== " + url);
            }

        }
    }

    @Override
    protected void onResume() {
        // Tells the page it is in front again with RESUME_EVENT, and stops PlayerMusicService,
        // which onPause starts.
        super.onResume();
        Log.i(TAG, "onResume");
        webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.RESUME_EVENT);");
        stopService(new Intent(this, PlayerMusicService.class));

    }

    @Override
    protected void onPause() {
        // Starts PlayerMusicService every time the activity leaves the foreground. onResume stops
        // it again.
        super.onPause();
        Intent starter = new Intent(this, PlayerMusicService.class);
        startService(starter);
    }

    @Override
    protected void onDestroy() {
        // Stops provisioning, destroys the WebView and unregisters the receiver that onCreate
        // registered.
        super.onDestroy();
        if (smartConfig != null) {
            smartConfig.stop();
        }
        if (this.webview != null) {
            this.webview.destroy();
        }
        if (myRecriver != null) {
            unregisterReceiver(myRecriver);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result code 5 together mark a scan result. A non-empty "code" is sent with
        // "0". A "cancel" extra gives code "10". Anything else gives "11". Null data sends
        // nothing.
        if (requestCode == 5 && resultCode == 5) {
            if (data != null) {

                String code = data.getStringExtra("code");

                if (!TextUtils.isEmpty(code)) {
                    HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "scan", code, scanCallBackFunction);
                } else {

                    String text = data.getStringExtra("cancel");
                    if (!TextUtils.isEmpty(text)) {
                        // 用户取消扫码
                        HostJsScope.h5PostLocalCallBack(webview, "10", "", false, "scan", null, scanCallBackFunction);
                    } else {
                        HostJsScope.h5PostLocalCallBack(webview, "11", "", false, "scan", null, scanCallBackFunction);
                    }
                }
            }

        } else {
            // Every other result goes to TakePhoto so capture and gallery picks can finish.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        // super.onActivityResult runs after either branch.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so TakePhoto can restore what onSaveInstanceState saved.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Status bar setup: transparent with a white color, dark icons and fitsSystemWindows on.
        ImmersionBar.with(this)
                .reset()
                .transparentStatusBar()
                .statusBarColor(R.color.color_ffffff)
                .statusBarDarkFont(true, 0.01f)
                .flymeOSStatusBarFontColor(R.color.color_333333)
                .fitsSystemWindows(true)
                .supportActionBar(false)
                .addTag("tag")
                .getTag("tag")
                .init();
        setContentView(R.layout.activity_h5bridgeweb);

        AndroidBug5497Workaround.assistActivity(this);

        // The layout is already set here, as init's view lookups require.
        init();

        // Listens for the updateH5Page action, whose "event" extra MyRecriver reads.
        myRecriver = new MyRecriver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("updateH5Page");
        registerReceiver(myRecriver, intentFilter);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same choice as the toolbar back button. When isErrorPage is true the key goes to
        // super.onKeyDown instead. True is returned for every back press handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isErrorPage) {
            if (control) {

                webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.BACK_EVENT);");

            } else {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * An "event_voice_broadcat" event makes the page fire NEW_ORDER_EVENT. An
     * "event_event_load_url" event closes the loading view and reloads main_url. A missing or
     * other event does nothing.
     */
    class MyRecriver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String event = intent.getStringExtra("event");
            if (!StringUtils.isEmpty(event)) {
                if ("event_voice_broadcat".equals(event)) {
                    // 通知H5有新订单
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.NEW_ORDER_EVENT);");
                        }
                    });
                } else if ("event_event_load_url".equals(event)) {
                    dismissLoading();
                    webview.loadUrl(main_url);
                }
            }
        }

    }


    /**
     * Worker thread that saves one remote image through FileUtils.saveImageToGallery, so that call
     * runs off the main thread. It then replies to savePictureCallBackFunction.
     */
    private class WriteString extends Thread {
        private String url;

        public WriteString(String url) {
            this.url = url;
        }

        public void run() {
            super.run();
            final String savedPath = FileUtils.saveImageToGallery(H5BridgeFragment.this, this.url);
            Response_Base responseResultBase2 = new Response_Base();
            responseResultBase2.setResultObject(null);
            // A non-empty saved path means success. The media scanner broadcast for that file gets
            // it listed in the gallery.
            if (!TextUtils.isEmpty(savedPath)) {
                responseResultBase2.setCode("0");
                responseResultBase2.setSuccess(true);
                HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "savePicture", responseResultBase2, savePictureCallBackFunction);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(savedPath);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);

            } else {
                responseResultBase2.setCode("-1");
                responseResultBase2.setSuccess(false);

                // An empty path is reported as code "-1" with success false.
                HostJsScope.h5PostLocalCallBack(webview, "-1", "", false, "savePicture", responseResultBase2, savePictureCallBackFunction);

            }
        }

    }

    /**
     * Starts WriteString only when the permission is fully granted. Denial replies "-1" with a
     * failure Response_Base. The top dialog is shown under the condition below and closed on
     * grant.
     */
    private void saveImage(String url) {
        PermissionUtils.with(H5BridgeFragment.this)
                .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                .request(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            dismissTopDialog();
                            new WriteString(url).start();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        Response_Base responseResultBase2 = new Response_Base();
                        responseResultBase2.setResultObject(null);
                        responseResultBase2.setCode("-1");
                        responseResultBase2.setSuccess(false);
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "savePicture", responseResultBase2, savePictureCallBackFunction);
                    }
                });

        if (!PermissionUtils.isGranted(H5BridgeFragment.this, Manifest.permission.READ_MEDIA_IMAGES)) {
            showTopDialog("为了您能正常使用【保存图片】等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
        }
    }

    /**
     * Two RxBus subscriptions, each ending at ActivityEvent.DESTROY. They deliver results from
     * PhotoViewActivity and the picture upload to the page.
     */
    void registerRxBusEvents() {

        RxBus.with(H5BridgeFragment.this).setEvent("event_imagepreview_result").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
            @Override
            public void call(BusEvent<?> busEvent) {

                if (busEvent != null && "event_imagepreview_result".equals(busEvent.tag)) {
                    // The event data must be a Response_Base. Its code, message and success flag
                    // are forwarded as they are, and the viewPicture callback is then cleared.
                    Response_Base responseResultBase2 = (Response_Base) busEvent.getData();

                    if (responseResultBase2 != null) {
                        String code = responseResultBase2.getCode();
                        String msg = responseResultBase2.getMsg();

                        HostJsScope.h5PostLocalCallBack(webview, code, msg, responseResultBase2.success(), "viewPicture", responseResultBase2, photoviewCallBackFunction);

                        if (photoviewCallBackFunction != null) {
                            photoviewCallBackFunction = null;
                        }
                    }
                }
            }
        }).create();

        RxBus.with(H5BridgeFragment.this).setEvent("event_uploadpicture_result").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
            @Override
            public void call(BusEvent<?> busEvent) {

                if (busEvent != null && "event_uploadpicture_result".equals(busEvent.tag)) {
                    // The upload result must be a String. A JSON object string is sent back with
                    // "0" as the payload. A string that doesn't parse as an object throws and goes
                    // to the catch, which replies "-1" with the raw text. An empty result replies
                    // "-1". Each branch clears the upload callback.
                    String uploadResult = (String) busEvent.getData();
                    Logger.logDebug("uploadResult :: " + uploadResult);
                    if (!TextUtils.isEmpty(uploadResult)) {
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JsonObject returnData = jsonParser.parse(uploadResult).getAsJsonObject();
                            if (returnData != null) {
                                HostJsScope.h5PostLocalCallBack(webview, "0", "图片上传成功", true, "uploadPicture", returnData, uploadPictureCallBackFunction);
                                Log.e("h5log", "------uploadPictureCallBackFunction");

                                if (uploadPictureCallBackFunction != null) {
                                    uploadPictureCallBackFunction = null;
                                }

                            } else {
                                Log.e("h5log", "------returnData==null");
                                HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                                Log.e("h5log", "------uploadPictureCallBackFunction");
                                if (uploadPictureCallBackFunction != null) {
                                    uploadPictureCallBackFunction = null;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("h5log", "------returnData==null");
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                            Log.e("h5log", "------Exception==" + e.toString());
                            if (uploadPictureCallBackFunction != null) {
                                uploadPictureCallBackFunction = null;
                            }

                        }
                    } else {
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "图片格式不支持", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                        if (uploadPictureCallBackFunction != null) {
                            uploadPictureCallBackFunction = null;
                        }

                    }
                }
            }
        }).create();

    }


}
