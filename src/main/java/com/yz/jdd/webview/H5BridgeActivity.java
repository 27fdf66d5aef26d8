/*
 * Hosts a BridgeWebView page and serves the named bridge calls that page code makes, such as
 * photos, payment, authorization, scanning, Wi-Fi setup, upgrades and navigation. initWebView
 * registers one BridgeHandler per call name and loads main_url. Calls that finish later keep their
 * CallBackFunction in a field until the answer arrives. Answers come from permission listeners,
 * worker threads through mHandler, RxBus events, onActivityResult or the TakePhoto result methods.
 * Each answer goes back through HostJsScope.h5PostLocalCallBack, and the field is usually cleared
 * afterwards. Lifecycle methods and the back key also push events such as RESUME_EVENT and
 * BACK_EVENT into the page as javascript: URLs.
 */
package com.yz.jdd.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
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

import bus.BusEvent;
import bus.RxBus;
import dialog.CommonDialog;
import dialog.TipDialog;
import lifecycle.ActivityEvent;
import permission.PermissionListener;
import permission.PermissionUtils;
import rx.functions.Action1;
import smartconfig.SmartConfigHelper;
import common.StringUtils;
import wifi.WifiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements TakeResultListener so the TakePhoto proxy can deliver capture and pick results to
 * takeSuccess, takeFail and takeCancel. Implements InvokeListener so the proxy's permission checks
 * pass through invoke before each TakePhoto call runs.
 */
public class H5BridgeActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    public static final String TAG = "zx";
    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static final int SDK_PAY_FLAG = 2;
    /**
     * Static, so one value is shared by every instance of this activity. It records the last
     * photo-related call name, and takeSuccess and takeFail use it as the api name in their
     * replies.
     */
    private static String apiName;
    ImageView back;
    ImageView close_web;
    LinearLayout loading_layout;
    TextView rightTextView;
    TextView title;
    SmartConfigHelper smartConfig;
    private BridgeWebView webview;
    private IntentFilter intentFilter;
    private MyRecriver myRecriver;
    private Button button;
    private Button scan;
    private EditText editText;
    /**
     * Set by setBackOption. When true, the back arrow and the back key do not navigate; they send
     * BACK_EVENT to the page and let page code decide.
     */
    private boolean control;
    private LinearLayout errorLayout;
    /**
     * Becomes true in showErrorPage and false only when the error layout is tapped. While it is
     * true, onPageFinished keeps the error layout up and onKeyDown passes the back key to the
     * default handling.
     */
    private boolean isErrorPage;
    /**
     * Start URL taken from the "h5_web_url" extra in init. MyRecriver reloads it on the load-url
     * event.
     */
    private String main_url = "";
    RelativeLayout top_bar;
    boolean showTopbar;
    private Intent intent;
    /**
     * Pending reply handles, one per asynchronous bridge call. Each is stored when the call
     * arrives and mostly nulled after it is answered once. A second call of the same kind before
     * the first is answered overwrites the stored handle, so only the newer call receives a reply.
     */
    private CallBackFunction photoviewCallBackFunction;
    private CallBackFunction uploadPictureCallBackFunction;
    private CallBackFunction takePictureCallBackFunction;
    private CallBackFunction selectPictureCallBackFunction;
    private CallBackFunction savePictureCallBackFunction;
    private CallBackFunction payV2CallBackFunction;
    private CallBackFunction authV2CallBackFunction;
    private CallBackFunction updateVersionBackFunction;
    private CallBackFunction pushWindowFunction;
    private CallBackFunction scanCallBackFunction;
    /**
     * Names that checkApi reports as supported. It is filled at the top of initWebView and is
     * separate from the actual registerHandler calls.
     */
    private List<String> apiQueue = new ArrayList<String>();

    /**
     * Runs PayTask.payV2 on a new thread because the SDK call blocks until payment ends. The
     * result map is then handed to mHandler with what = SDK_PAY_FLAG, and the handler answers on
     * the thread that created mHandler. An empty orderInfo is rejected at once with code "-1".
     */
    public void payV2(final String orderInfo) {
        if (!TextUtils.isEmpty(orderInfo)) {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(H5BridgeActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());
                    // what = SDK_PAY_FLAG (2) lets handleMessage tell this payment result apart
                    // from the authorization result, which uses what = 1.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // The failure reply goes out before the handle is cleared, because h5PostLocalCallBack
            // needs the handle to reach the page.
            HostJsScope.h5PostLocalCallBack(webview, "-1", "未获取到orderInfo", true, "tradePay", "", payV2CallBackFunction);
            if (payV2CallBackFunction != null) {
                payV2CallBackFunction = null;
            }
        }
    }

    /**
     * Same thread-and-handler pattern as payV2, using AuthTask.authV2 with the server-issued sign.
     * The result arrives in handleMessage with what = 1.
     */
    private void authV2(final String sign) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(H5BridgeActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(sign, true);
                Message msg = new Message();
                // 1 is the authorization case in handleMessage. It must stay distinct from
                // SDK_PAY_FLAG (2).
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * First step of the authV2 bridge call. It asks the server for a sign through
     * RequestHelper.unionSign and shows a loading dialog until a callback arrives. A non-empty
     * sign starts authV2. An empty sign or a failure with a message answers authV2CallBackFunction
     * with "-1".
     */
    private void getSign() {
        showLoading("正在加载...");
        RequestHelper.unionSign(new DefaultResponseSubscriber() {

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoading();
            }

            @Override
            public void onNeedLogin(String code) {
                // A login-required response only closes the loading dialog. The page gets no
                // reply, and authV2CallBackFunction stays set.
                dismissLoading();

            }

            @Override
            public void onFail(Response_Base respond) {
                dismissLoading();
                // The page is answered only when the server sent a non-empty message. With an
                // empty message, the handle stays pending.
                if (!TextUtils.isEmpty(respond.getMsg())) {
                    HostJsScope.h5PostLocalCallBack(webview, "-1", respond.getMsg(), true, "authV2", "", authV2CallBackFunction);
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }
                }
            }

            @Override
            public void onSuccess(Response_Base result) {
                dismissLoading();
                // Assumes the result object is a String. Any other type would fail with a
                // ClassCastException at this cast.
                String sign = (String) result.getResultObject();
                if (!TextUtils.isEmpty(sign)) {
                    authV2(sign);

                } else {
                    HostJsScope.h5PostLocalCallBack(webview, "-1", "未获取到sign", true, "authV2", "", authV2CallBackFunction);
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }
                }
            }
        });
    }

    /**
     * Created in a field initializer, so its no-argument constructor binds it to the Looper of the
     * thread that builds the activity. The two SDK worker threads post here so that the replies
     * are sent from that thread, not from the workers.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The payment reply always uses code "0" and passes the whole PayResult.
                    // Success or failure is left for page code to read from the result status
                    // inside it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    //回传支付结果
                    HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "tradePay", payResult, payV2CallBackFunction);
                    if (payV2CallBackFunction != null) {
                        payV2CallBackFunction = null;
                    }

                    break;
                }
                case 1: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        //返回成功
                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "authV2", authResult.getAuthCode(), authV2CallBackFunction);

                    } else {
                        // 其他状态值则为授权失败
                        //返回失败
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "授权失败", true, "authV2", "", authV2CallBackFunction);


                    }
                    // Cleared after either branch, so each authV2 call gets exactly one answer
                    // from this path.
                    if (authV2CallBackFunction != null) {
                        authV2CallBackFunction = null;
                    }
                    break;
                }

            }
        }

    };

    /**
     * Reads the launch extras and binds every view and its click handler. It must run after
     * setContentView so that each findViewById finds its view. initWebView is called last, once
     * webview and the other views it touches are bound.
     */
    private void init() {

        //获取为h5界面存储的sessionId
        String sessionId = getIntent().getStringExtra("sessionId");
        // The stored sessionId is replaced only when the extra differs from it and is non-empty. A
        // missing or empty extra keeps the previous session.
        if (!SharedPrefs.getString2(H5BridgeActivity.this, "sessionId", "").equals(sessionId)) {
            if (!TextUtils.isEmpty(sessionId)) {
                SharedPrefs.putString(H5BridgeActivity.this, "sessionId", sessionId);
            }
        }
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        // Any non-empty "loading" extra hides the splash at once. Otherwise it stays until
        // onPageFinished or the hideSplash call.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("loading"))) {
            loading_layout.setVisibility(View.GONE);
        }
        editText = (EditText) findViewById(R.id.edittext);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the typed address with fixed query parameters appended. For example,
                // typing "page.html" loads "page.html?android=4.1&statusBarHeight=40". The
                // appended text always starts with "?", even when the typed address already has a
                // query.
                if (!TextUtils.isEmpty(editText.getText().toString())) {

                    webview.loadUrl((editText.getText().toString()) + "?android=4.1&statusBarHeight=40");

                }
            }
        });

        scan = (Button) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //扫码
                Intent intent = new Intent(H5BridgeActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        top_bar = (RelativeLayout) findViewById(R.id.top_bar);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With control set by setBackOption, the page handles back through BACK_EVENT.
                // Otherwise the arrow walks back through WebView history and closes the activity
                // when no history is left.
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
        close_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        title = (TextView) findViewById(R.id.title);
        rightTextView = (TextView) findViewById(R.id.right);

        registerRxBusEvents();

        webview = (BridgeWebView) findViewById(R.id.webview);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        // Tapping the error layout clears isErrorPage before reloading, so the next onPageFinished
        // will hide the error layout again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isErrorPage = false;
                webview.reload();

            }
        });

        intent = getIntent();

        main_url = intent.getStringExtra("h5_web_url");
        Log.e("lkf", "h5 main_url==" + main_url);
        // The boolean extra named "intent" decides whether the top bar is shown. It stays hidden
        // by default.
        showTopbar = intent.getBooleanExtra("intent", false);
        if (showTopbar) {
            top_bar.setVisibility(View.VISIBLE);
        }

        initWebView();

    }

    /**
     * Fills apiQueue, installs the WebView and Chrome clients, tunes the settings, loads main_url,
     * and then registers one BridgeHandler per bridge call name. Handlers that finish later store
     * their CallBackFunction in a field; the others answer inline or not at all.
     */
    private void initWebView() {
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

        // MyWebViewClient extends BridgeWebViewClient, and every override calls super. The
        // bridge's own URL handling and page-finish work therefore still run.
        webview.setWebViewClient(new MyWebViewClient(webview));

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i(TAG, "onReceivedTitle:title ------>" + title);
                // Only titles containing '#' are checked. The part before the first '#' is
                // searched for "404". For example, "404#missing" gives "404" and shows the error
                // page, while "Order 404" has no '#' and is ignored.
                if (title.indexOf('#') != -1) {
                    String error404 = title.substring(0, title.indexOf('#'));
                    //找不到页面改变状态
                    if (error404.contains("404")) {
                        //页面找不到展示报错页面
                        showErrorPage();
                    }
                }
            }
        });
        // File URLs may be loaded, which pushWindow needs for its local target. Scripts in file
        // URLs are denied access to other file URLs and to other origins.
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // LOAD_NO_CACHE makes every load go to the network, or to disk for file URLs, instead of
        // the HTTP cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(false);

        // Appends two ';'-separated markers to the platform user agent, so pages and servers can
        // recognize this container from request headers.
        String orgUA = webview.getSettings().getUserAgentString();
        String newUA = orgUA + ";" + "androidapp/cross-bmios" + ";" + "webJSY/" + "1.0.0";
        webview.getSettings().setUserAgentString(newUA);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);

        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webview.getSettings().setTextZoom(100);


        webview.loadUrl((main_url));


        // Decodes the "imageBase64Str" field into a new JPEG in the public Pictures directory and
        // opens the system share chooser with it. The handle passed in is never answered.
        webview.registerHandler("shardBySystem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String  file_name = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/yz" + System.currentTimeMillis() + ".jpg";

                File newFile = new File(file_name);
                //把图片写入到上面创建的文件中
                if(obj != null && obj.get("imageBase64Str") != null) {
                    String imageBase64Str = obj.get("imageBase64Str").getAsString();
                    Log.e("lkf", imageBase64Str);
                    // Removes a data-URL prefix. For "data:image/png;base64,AAAA" the comma is at
                    // index 21, so the content is "AAAA". Without a comma, indexOf gives -1, start
                    // + 1 is 0, and the whole string is decoded.
                    int start = imageBase64Str.indexOf(",");
                    String content = imageBase64Str.substring(start+1);
                    Log.e("lkf", content);
                    try {
                        byte[] fileByte = Base64.decode(content.getBytes(), Base64.DEFAULT);

                        FileOutputStream fos = new FileOutputStream(newFile);
                        fos.write(fileByte);
                        fos.close();
                        Log.e("lkf", newFile.length() + "");
                    } catch (Exception e) {
                        Log.e("lkf",e.toString());
                        e.printStackTrace();
                    }
                }

                Uri uri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(newFile);
                } else {

                    uri = FileProvider.getUriForFile(H5BridgeActivity.this, FileProviderHelper.getFileProviderAuthority(H5BridgeActivity.this), newFile);

                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);//"android.intent.action.SEND"
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content Uri.
                // setFlags replaces all earlier flags, so it runs before addFlags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, ""));
            }
        });

        // Opens the system Wi-Fi settings screen without reading data or replying.
        webview.registerHandler("openWifi", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        // Hides the splash on the page's request, which lets the page keep it up past
        // onPageFinished when the "loading" extra was empty.
        webview.registerHandler("hideSplash", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                loading_layout.setVisibility(View.GONE);//关闭闪屏
            }
        });

        webview.registerHandler("writeLogToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String h5_log = "";
                if (obj != null && obj.get("text") != null) {
                    h5_log = obj.get("text").getAsString();
                } else {
                    return;
                }
            }
        });


        // Tells native pages to refresh by broadcasting action "updateNativePage" with a "page"
        // extra. The raw data text is searched, not parsed, and "newsPage" is tested first. Data
        // containing both names therefore sends only newsPage, and data with neither sends
        // nothing.
        webview.registerHandler("updateNativePage", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.logWarn("ljm--- H5 " + data);
                //发送广播
                Intent intent = new Intent("updateNativePage");

                if (data.contains("newsPage")) {
                    intent.putExtra("page", "newsPage");
                    H5BridgeActivity.this.sendBroadcast(intent);
                } else if (data.contains("orderPage")) {
                    intent.putExtra("page", "orderPage");
                    H5BridgeActivity.this.sendBroadcast(intent);
                } else {
                    return;
                }
            }
        });

        // Switches the server: a non-empty "url" field leads to a data clean, then the new
        // "server_url" is stored and "STRING_GUID" is reset. Last, the process is killed, so the
        // new value is read only once the app starts again. Nothing is sent back to the page.
        webview.registerHandler("setServerUrl", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {

                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String url;
                if (obj != null && obj.get("url") != null) {
                    url = "" + obj.get("url").getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        //修改url
                        DataCleanManager.cleanApplicationData(H5BridgeActivity.this);
                        SharedPrefs.putString(H5BridgeActivity.this, "server_url", url);
                        SharedPrefs.putString(H5BridgeActivity.this, "STRING_GUID", "");
                        Log.e("lkf", url);
                        // Killing the process ends this handler and the whole app at once, so the
                        // page never gets a reply.
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                }
            }
        });


        webview.registerHandler("removeH5Source", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                // Clears app data and ends the process, with the same steps as resetAll.
                DataCleanManager.cleanApplicationData(H5BridgeActivity.this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });


        webview.registerHandler("resetAll", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                DataCleanManager.cleanApplicationData(H5BridgeActivity.this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        /**
         * 下载H5包
         */
        webview.registerHandler("downLoadH5Source", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {



                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                // A non-empty "url" is handed to FetchUtil.downLoadH5zip. Nothing is sent back to
                // the page here.
                if (obj != null && obj.get("url") != null) {
                    String url = "" + obj.get("url").getAsString();
                    if (!TextUtils.isEmpty(url)) {
                        FetchUtil.downLoadH5zip(url);
                    }
                }

            }
        });


        // Sends the user to LoginActivity. The "event_302_code" RxBus post goes out first;
        // CLEAR_TOP removes activities above an existing LoginActivity, and "logout" = "1" is
        // passed to it.
        webview.registerHandler("login", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                RxBus.getInstance().post("event_302_code", "");
                Intent intent = new Intent(H5BridgeActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("logout", "1");
                startActivity(intent);
            }
        });
        // Opens HelpActivity; no data is read and no reply is sent.
        webview.registerHandler("openDetectVoiceRight", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(H5BridgeActivity.this, HelpActivity.class);
                startActivity(intent);

            }
        });

        // Returns the SSIDs of the current Wi-Fi scan results, which need location permission. The
        // request is made first. The explanation dialog is shown after it only when permission is
        // missing, and the listener callbacks dismiss it.
        webview.registerHandler("getNearbyWIFI", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionUtils.with(H5BridgeActivity.this).permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        dismissTopDialog();
                        //未开启权限
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启wifi权限", false, "getNearbyWIFI", null, function);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With `all` false, when only part of the permissions was granted, nothing
                        // is done. The page gets no reply, and the explanation dialog stays open.
                        if (all) {
                            dismissTopDialog();
                            if (WifiUtils.isWifiEnabled(H5BridgeActivity.this)) {
                                List<ScanResult> list = WifiUtils.getScanResults(WifiUtils.getWifiManager(H5BridgeActivity.this));
                                //返回扫描到的wifi列表
                                List<String> ssids = new ArrayList<>();
                                // Duplicate or empty SSIDs are kept as they are, so the list
                                // mirrors the scan results one by one.
                                for (ScanResult item : list) {
                                    ssids.add(item.SSID);
                                }
                                // An empty scan list is treated as failure ("-1") rather than a
                                // successful empty answer.
                                if (!ssids.isEmpty()) {
                                    HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getNearbyWIFI", ssids, function);
                                } else {
                                    HostJsScope.h5PostLocalCallBack(webview, "-1", "未取到wif信息", false, "getNearbyWIFI", null, function);
                                }
                            } else {
                                // With Wi-Fi switched off, the user is offered the settings
                                // screen, and the page gets no reply.
                                CommonDialog dialog = new CommonDialog(H5BridgeActivity.this);
                                dialog.setContent("请先开启手机Wi-Fi功能");
                                dialog.setConfirmButton("去开启", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        dialog.dismiss();

                                    }
                                });
                                dialog.show();

                            }
                        }
                    }
                });

                // Runs right after the request call, so the dialog shows while the permission
                // prompt is pending and is closed by onGranted or onDenied.
                if (!PermissionUtils.isGranted(H5BridgeActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showTopDialog("为了您能正常使用玛卡龙、快小盒相关功能，请向您申请【定位】功能以获取附近WIFI，完成配网工作，保证功能的正常使用！");
                }
            }

        });


        // Starts a SmartConfigHelper broadcast with a Wi-Fi name and password. They come from the
        // "content" field, which is itself a JSON string with "name" and "password" keys.
        webview.registerHandler("startBroadcast", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                //分割wifi名字和密码
                String name = "", password = "";
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String content = "";

                if (obj != null && obj.get("content") != null) {
                    content = obj.get("content").getAsString();
                    if (!TextUtils.isEmpty(content)) {
                        //做序列化去取wifi名字，密码
                        JsonObject jsonObject = HostJsScope.Json2JsonObject(content);
                        // Both keys are read without a null check. Content lacking either key
                        // makes get() return null, and getAsString then throws.
                        name = "" + jsonObject.get("name").getAsString();
                        password = "" + jsonObject.get("password").getAsString();
                        // Any running broadcast is stopped before the new helper replaces it, so
                        // at most one helper is active at a time. onDestroy and stopBroadcast stop
                        // the current one.
                        if (smartConfig != null) {
                            smartConfig.stop();
                        }
                        smartConfig = new SmartConfigHelper(H5BridgeActivity.this);
                        smartConfig.start(name, password);
                    }
                }

            }
        });

        // Stops the current helper if one exists. The field keeps pointing at it afterwards.
        webview.registerHandler("stopBroadcast", new BridgeHandler() {
            //添加数据事件订阅（监听）
            @Override
            public void handler(String data, CallBackFunction function) {
                if (smartConfig != null) {
                    smartConfig.stop();
                }
            }

        });


        /**
         * 打开支付宝
         */
        webview.registerHandler("openApp", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Opens a payment app link through an ACTION_VIEW intent. Only URLs beginning with
                // "alipays:" or "alipay" are acted on; any other URL gets no reply. If no app can
                // handle the link, startActivity throws, and the catch answers with code "-1".
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String url = "";
                if (obj != null && obj.get("url") != null) {
                    url = "" + obj.get("url").getAsString();
                    Response_Base respond = new Response_Base();
                    respond.setResultObject(null);
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            respond.setCode("0");
                            respond.setSuccess(true);
                            HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "openApp", respond, function);
                        } catch (Exception e) {
                            respond.setCode("-1");
                            respond.setSuccess(false);
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "", true, "openApp", respond, function);
                        }
                    }
                }
            }
        });

        /**
         * 拦截返回按钮
         */
        webview.registerHandler("setBackOption", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                if (obj != null && obj.get("control") != null) {
                    // Stores the page's choice about handling back itself. It is read by the back
                    // arrow and by onKeyDown.
                    control = obj.get("control").getAsBoolean();
                }
            }
        });

        /**
         * 设置标题
         */
        webview.registerHandler("setTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Updates the native top bar: the title text, the bar and text colours, and
                // whether the close button shows. Colours go through Color.parseColor, so
                // "#RRGGBB" or "#AARRGGBB" strings and named colours such as "red" work. An
                // unparseable colour throws IllegalArgumentException.
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String title_;
                if (obj != null && obj.get("title") != null) {
                    title_ = "" + obj.get("title").getAsString();
                    title.setText(title_);
                }
                if (obj != null && obj.get("background") != null) {
                    String background = "" + obj.get("background").getAsString();
                    top_bar.setBackgroundColor(Color.parseColor(background));
                }

                if (obj != null && obj.get("color") != null) {
                    String color = "" + obj.get("color").getAsString();
                    title.setTextColor(Color.parseColor(color));

                }

                // showClose true shows the close button and false hides it; when the key is
                // absent, the current state is left unchanged.
                if (obj != null && obj.get("showClose") != null) {
                    boolean isShowClose = obj.get("showClose").getAsBoolean();
                    if (isShowClose) {
                        close_web.setVisibility(View.VISIBLE);
                    } else {
                        close_web.setVisibility(View.GONE);
                    }

                }
            }
        });


        /**
         * 设置右边菜单
         */
        webview.registerHandler("setOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Sets the right-hand menu text and colour. Visibility is controlled separately by
                // showOptionMenu and hideOptionMenu.
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String title_;
                if (obj != null && obj.get("title") != null) {
                    title_ = "" + obj.get("title").getAsString();

                    rightTextView.setText(title_);
                }

                if (obj != null && obj.get("color") != null) {
                    String color = "" + obj.get("color").getAsString();
                    rightTextView.setTextColor(Color.parseColor(color));
                }

            }
        });

        /**
         * 显示右边菜单
         */
        webview.registerHandler("showOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Shows the right-hand menu view. No click action for it is set in this class.
                rightTextView.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 隐藏右边菜单
         */
        webview.registerHandler("hideOptionMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                rightTextView.setVisibility(View.GONE);
            }
        });


        /**
         * 语音合成
         */
        webview.registerHandler("testVoiceBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Queues the "text" field for speech through SpeechTtsManager with QUEUED
                // priority, after any items already waiting. Speech happens only when
                // READ_PHONE_STATE is already granted. This handler never requests that
                // permission.
                String content = "";
                try {
                    JsonObject obj = HostJsScope.Json2JsonObject(data);
                    if (obj != null && obj.get("text") != null) {
                        content = "" + obj.get("text").getAsString();
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setTitle(content);
                        if (PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                            SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // If parsing or queuing throws, a fixed fallback sentence is queued instead,
                    // under the same permission check.
                    OrderInfo orderInfo = new OrderInfo();
                    content = "语音播报成功";
                    orderInfo.setTitle(content);
                    if (PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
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

        /**
         * 打开页面
         */
        webview.registerHandler("pushWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens a URL in a new H5BridgeOtherActivity and keeps the handle in
                // pushWindowFunction. Optional title styling comes from "param.title". The
                // "target" field can switch to the local unpacked page folder, and "suffixParams"
                // adds extra query text.
                pushWindowFunction = function;
                Logger.logInfo("---pushWindo === data:" + data);
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String url;

                if (obj != null) {
                    Intent intent = new Intent(H5BridgeActivity.this, H5BridgeOtherActivity.class);
                    String param = "";

                    if (obj.get("param") != null) {
                        //有背景色等 title
                        JsonObject objJsonObject = (JsonObject) obj.get("param");
                        if (objJsonObject != null) {

                            try {
                                // A missing "param.title" object sets "showTop". So does any
                                // failure while reading its fields, for example a missing
                                // "background" key. Extras put before the failure, such as
                                // "title", are kept.
                                JsonObject title = (JsonObject) objJsonObject.get("title");
                                if (title != null) {
                                    param = "" + title.get("title").getAsString();

                                    if (!TextUtils.isEmpty(param)) {

                                        intent.putExtra("title", param);
                                    }

                                    String background = "" + title.get("background").getAsString();
                                    if (!TextUtils.isEmpty(background)) {
                                        intent.putExtra("background", background);
                                    }

                                    String color = "" + title.get("color").getAsString();
                                    if (!TextUtils.isEmpty(color)) {

                                        intent.putExtra("color", color);
                                    }
                                } else {

                                    intent.putExtra("showTop", "showTop");
                                }
                            } catch (Exception e) {
                                Log.e("lkf", e.toString());
                                intent.putExtra("showTop", "showTop");
                            }
                        }
                    }

                    String suffixParams = "";
                    if (obj.get("suffixParams") != null) {
                        suffixParams = "" + obj.get("suffixParams").getAsString();
                    }


                    if (obj.get("url") != null) {
                        url = "" + obj.get("url").getAsString();
                        if (!TextUtils.isEmpty(url)) {
                            String target = "";
                            if (obj.get("target") != null) {
                                target = "" + obj.get("target").getAsString();
                                if ("local".equals(target)) {//如果调用的是H5页面则重新定位url
                                    url = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + url + "?s=" + SharedPrefs.getString(H5BridgeActivity.this, "sessionId") + "&statusBarHeight=0&android=4.1&SDK=" + Build.VERSION.SDK_INT + "" + suffixParams + "&url=" + SharedPrefs.getString2(H5BridgeActivity.this, "server_url", "https://app.shop.example/");
                                }
                            }

                            // Any non-empty suffixParams is also appended after an ampersand. For
                            // a non-local url "page?a=1" with suffixParams "b=2", the result is
                            // "page?a=1&b=2".
                            if (!TextUtils.isEmpty(suffixParams)) {
                                url = url + "&" + suffixParams;
                            }
                            // The new activity gets the final URL and the stored sessionId. The
                            // sessionId is stored by its own init when it is non-empty and differs
                            // from the stored value.
                            intent.putExtra("h5_web_url", url);
                            intent.putExtra("sessionId", SharedPrefs.getString(H5BridgeActivity.this, "sessionId"));
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        apiQueue.add("popWindow");
        /**
         * 关闭页面
         */
        webview.registerHandler("popWindow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Closes only this activity, and the page gets no reply.
                finish();
            }
        });
        /**
         * 获取app当前版本
         */
        webview.registerHandler("getAppVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Answers at once with the app's version name, such as "2.3.1", as the result.
                HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getAppVersion", SystemUtils.getVersionName(H5BridgeActivity.this), function);
            }
        });

        /**
         * app升级
         */
        webview.registerHandler("upgradeApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is parsed as a Response_upgrade. When it holds an AppVersion,
                // READ_MEDIA_IMAGES is requested, and once it is granted, DownLoadDialogActivity
                // is opened with the address from the AppVersion. A denial answers "-1"; a success
                // gets no direct reply.
                updateVersionBackFunction = function;
                Response_upgrade resp = GsonUtils.fromJson(data, Response_upgrade.class);
                Log.e("data", data);

                if (resp != null && resp.getAppVersion() != null) {
                    final AppVersion appVersion = resp.getAppVersion();
                    final String downLoadUrl = appVersion.getAddress();
                    PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new PermissionListener() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            dismissTopDialog();
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "upgradeApp", "", updateVersionBackFunction);
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                            if (all) {
                                dismissTopDialog();
                                showVersionUpdate(appVersion, downLoadUrl);
                            }

                        }
                    });

                    if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showTopDialog("为了保证版本正常更新，需向您申请媒体文件存储权限。如果不允许，将无法升级到新版本。");
                    }

                }
            }
        });
        /**
         * 沟通与h5层api校验接口
         */
        webview.registerHandler("checkApi", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Tells the page whether a call name is listed in apiQueue. The default reply is
                // code "-1" with a format-error message, used when "apiName" is missing or data is
                // not JSON. For example, {"apiName":"scan"} answers "0" with isSuccess true, and
                // {"apiName":"foo"} answers "-1" with a not-found message.
                String code = "-1";
                boolean isSuccess = false;
                String msg = "数据格式有问题";
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                Response_Base result = new Response_Base();
                if (obj != null && obj.get("apiName") != null) {
                    String requestedApi = obj.get("apiName").getAsString();
                    Log.i(TAG, "H5Bridge apiName:" + requestedApi);
                    // The match is an exact, case-sensitive List.contains. Duplicates in apiQueue
                    // do not change the result.
                    if (!TextUtils.isEmpty(requestedApi) && apiQueue.contains(requestedApi)) {
                        code = "0";
                        isSuccess = true;
                        msg = "支持该接口";
                    } else {
                        msg = "接口不存在";
                    }
                }
                result.setResultObject(null);
                HostJsScope.h5PostLocalCallBack(webview, code, msg, isSuccess, "checkApi", result, function);
            }


        });

        /**
         * 拨打电话dial
         */
        webview.registerHandler("dial", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Opens the dialer with the number filled in; ACTION_DIAL needs no call permission
                // and does not place the call. A missing or JSON-null "mobile" gives no reply at
                // all. If startActivity throws, only a toast is shown.
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String mobile = "";
                if (obj != null && obj.has("mobile") && !obj.get("mobile").isJsonNull()) {

                    try {
                        mobile = "" + obj.get("mobile").getAsString();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Response_Base result = new Response_Base();
                        result.setCode("0");
                        result.setSuccess(true);
                        result.setResultObject(null);
                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "dial", result, function);
                    } catch (Exception e1) {
                        Toast.makeText(H5BridgeActivity.this, "暂不支持", Toast.LENGTH_SHORT).show();


                    }
                }

            }
        });

        /**
         * sendHttpRequest
         */
        webview.registerHandler("sendHttpRequest", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Hands the raw data and the reply handle to a new HostJsScope, whose
                // resultCallBack performs the request and answers the page.
                HostJsScope scope = new HostJsScope();
                Log.e("lkf", "------ sendHttpRequest:data==>" + data);
                scope.resultCallBack(webview, "sendHttpRequest", data, function);

            }
        });

        /**
         * exitApp
         */
        webview.registerHandler("exitApp", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Moves the user to the home screen. This activity is not finished, so the page
                // stays in its task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        /**
         * 获取用户信息
         */
        webview.registerHandler("getUserInfo", new DefaultHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns a UserInfo that holds only the stored sessionId. The Response_Base made
                // here is not sent.
                Response_Base result = new Response_Base();
                UserInfo userInfo = new UserInfo();
                userInfo.setSessionId(SharedPrefs.getString(H5BridgeActivity.this, "sessionId"));
                HostJsScope.h5PostLocalCallBack(webview, "0", "获取用户信息", true, "getUserInfo", userInfo, function);
            }
        });

        /**
         * logout
         */
        webview.registerHandler("logout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Asks the server to log out through H5Subscription. On success it resets
                // "string_movekoubei" to "0", goes to LoginActivity the same way as the login
                // call, and answers "0". On failure with a response it answers "-1". A
                // login-required answer sends nothing.
                H5Subscription.h5LogoutSubscription(data, new ResponseSubscriber() {

                    @Override
                    public void onFail(Response_Base respond) {
                        if (respond != null) {
                            String msg = respond.getMsg();
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, "logout", "", function);
                        }
                    }

                    @Override
                    public void onSuccess(Response_Base obj) {
                        SharedPrefs.putString(H5BridgeActivity.this, "string_movekoubei", "0");
                        RxBus.getInstance().post("event_302_code", "");
                        Intent intent = new Intent(H5BridgeActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("logout", "1");
                        startActivity(intent);

                        Response_Base result = new Response_Base();
                        result.setCode("0");
                        result.setSuccess(true);
                        result.setResultObject(null);
                        HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "logout", result, function);
                    }

                    @Override
                    public void onNeedLogin(String msg) {

                    }
                });
            }
        });


        webview.registerHandler("takePicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Captures a photo with the camera, with optional compression and crop read from a
                // Photo parsed from data. The image itself arrives later in takeSuccess, which
                // answers takePictureCallBackFunction. A denied permission answers "-1" at once
                // and clears the handle.
                apiName = "takePicture";
                takePictureCallBackFunction = function;
                // Here the explanation dialog is shown before the permission request is made; the
                // other handlers show it after.
                if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.CAMERA)) {
                    showTopDialog("为了正常使用拍照功能，我们需要申请摄像头权限。如果拒绝授权，将无法使用拍照上传功能。");
                }
                PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.CAMERA).request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        dismissTopDialog();
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启相机权限", false, "takePicture", "", takePictureCallBackFunction);
                        if (takePictureCallBackFunction != null) {
                            takePictureCallBackFunction = null;
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Photo photo = GsonUtils.fromJson(data, Photo.class);
                            TakePhoto takePhoto_ = getTakePhoto();
                            if (photo != null) {
                                Compress compress = photo.getCompress();
                                MaxSize maxSize = photo.getMaxSize();
                                // With neither a compress block nor a maxSize block, compression
                                // is switched off. Otherwise a Luban-based setup is built from
                                // whichever blocks are present.
                                if (compress == null && maxSize == null) {
                                    takePhoto_.onEnableCompress(null, false);
                                } else {
                                    LubanOptions.Builder builder = new LubanOptions.Builder();
                                    // Width and height arrive as strings and go through
                                    // Integer.parseInt. A non-numeric value such as "800px" throws
                                    // NumberFormatException in this listener.
                                    if (maxSize != null && !TextUtils.isEmpty(maxSize.getWidth()) && !TextUtils.isEmpty(maxSize.getHeight())) {
                                        builder.setMaxWidth(Integer.parseInt(maxSize.getWidth())).setMaxHeight(Integer.parseInt(maxSize.getHeight()));
                                    }
                                    if (compress != null) {
                                        // getSizeLimit() is multiplied by 1024 before it is passed
                                        // on, so a sizeLimit of 200 becomes 204800 with the unit
                                        // from the same block.
                                        builder.setMaxSize(compress.getSizeLimit() * 1024).setUnit(compress.getUnit());
                                    }
                                    CompressOptions compressOptions = CompressOptions.ofLuban(builder.create());
                                    // Pixel compression is enabled only in this capture path;
                                    // selectPicture does not turn it on.
                                    compressOptions.enablePixelCompress(true);
                                    takePhoto_.onEnableCompress(compressOptions, true);
                                }
                                Crop crop = photo.getCrop();
                                if (crop != null) {
                                    CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(photo.getFormat()).create();
                                    Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photo.getFormat());
                                    // The crop aspect comes from the two ratios, for example
                                    // widthRatio 1 and heightRatio 1 for a square. The capture is
                                    // written to a temporary Uri from TImageFiles.
                                    takePhoto_.onPickFromCaptureWithCrop(TImageFiles.getTempFileUri(), cropOptions);
                                } else {
                                    takePhoto_.onPickFromCapture(TImageFiles.getTempFileUri());
                                }
                            }
                        }
                    }
                });
            }
        });

        webview.registerHandler("selectPicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                apiName = "selectPicture";
                selectPictureCallBackFunction = function;
                PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        dismissTopDialog();
                        HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启媒体库访问权限", false, "selectPicture", "", selectPictureCallBackFunction);
                        if (selectPictureCallBackFunction != null) {
                            selectPictureCallBackFunction = null;
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        dismissTopDialog();
                        // A fresh file under "temp" in external storage, named from the current
                        // time in milliseconds. Only the single-image crop path uses it, as the
                        // crop output Uri.
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "/temp/" + System.currentTimeMillis() + ".jpg");
                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        Logger.logInfo("--- img file path=" + file.getPath());
                        Uri imageUri = Uri.fromFile(file);
                        Logger.logInfo("--- imageUri=" + imageUri.getPath());
                        Photo photo = GsonUtils.fromJson(data, Photo.class);

                        if (photo != null) {
                            Compress compress = photo.getCompress();
                            MaxSize maxSize = photo.getMaxSize();
                            if (compress == null && maxSize == null) {
                                getTakePhoto().onEnableCompress(null, false);
                            } else {
                                LubanOptions.Builder builder = new LubanOptions.Builder();
                                if (maxSize != null && !TextUtils.isEmpty(maxSize.getWidth()) && !TextUtils.isEmpty(maxSize.getHeight())) {
                                    builder.setMaxWidth(Integer.parseInt(maxSize.getWidth()));
                                    builder.setMaxHeight(Integer.parseInt(maxSize.getHeight()));
                                }
                                if (compress != null) {
                                    builder.setMaxSize(compress.getSizeLimit() * 1024).setUnit(compress.getUnit());
                                }
                                CompressOptions compressOptions = CompressOptions.ofLuban(builder.create());
                                getTakePhoto().onEnableCompress(compressOptions, true);
                            }

                            int maxNum = photo.getMaxNum();

                            // maxNum above 1 uses multi-pick. 1, 0 or a missing value, which reads
                            // as 0 if getMaxNum returns an int, all take the single-image path.
                            if (maxNum > 1) {
                                Crop crop = photo.getCrop();
                                if (crop != null) {
                                    Logger.logDebug(" crop mulitule pictures with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photo.getFormat());
                                    CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(photo.getFormat()).create();
                                    // Uses the takePhoto field directly. It is already set because
                                    // onCreate calls getTakePhoto before any bridge call can
                                    // arrive.
                                    takePhoto.onPickMultipleWithCrop(maxNum, cropOptions);
                                } else {
                                    getTakePhoto().onPickMultiple(maxNum);
                                }
                            } else {
                                Crop crop = photo.getCrop();
                                if (crop != null) {
                                    Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + photo.getFormat());
                                    CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(photo.getFormat()).create();
                                    takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                                } else {
                                    takePhoto.onPickFromGallery();
                                }
                            }
                        }

                    }

                });

                if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    showTopDialog("为了正常使用图片上传等功能，我们需要访问您的媒体库权限。如果拒绝授权，您将无法选择或上传相册中的图片。");
                }
            }
        });


        webview.registerHandler("savePicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Saves an image to the gallery. A "base64" field is preferred, and an empty value
                // there does nothing. Otherwise "url" is used, and an empty "url" answers "-1" at
                // once. The actual save and its reply run in a WriteString thread started from
                // saveImage.
                if (TextUtils.isEmpty(data)) return;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String url;
                if (obj != null) {
                    savePictureCallBackFunction = function;
                    if (obj.get("base64") != null) {
                        url = "" + obj.get("base64").getAsString();
                        Logger.logInfo("base64 : " + url);
                        if (!TextUtils.isEmpty(url)) {
                            saveImage(url);
                        }
                    } else {
                        url = obj.get("url") == null ? "" : obj.get("url").getAsString();
                        Logger.logInfo("img url : " + url);
                        if (!TextUtils.isEmpty(url)) {
                            saveImage(url);
                        } else {
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "保存图片失败", false, "savePicture", null, function);
                        }
                    }
                    // Set after saveImage returns. The WriteString thread answers with the fixed
                    // name "savePicture" rather than reading apiName.
                    apiName = "savePicture";
                }
            }
        });

        /**
         * 扫码
         */
        webview.registerHandler("scan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens ScanActivity with request code 5. The page text "title" and "text" are
                // passed as extras, and the "from" extra marks this activity as the caller. The
                // scan result comes back in onActivityResult, which answers scanCallBackFunction.
                if (TextUtils.isEmpty(data)) return;
                //H5Bridge发送命令给ScanActivity 开始扫描 ，并接收返回数据
                scanCallBackFunction = function;
                PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.CAMERA).request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        dismissTopDialog();
                        // Code "11" for a denied camera permission is the same code
                        // onActivityResult uses for other scan failures. Code "10" is reserved
                        // there for a user cancel.
                        HostJsScope.h5PostLocalCallBack(webview, "11", "未开启摄像头权限", false, "scan", null, scanCallBackFunction);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        dismissTopDialog();
                        Intent intent = new Intent(H5BridgeActivity.this, ScanActivity.class);
                        JsonObject obj = HostJsScope.Json2JsonObject(data);
                        String title_;
                        if (obj != null) {
                            if (obj.get("title") != null) {
                                title_ = "" + obj.get("title").getAsString();
                                intent.putExtra("title", title_);
                            }
                            if (obj.get("text") != null) {
                                title_ = "" + obj.get("text").getAsString();
                                intent.putExtra("text", title_);
                            }
                        }
                        intent.putExtra("from", "H5BridgeActivity");
                        startActivityForResult(intent, 5);
                    }
                });
                if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.CAMERA)) {
                    showTopDialog("为了您能正常使用【扫码】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");


                }


            }


        });

        /**
         * 授权的接口
         */
        webview.registerHandler("authV2", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Keeps the handle, then starts the sign request. The rest of the flow runs
                // through getSign, authV2 and mHandler.
                authV2CallBackFunction = function;

                getSign();


            }
        });

        /**
         * 支付接口
         */
        webview.registerHandler("tradePay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the payType literal "alipay" leads to payV2; other payTypes get no reply.
                // "orderInfo" is read whenever "payType" is present, and if it is missing,
                // getAsString on null throws.
                payV2CallBackFunction = function;
                JsonObject obj = HostJsScope.Json2JsonObject(data);
                String payType = "";
                String orderString = "";
                if (obj != null && obj.get("payType") != null) {
                    payType = "" + obj.get("payType").getAsString();
                    orderString = "" + obj.get("orderInfo").getAsString();
                    if ("alipay".equals(payType)) {
                        payV2(orderString);
                    }
                }
            }
        });

        /**
         * 查阅图片
         */
        webview.registerHandler("viewPicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens PhotoViewActivity at image.getCurrent() over the listed file URLs. The
                // handle is kept in photoviewCallBackFunction for the "event_imagepreview_result"
                // subscription to answer.
                Image image = GsonUtils.fromJson(data, Image.class);
                if (image != null) {
                    Intent intent = new Intent(H5BridgeActivity.this, PhotoViewActivity.class);
                    // 显示第一个
                    intent.putExtra("currentIndex", image.getCurrent());
                    // 各项数据
                    intent.putStringArrayListExtra("files", image.getFiles());
                    H5BridgeActivity.this.startActivity(intent);
                    apiName = "viewPicture";
                    photoviewCallBackFunction = function;

                }

            }
        });

        webview.registerHandler("uploadPicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.logDebug("upload data==== " + data);
                // Needs a non-empty upload URL, or the page gets no reply. The upload starts from
                // TUtils.uploadPictures once READ_MEDIA_IMAGES is granted. The reply is sent from
                // the "event_uploadpicture_result" subscription in registerRxBusEvents.
                Upload upload = GsonUtils.fromJson(data, Upload.class);
                if (upload != null && !TextUtils.isEmpty(upload.getUrl())) {

                    uploadPictureCallBackFunction = function;


                    PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new PermissionListener() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            dismissTopDialog();
                            HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "uploadPicture", "", uploadPictureCallBackFunction);
                            if (uploadPictureCallBackFunction != null) {
                                uploadPictureCallBackFunction = null;
                            }


                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                dismissTopDialog();
                                TUtils.uploadPictures(webview, upload.getUrl(), upload.getFile(), upload.getData());
                                apiName = "uploadPicture";
                            }
                        }
                    });

                    if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showTopDialog("为了您能正常上传身份证，完成身份认证等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
                    }
                }


            }
        });


    }

    /**
     * Requests READ_MEDIA_IMAGES, then saves on a WriteString thread so that decoding and file
     * writes stay off the calling thread. A denial answers savePictureCallBackFunction with "-1"
     * at once.
     */
    private void saveImage(final String url) {

        PermissionUtils.with(H5BridgeActivity.this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new PermissionListener() {
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                Response_Base result = new Response_Base();
                result.setResultObject(null);
                result.setCode("-1");
                result.setSuccess(false);

                HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "savePicture", result, savePictureCallBackFunction);
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                if (all) {
                    dismissTopDialog();
                    WriteString writeString = new WriteString(url);
                    writeString.start();
                }

            }
        });

        if (!PermissionUtils.isGranted(H5BridgeActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
            showTopDialog("为了您能正常使用【保存图片】等功能，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");

        }
    }

    /**
     * A worker thread that turns one string into a gallery image. The string is either base64
     * image data or a source for FileUtils.saveImageToGallery. The thread reports to
     * savePictureCallBackFunction when done.
     */
    private class WriteString extends Thread {
        private String data;

        public WriteString(String data) {
            this.data = data;
        }

        /**
         * Classifies the input. A "data:image/" prefix together with "base64," counts as base64.
         * So does a string longer than 100 characters made only of letters, digits, '+' and '/',
         * with at most two trailing '='. A URL fails the second test because of its ':' and '.'. A
         * short plain base64 string of 100 characters or fewer is also treated as not base64.
         */
        private boolean isBase64Data(String input) {
            if (TextUtils.isEmpty(input)) {
                return false;
            }

            // 检查是否是 data:image/base64,xxx 格式
            if (input.startsWith("data:image/") && input.contains("base64,")) {
                return true;
            }

            // 检查是否是纯 Base64 字符串（长度大且符合 Base64 字符集）
            return input.length() > 100 && input.matches("^[A-Za-z0-9+/]*={0,2}$");
        }

        /**
         * Decodes the string to a Bitmap and writes it as a JPEG named from the current time. It
         * returns the saved path or Uri string. It returns null when the bytes do not decode to an
         * image or any step throws.
         */
        private String saveBase64ToFile(Context context, String data) {
            try {
                // split(",")[1] keeps the text between the first and second comma. For
                // "data:image/jpeg;base64,XYZ" that is "XYZ".
                String base64Data = data.contains(",") ? data.split(",")[1] : data;

                byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);

                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                if (bitmap == null) {
                    return null;
                }

                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

                // From API 29 (Q) the image goes through MediaStore; on older releases it is
                // written straight into the public Pictures directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return saveBitmapToGalleryQ(context, bitmap, fileName);
                } else {
                    return saveBitmapToGalleryLegacy(context, bitmap, fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Writes the JPEG at quality 100 into the public Pictures directory and creates the
         * directory if needed. MediaScannerConnection.scanFile then indexes the file, so galleries
         * list it. The absolute path is returned, or null on an I/O failure.
         */
        private String saveBitmapToGalleryLegacy(Context context, Bitmap bitmap, String fileName) {
            String picturesPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();

            File appDir = new File(picturesPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File file = new File(appDir, fileName);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                MediaScannerConnection.scanFile(context,
                        new String[]{file.getAbsolutePath()},
                        new String[]{"image/jpeg"},
                        null);

                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private String saveBitmapToGalleryQ(Context context, Bitmap bitmap, String fileName) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                try {
                    OutputStream outputStream = resolver.openOutputStream(uri);
                    if (outputStream != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            String filePath = cursor.getString(columnIndex);
                            cursor.close();
                            return filePath;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        return uri.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Any non-empty path counts as success. A media-scan broadcast is sent only for the
         * non-base64 path, and only when it is a plain file path. The base64 helpers already index
         * their output through MediaScannerConnection or MediaStore.
         */
        @Override
        public void run() {
            super.run();
            String file = "";
            boolean isBase64 = false;
            try {
                isBase64 = isBase64Data(data);

                if (isBase64) {
                    file = saveBase64ToFile(H5BridgeActivity.this, data);
                } else {
                    file = FileUtils.saveImageToGallery(H5BridgeActivity.this,
                            data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Response_Base result = new Response_Base();
            result.setResultObject(null);
            if (!TextUtils.isEmpty(file)) {
                result.setCode("0");
                result.setSuccess(true);
                HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "savePicture", result, savePictureCallBackFunction);

                if (!isBase64 && !file.startsWith("content://")) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(file));
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            } else {
                result.setCode("-1");
                result.setSuccess(false);
                HostJsScope.h5PostLocalCallBack(webview, "-1", "保存图片失败", false, "savePicture", result, savePictureCallBackFunction);
            }
        }
    }

    /**
     * Registered in onCreate for action "updateH5Page" and unregistered in onDestroy. An empty
     * event is ignored. "event_event_load_url" closes the loading dialog and reloads main_url.
     * "event_voice_broadcat" sends NEW_ORDER_EVENT to the page on the UI thread.
     */
    class MyRecriver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String event = intent.getStringExtra("event");
            if (StringUtils.isEmpty(event) || "event_event_load_url".equals(event)) {
                if ("event_event_load_url".equals(event)) {
                    dismissLoading();
                    webview.loadUrl(main_url);
                }
                return;
            }

            if ("event_voice_broadcat".equals(event)) {
                H5BridgeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.NEW_ORDER_EVENT);");
                    }
                });
            }

        }
    }

    /**
     * Adds page lifecycle handling on top of the bridge client: error-page switching, the JS ready
     * events, splash hiding and interception of two URL schemes.
     */
    class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // While isErrorPage is set, a finished load leaves the error layout visible. Only a
            // tap on that layout clears the flag.
            if (!isErrorPage) {
                hideErrorPage();
            }

            // Aliases the bridge object as YzJSBridge and maps call to callHandler before the
            // ready events are fired. Code run by READY_EVENT or readyFunc therefore finds the
            // alias in place.
            view.loadUrl("javascript:window.YzJSBridge = window.WebViewJavascriptBridge;window.YzJSBridge.call = window.YzJSBridge.callHandler;");
            view.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.READY_EVENT);");
            view.loadUrl("javascript:readyFunc();");
            // The splash and loading dialog are closed on every finished page, including pages
            // that ended in an error.
            loading_layout.setVisibility(View.GONE);
            dismissLoading();


        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("lkf", " onPageStarted----");
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("zx", failingUrl + "onReceivedError==" + description + "     errorCode" + errorCode);

            showErrorPage();
        }

        /**
         * Returning true stops the WebView from loading a URL that another app has handled. One
         * scheme checked first and any "tel" URL are sent to other apps through ACTION_VIEW. All
         * other URLs go to the bridge client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("lkf", " shouldOverrideUrlLoading----");
            if (url.startsWith("taobao://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);   // 这里 启动能打开淘宝 APP
                return true;
            }

            //拦截电话号码
            if (url.trim().startsWith("tel")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Opens DownLoadDialogActivity with the download address, the AppVersion object, and
     * "autoLogin" set to "H5Bridge".
     */
    public void showVersionUpdate(AppVersion ver, String url) {
        Logger.logInfo("=== showVersionUpdate - appVersion: " + ver.getVersion() + " url: " + url);
        Intent intent = new Intent(H5BridgeActivity.this, DownLoadDialogActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("autoLogin", "H5Bridge");
        intent.putExtra("appVersion", ver);
        startActivity(intent);
    }

    /**
     * Reuses the existing WebView when the activity receives a new intent. A non-empty
     * "h5_web_url" is loaded into it, and main_url is left unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra("h5_web_url");
            if (!TextUtils.isEmpty(url)) {
                webview.loadUrl(url);
                Log.e("lirui", "onNewIntent:url== " + url);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The TakePhoto state is saved first so that a pending capture or crop can be restored
        // after the process is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each resume fires RESUME_EVENT in the page and stops PlayerMusicService, which onPause
     * started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.RESUME_EVENT);");
        stopService(new Intent(this, PlayerMusicService.class));
    }

    /**
     * Holds the most recent explanation dialog. Each showTopDialog call replaces the reference, so
     * dismissTopDialog can only close the latest one.
     */
    private TipDialog topDialog = null;

    public void showTopDialog(String content) {
        topDialog = new TipDialog(this);
        topDialog.setMessage(content);
        topDialog.show();
    }

    /**
     * Safe to call when no dialog is shown. It also nulls the field, so a second call does
     * nothing.
     */
    private void dismissTopDialog() {

        if (null != topDialog) {
            topDialog.dismiss();
            topDialog = null;
        }
    }

    /**
     * getTakePhoto().onCreate runs before super.onCreate so that saved photo state is restored
     * early. The layout must be set before init, because init looks up views. The receiver is
     * registered only after init has created webview, which onReceive uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        Logger.logDebug("--- H5BridgeActivity");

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

        // Applies a workaround helper to this activity right after the layout is set.
        AndroidBug5497Workaround.assistActivity(this);


        init();
        myRecriver = new MyRecriver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("updateH5Page");
        registerReceiver(myRecriver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starts PlayerMusicService whenever the activity leaves the foreground; onResume stops it
        // again.
        startService(new Intent(this, PlayerMusicService.class));

    }

    /**
     * Stops any Wi-Fi broadcast helper, destroys the WebView and unregisters the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smartConfig != null) {
            smartConfig.stop();
        }
        if (webview != null) {
            webview.destroy();
        }
        if (myRecriver != null) {
            unregisterReceiver(myRecriver);
        }
    }

    /**
     * Mirrors the back arrow in init but adds a gate on isErrorPage. While the error page shows,
     * the key goes to the default handling, which normally finishes the activity. Otherwise the
     * key is always consumed, whichever branch runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (!isErrorPage)) {    //判断是否是“返回键”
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
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the WebView behind the error layout and sets isErrorPage. It is called on load errors
     * and for titles flagged as 404.
     */
    public void showErrorPage() {
        errorLayout.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
        isErrorPage = true;
    }

    /**
     * Does not reset isErrorPage. Only the error layout's click clears it.
     */
    public void hideErrorPage() {
        errorLayout.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * Subscribes to two RxBus events until this activity reaches DESTROY.
     * "event_imagepreview_result" answers the viewPicture handle with the code and message of the
     * received Response_Base. "event_uploadpicture_result" answers the uploadPicture handle
     * according to the received string. Each answered handle is then cleared.
     */
    void registerRxBusEvents() {
        RxBus.with(this).setEvent("event_imagepreview_result")
                .setEndEvent(ActivityEvent.DESTROY)
                .onNext(new Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> event) {
                        if (event != null && "event_imagepreview_result".equals(event.tag)) {
                            Response_Base respond = (Response_Base) event.getData();
                            if (respond != null) {
                                HostJsScope.h5PostLocalCallBack(webview, respond.getCode(), respond.getMsg(), respond.success(), "viewPicture", respond, photoviewCallBackFunction);
                                if (photoviewCallBackFunction != null) {
                                    photoviewCallBackFunction = null;
                                }
                            }

                        }
                    }
                })
                .create();


        RxBus.with(this).setEvent("event_uploadpicture_result")
                .setEndEvent(ActivityEvent.DESTROY)
                .onNext(new Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> event) {
                        if (event != null && "event_uploadpicture_result".equals(event.tag)) {
                            String uploadResult = (String) event.getData();
                            Logger.logDebug("uploadResult :: " + uploadResult);
                            if (!TextUtils.isEmpty(uploadResult)) {
                                try {
                                    // The upload result must parse as a JSON object. Text that is
                                    // not a JSON object, such as a plain message, throws and takes
                                    // the catch branch with a "-1" failure reply.
                                    JsonObject jsonObject = new JsonParser().parse(uploadResult).getAsJsonObject();
                                    if (jsonObject != null) {
                                        HostJsScope.h5PostLocalCallBack(webview, "0", "图片上传成功", true, "uploadPicture", jsonObject, uploadPictureCallBackFunction);
                                        if (uploadPictureCallBackFunction != null) {
                                            uploadPictureCallBackFunction = null;
                                        }
                                    } else {
                                        HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                                        if (uploadPictureCallBackFunction != null) {
                                            uploadPictureCallBackFunction = null;
                                        }
                                    }
                                } catch (Exception e) {
                                    HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                                    Log.e("lkf", "------Exception==" + e.toString());
                                    if (uploadPictureCallBackFunction != null) {
                                        uploadPictureCallBackFunction = null;
                                    }
                                }
                            } else {
                                // An empty result string is answered as a failure with its own
                                // message, separate from the parse failure.
                                HostJsScope.h5PostLocalCallBack(webview, "-1", "图片格式不支持", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
                                if (uploadPictureCallBackFunction != null) {
                                    uploadPictureCallBackFunction = null;
                                }
                            }
                        }
                    }
                })
                .create();
    }

    /**
     * Request code 5 with result code 5 is the scan round trip. A non-empty "code" extra is sent
     * as the result with "0"; a "cancel" extra gives "10"; anything else gives "11". The scan
     * handle is not cleared afterwards. All other results go to TakePhoto, which finishes capture,
     * pick and crop flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == 5) {
            // A null data intent with the scan codes sends no reply.
            if (data != null) {
                String code = data.getStringExtra("code");
                Logger.logInfo("===onActivityResult code:" + code);
                if (!TextUtils.isEmpty(code)) {
                    Logger.logInfo("===onActivityResult code2 :" + code);
                    HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "scan", code, scanCallBackFunction);
                } else {
                    String cancel = data.getStringExtra("cancel");
                    if (!TextUtils.isEmpty(cancel)) {//取消操作
                        HostJsScope.h5PostLocalCallBack(webview, "10", "", false, "scan", null, scanCallBackFunction);
                    } else {//其他异常
                        HostJsScope.h5PostLocalCallBack(webview, "11", "", false, "scan", null, scanCallBackFunction);
                    }
                }

            }
        } else {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called by the TakePhoto proxy before each operation. When the permission check returns WAIT,
     * the call is parked in invokeParam, so that onRequestPermissionsResult can resume it after
     * the user answers.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * A non-cancelable dialog that either opens the app's settings screen or closes this activity.
     */
    public void permissionDialog(String permission) {

        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("请开启相关权限");
        dialog.setContent(permission);
        dialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(H5BridgeActivity.this);

                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                H5BridgeActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A cancelled capture or pick drops both pending handles without a reply, so the page hears
     * nothing about the cancel.
     */
    @Override
    public void takeCancel() {
        if (takePictureCallBackFunction != null) {
            takePictureCallBackFunction = null;
        }
        if (selectPictureCallBackFunction != null) {
            selectPictureCallBackFunction = null;
        }
    }

    /**
     * Answers whichever photo handle is pending with code "-1" under the current apiName, then
     * clears it.
     */
    @Override
    public void takeFail(TResult tResult, String msg) {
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
    public void takeSuccess(TResult tResult) {
        if (tResult != null) {
            if (takePictureCallBackFunction != null) {
                TImage image = tResult.getImage();
                if (image != null) {
                    String photoPath = image.getCompressPath();
                    if (TextUtils.isEmpty(photoPath)) {
                        photoPath = image.getOriginalPath();
                    }
                    if (!TextUtils.isEmpty(photoPath)) {
                        HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, "file://" + photoPath, takePictureCallBackFunction);
                        takePictureCallBackFunction = null;
                    }
                }
            }
            if (selectPictureCallBackFunction != null) {
                List<TImage> images = tResult.getImages();
                List<String> photoPaths = new ArrayList<>();
                if (images != null && images.size() > 0) {
                    for (TImage image : images) {
                        if (image != null) {
                            String photoPath = image.getCompressPath();
                            if (TextUtils.isEmpty(photoPath)) {
                                photoPath = image.getOriginalPath();
                            }
                            photoPaths.add("file://" + photoPath);
                            Logger.logDebug(" images ==== " + photoPath);
                        }

                    }
                    if (photoPaths.size() > 0) {
                        HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, photoPaths, selectPictureCallBackFunction);
                        selectPictureCallBackFunction = null;
                    }


                }
            }
        }
    }


    /**
     * Created lazily by getTakePhoto and kept for the activity's life. selectPicture reads this
     * field directly.
     */
    private TakePhoto takePhoto;
    /**
     * The TakePhoto call parked by invoke while a permission answer is pending.
     */
    private InvokeParam invokeParam;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity's own permission handling runs first in super. Then PermissionManager
        // decides from the result whether the parked invokeParam call should continue.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Wraps a TakePhotoImpl in the invocation-handler proxy, so every TakePhoto method passes
     * through invoke first. Only one proxy is built per activity, and it is reused for the rest of
     * the activity's life.
     */
    private TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler
                    .of(this).bind(new TakePhotoImpl(this, this));
            Logger.logInfo("--- getTakePhoto");
        }
        return takePhoto;
    }
}
