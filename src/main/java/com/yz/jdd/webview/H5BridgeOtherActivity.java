/*
 * Hosts an H5 page in a BridgeWebView and gives its JavaScript native features through named
 * bridge handlers, which initWebView registers. The launching intent supplies the URL, session id
 * and title-bar settings. Handlers that cannot answer at once (photo capture and picking, scan,
 * save, upload, picture viewing, alipay auth and pay) store the JS CallBackFunction in a field.
 * That field is answered later from takeSuccess/takeFail, onActivityResult, mHandler, an RxBus
 * event or a worker thread, and is usually cleared once answered. MyWebViewClient injects a JS
 * alias and fires AppUtil events whenever a page finishes loading, and the back key and back
 * button hand control to the page when it has asked for that. onCreate must bind TakePhoto before
 * super.onCreate, then set the layout before init, because init looks up views and calls
 * initWebView last.
 */
package com.yz.jdd.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.beikehaodian.smartshop.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.JsonElement;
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
import com.yz.jdd.photo.utils.ImageSaver;
import com.yz.jdd.photo.utils.PhotoUtils;
import com.yz.jdd.photo.utils.TImageFiles;
import com.yz.jdd.photo.utils.TUtils;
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
 * Listens for TakePhoto results (takeSuccess/takeFail/takeCancel) and acts as the InvokeListener
 * that TakePhoto's proxy asks before each call, so a call that needs a runtime permission can be
 * held and resumed later.
 */
public class H5BridgeOtherActivity extends BaseActivity implements TakePhoto.TakeResultListener,
		InvokeListener  {

	/**
	 * Created lazily by getTakePhoto and then reused, so options set by onEnableCompress stay on
	 * this instance until the next picture request changes them.
	 */
	private TakePhoto takePhoto;
	/**
	 * Holds the TakePhoto call that invoke found waiting on a permission, so
	 * onRequestPermissionsResult can hand it back to PermissionManager and resume it.
	 */
	private InvokeParam invokeParam;

	/**
	 * Taken from the h5_web_url extra in init, loaded once in initWebView, and loaded again when
	 * MyRecriver gets the event_event_load_url event.
	 */
	private String main_url="";
	public static final String TAG = "lkf";
	/**
	 * At most one helper runs at a time: startBroadcast stops the previous one before creating a
	 * new one, and stopBroadcast and onDestroy stop the current one.
	 */
	SmartConfigHelper smartConfig;
	RelativeLayout top_bar;
	ImageView back,close_web;
	TextView title, rightTextView;
	private BridgeWebView webview;
	/**
	 * When the page navigates to a URL exactly equal to this extra, shouldOverrideUrlLoading
	 * finishes the activity.
	 */
	private String backUrl;
	LinearLayout loading_layout;
	private Intent intent;
	private Button button;
	private EditText editText;
	/**
	 * Set by the setBackOption handler. While true, the back key and the top-bar back button send
	 * BACK_EVENT to the page instead of going back in WebView history or finishing.
	 */
	private boolean control;
	/**
	 * Stays false until the first onResume, so RESUME_EVENT reaches the page only on later resumes
	 * and not on the resume that follows onCreate.
	 */
	private boolean create;

	private LinearLayout errorLayout;
	/**
	 * Set by showErrorPage and cleared only by tapping the error layout. While true,
	 * onPageFinished leaves the error layout showing and onKeyDown passes the back key to the
	 * default handling.
	 */
	private boolean isErrorPage;

	/**
	 * Static, so its value is shared by every open instance of this activity. takeSuccess and
	 * takeFail report it as the API name, and it holds whichever handler wrote it last.
	 */
	private static String apiName;
	private String default_folder = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH;
	/**
	 * This list alone answers checkApi. A name is reported as supported only if it was added here,
	 * whatever handlers are registered.
	 */
	private List<String> apiQueue = new ArrayList<String>();

	/**
	 * Answers any pending takePicture or selectPicture callback from the same result. Each
	 * callback is answered at most once and then cleared, so a later result cannot reach an old
	 * request.
	 */
	@Override
	public void takeSuccess(TResult result) {
		if(result!=null){
			if (takePictureCallBackFunction != null) {
				TImage tImage = result.getImage();
				if (tImage != null) {
					// Prefers the compressed file and falls back to the original when compression
					// produced no path.
					String file = tImage.getCompressPath();
					if (TextUtils.isEmpty(file)) {
						file = tImage.getOriginalPath();
					}
					// When neither path is present, the takePicture callback is not answered and
					// stays pending.
					if (!TextUtils.isEmpty(file)) {
						HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, "file://" + file, takePictureCallBackFunction);
						takePictureCallBackFunction = null;
					}
				}
			}

			if (selectPictureCallBackFunction != null) {
				List<TImage> tImages = result.getImages();
				List<String> images = new ArrayList<>();
				if (tImages != null && tImages.size() > 0) {
					for (TImage image : tImages) {
						if (image != null) {
							String file = image.getCompressPath();
							if (TextUtils.isEmpty(file)) {
								file = image.getOriginalPath();
							}
							images.add("file://" + file);
							Logger.logDebug(" images ==== " + file);
						}
					}
					if (images.size() > 0) {
						HostJsScope.h5PostLocalCallBack(webview, "0", "成功", true, apiName, images, selectPictureCallBackFunction);
						selectPictureCallBackFunction = null;
					}
				}
			}
		}
	}
	/**
	 * Reports failure with code "-1" and an empty payload to whichever picture callback is
	 * pending, then clears it.
	 */
	@Override
	public void takeFail(TResult result, String msg) {
		if (takePictureCallBackFunction != null) {
			HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, apiName, "", takePictureCallBackFunction);
			takePictureCallBackFunction = null;
		}
		if (selectPictureCallBackFunction != null) {
			HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, apiName, "", selectPictureCallBackFunction);
			selectPictureCallBackFunction = null;
		}
	}
	/**
	 * A cancelled capture or pick clears the pending callbacks without sending anything back to
	 * the page.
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
	 * Registered in onCreate for the "updateH5Page" action and unregistered in onDestroy.
	 */
	private MyRecriver myRecriver;
	private IntentFilter intentFilter;

	/**
	 * Reads the launching intent, wires the top bar, error layout and test input, then calls
	 * initWebView last, because that method needs webview and main_url to be set first.
	 */
	private void init() {
		String sessionId = getIntent().getStringExtra("sessionId");
		String storedSessionId = SharedPrefs.getString2(H5BridgeOtherActivity.this, "sessionId", "");
		// The stored session id is replaced only when the extra is non-empty and differs from it.
		// A missing extra keeps the stored value that other handlers read later.
		if (!storedSessionId.equals(sessionId) && !TextUtils.isEmpty(sessionId)) {
			SharedPrefs.putString(H5BridgeOtherActivity.this, "sessionId", sessionId);
		}
		loading_layout=findViewById(R.id.loading_layout);
		// Any non-empty "loading" extra hides the loading overlay at once. Otherwise it stays
		// until onPageFinished or the hideSplash handler hides it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("loading"))) {
			loading_layout.setVisibility(View.GONE);
		}
		editText=findViewById(R.id.edittext);
		button=findViewById(R.id.button);
		// Loads whatever URL is typed, with fixed query parameters added, e.g. "a.html" becomes
		// "a.html?android=4.1&statusBarHeight=40".
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(editText.getText().toString())) {
					webview.loadUrl(editText.getText().toString()+"?android=4.1&statusBarHeight=40");
				}
			}
		});
		top_bar = findViewById(R.id.top_bar);
		top_bar.setBackgroundColor(Color.parseColor("#ffffff"));
		back = findViewById(R.id.back);
		back.setImageResource(R.mipmap.back_left_blue);
		// Follows the same rules as onKeyDown: when control is set, the page handles back through
		// BACK_EVENT; otherwise WebView history is used, and the activity finishes once there is
		// no history left.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control) {
					Log.e(TAG,"control");
					webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.BACK_EVENT);");
				} else {
					if (webview.canGoBack()) {
						Log.e(TAG,"canGoBack");
						webview.goBack();
					} else {
						Log.e(TAG,"finish");
						finish();
					}
				}
			}
		});
		close_web = findViewById(R.id.close_web);
		// Finishes at once, whatever WebView history exists or whether the page has asked for back
		// control.
		close_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = findViewById(R.id.title);
		title.setTextColor(Color.parseColor("#3a9afe"));
		rightTextView = findViewById(R.id.right);
		rightTextView.setTextColor(Color.parseColor("#3a9afe"));
		// The right-hand menu text has no native action of its own; tapping it only fires
		// OPTION_MENU_EVENT in the page.
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.OPTION_MENU_EVENT);");
			}
		});
		//设置监听
		registerRxBusEvents();
		// Looked up after registerRxBusEvents. That is fine because the RxBus listeners read this
		// field only when an event arrives.
		webview = findViewById(R.id.webview);
		errorLayout = findViewById(R.id.error_layout);
		// Tapping the error layout clears the flag before reloading, so the next onPageFinished
		// can hide the layout unless a new error sets the flag again.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isErrorPage = false;
				webview.reload();
			}
		});

		//页面前置条件
		intent = getIntent();
		main_url = intent.getStringExtra("h5_web_url");
		Log.e(TAG,"h5Other main_url==" + main_url);

		backUrl = intent.getStringExtra("backUrl");

		String showTop = intent.getStringExtra("showTop");

		Log.e(TAG,showTop+"-");

		// Any non-empty showTop value hides the bar. The title check below can hide it too, so the
		// bar shows only when showTop is empty and a title is given.
		if(!TextUtils.isEmpty(showTop)){
			top_bar.setVisibility(View.GONE);
		}else{
			top_bar.setVisibility(View.VISIBLE);
		}

		String titleText = intent.getStringExtra("title");
		if(!TextUtils.isEmpty(titleText)){
			title.setText(intent.getStringExtra("title"));
		}else{
			top_bar.setVisibility(View.GONE);
		}

		// Color.parseColor accepts strings such as "#3a9afe" and throws IllegalArgumentException
		// for an unknown color, which would stop init here.
		String background = intent.getStringExtra("background");
		if (!TextUtils.isEmpty(background)) {
			top_bar.setBackgroundColor(Color.parseColor(background));
		}

		String color = intent.getStringExtra("color");
		if (!TextUtils.isEmpty(color)) {
			title.setTextColor(Color.parseColor(color));
		}
		initWebView();
	}
	/**
	 * Fills apiQueue, configures the WebView, loads main_url and registers every bridge handler.
	 * Each handler runs when the page calls the bridge with its name.
	 */
	private void initWebView(){
		//注册apiQueue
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
		apiQueue.add("getNearbyWIFI");//获取wifi
		apiQueue.add("startBroadcast");//广播配网
		apiQueue.add("stopBroadcast");//停止广播
		apiQueue.add("getAppVersion");//获取版本信息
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

		// MyWebViewClient extends BridgeWebViewClient, so the bridge's own URL handling stays in
		// place under the overrides below.
		webview.setWebViewClient(new MyWebViewClient(webview));
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAllowFileAccessFromFileURLs(false);
		webview.getSettings().setAllowContentAccess(true);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setDomStorageEnabled(true);//支持缓存
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSupportMultipleWindows(false);
		String ua = webview.getSettings().getUserAgentString();
		// Adds app tags to the existing user agent so the page can tell it runs inside this app.
		webview.getSettings().setUserAgentString(ua + ";androidapp/cross-bmios;webJSY/1.0.0");
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webview.getSettings().setTextZoom(100);

		webview.loadUrl(main_url);
		// Writes a base64 image to the public Pictures folder under a timestamped name, then opens
		// the system share chooser for it. No reply is sent to JS.
		webview.registerHandler("shardBySystem", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);

				// 将内容写入文件
				String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/yz" + System.currentTimeMillis() + ".jpg";
				File outputFile = new File(filePath);

				if (jsonobject != null && jsonobject.get("imageBase64Str") != null) {
					String imageBase64Str = jsonobject.get("imageBase64Str").getAsString();
					Log.e(TAG,imageBase64Str);

					//忽略前缀部分，只取base64字符串部分
					int prefixIndex = imageBase64Str.indexOf(",");
					String actualBase64 = imageBase64Str.substring(prefixIndex + 1);
					Log.e(TAG,actualBase64);

					try {
						// 解码Base64 -> 字节数组 -> 写入文件
						byte[] decodedBytes = Base64.decode(actualBase64.getBytes(),Base64.DEFAULT);
						FileOutputStream fos = new FileOutputStream(outputFile);
						fos.write(decodedBytes);
						fos.close();
						Log.e(TAG,outputFile.length()+"");
					} catch (Exception e) {
						Log.e(TAG,e.toString());
						e.printStackTrace();
					}
				}

				Uri fileUri;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
					fileUri = Uri.fromFile(outputFile);
				} else {
					fileUri = FileProvider.getUriForFile(H5BridgeOtherActivity.this,
							FileProviderHelper.getFileProviderAuthority(H5BridgeOtherActivity.this),
							outputFile);
				}

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
				intent.setType("image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent,""));

			}
		});
		// Opens the system Wi-Fi settings screen and does not answer the callback.
		webview.registerHandler("openWifi", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		// Lets the page hide the native loading overlay once it has drawn itself.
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
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("text") != null) {
					String text = jsonobject.get("text").getAsString();
				}
			}
		});
		// Switches the server: clears application data, stores the new server_url, blanks
		// STRING_GUID and then kills its own process, so the JS callback is never answered. The
		// writes come after cleanApplicationData; putting them first would expose them to whatever
		// that cleanup removes.
		webview.registerHandler("setServerUrl", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("url") != null) {
					String url = "" + jsonobject.get("url").getAsString();
					if (TextUtils.isEmpty(url)) {
						return;
					}
					DataCleanManager.cleanApplicationData(H5BridgeOtherActivity.this);
					SharedPrefs.putString(H5BridgeOtherActivity.this, "server_url", url);
					SharedPrefs.putString(H5BridgeOtherActivity.this, "STRING_GUID", "");
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}
			}
		});
		// Same clean-and-kill sequence as resetAll, with no data read and no reply.
		webview.registerHandler("removeH5Source", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				DataCleanManager.cleanApplicationData(H5BridgeOtherActivity.this);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		});
		webview.registerHandler("resetAll", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				DataCleanManager.cleanApplicationData(H5BridgeOtherActivity.this);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		});
		// Hands a non-empty "url" to FetchUtil.downLoadH5zip and does not answer the callback.
		// Empty data or a missing url does nothing.
		webview.registerHandler("downLoadH5Source", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsobject = HostJsScope.Json2JsonObject(data);
				if (jsobject != null && jsobject.get("url") != null) {
					String url = "" + jsobject.get("url").getAsString();
					if (TextUtils.isEmpty(url)) {
						return;
					}
					FetchUtil.downLoadH5zip(url);
				}
			}
		});
		// Asks for both location permissions, then replies with the SSIDs of the current Wi-Fi
		// scan results. The rationale dialog is shown after the request starts and is dismissed on
		// either outcome.
		webview.registerHandler("getNearbyWIFI", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				PermissionUtils.with(H5BridgeOtherActivity.this)
						.permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
						.request(new PermissionListener() {
							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {
								if (all) {
									dismissTopDialog();
									if (WifiUtils.isWifiEnabled(H5BridgeOtherActivity.this)) {
										List<ScanResult> availableWifis = WifiUtils.getScanResults(WifiUtils.getWifiManager(H5BridgeOtherActivity.this));
										// Duplicate SSIDs are kept as returned. An empty list
										// replies "-1", a null scan result sends no reply, and
										// Wi-Fi being off shows a dialog that links to settings,
										// also with no reply.
										if (availableWifis != null) {
											List<String> ssids = new ArrayList<String>();
											for (ScanResult availableWifi : availableWifis) {
												ssids.add(availableWifi.SSID);
											}
											if (ssids.size() > 0) {
												HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getNearbyWIFI", ssids, function);
											} else {
												HostJsScope.h5PostLocalCallBack(webview, "-1", "未取到wif信息", false, "getNearbyWIFI", null, function);
											}
										}
									} else {
										final CommonDialog dialog = new CommonDialog(H5BridgeOtherActivity.this);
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

							@Override
							public void onDenied(List<String> permissions, boolean never) {
								dismissTopDialog();
								HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启wifi权限", false, "getNearbyWIFI", null, function);
							}
						});
				// The rationale shows only when the permissions are not yet granted. When they
				// already are, dismissTopDialog in onGranted finds topDialog null and does
				// nothing.
				if (!PermissionUtils.isGranted(H5BridgeOtherActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
					showTopDialog("为了您能正常使用玛卡龙、快小盒相关功能，请向您申请【定位】功能以获取附近WIFI，完成配网工作，保证功能的正常使用！");
				}

			}
		});
		// "content" holds a JSON string inside the JSON, e.g.
		// {"content":"{\"name\":\"shop\",\"password\":\"pw\"}"}. If name or password is missing,
		// jo.get returns null and getAsString throws.
		webview.registerHandler("startBroadcast", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("content") != null) {
					String content = "" + jsonobject.get("content").getAsString();
					if (TextUtils.isEmpty(content)) {
						return;
					}
					JsonObject jo = HostJsScope.Json2JsonObject(content);
					String ssid = "" + jo.get("name").getAsString();
					String pwd = "" + jo.get("password").getAsString();
					// A running helper is stopped before a new one is created, so a second
					// startBroadcast replaces the first rather than running alongside it.
					if (smartConfig != null) {
						smartConfig.stop();
					}
					smartConfig = new SmartConfigHelper(H5BridgeOtherActivity.this);
					smartConfig.start(ssid, pwd);
				}
			}
		});
		webview.registerHandler("stopBroadcast", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (smartConfig != null) {
					smartConfig.stop();
				}
			}
		});
		// The value is kept until the page sets it again. It decides how onKeyDown and the back
		// button behave.
		webview.registerHandler("setBackOption", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("control") != null) {
					control=jsonobject.get("control").getAsBoolean();
				}
			}
		});
		// Posts event_302_code with an empty payload, then starts LoginActivity with CLEAR_TOP and
		// logout=1. No reply is sent.
		webview.registerHandler("login", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				RxBus.getInstance().post("event_302_code","");
				Intent intent = new Intent(H5BridgeOtherActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("logout", "1");
				startActivity(intent);
			}
		});
		// Matches on the raw data string, not on parsed JSON. Data containing "newsPage" sends
		// that page, and newsPage is checked first. Data containing only "orderPage" sends that
		// page in the updateNativePage broadcast. Any other data opens HelpActivity.
		webview.registerHandler("updateNativePage", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Logger.logWarn("ljm--- H5 other "+data);
				Intent intent=new Intent("updateNativePage");
				if(data.contains("newsPage")){
					intent.putExtra("page","newsPage");
					sendBroadcast(intent);
				}else if(data.contains("orderPage")){
					intent.putExtra("page","orderPage");
					sendBroadcast(intent);
				}else{
					Intent it=new Intent(H5BridgeOtherActivity.this, HelpActivity.class);
					startActivity(it);
				}
			}
		});
		webview.registerHandler("openDetectVoiceRight", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent=new Intent(H5BridgeOtherActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		// Opens only URLs that start with "alipay"; any other url is ignored with no reply. When
		// no app handles the intent, startActivity throws, and the catch replies "-1".
		webview.registerHandler("openApp", new DefaultHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("url") != null) {
					String url = "" + jsonobject.get("url").getAsString();
					if (url.startsWith("alipays:") || url.startsWith("alipay")) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "openApp", "", function);
						} catch (Exception e) {
							HostJsScope.h5PostLocalCallBack(webview, "-1", "", false, "openApp", "", function);
						}
					}
				}
			}
		});

		// Each key is applied on its own, so a call can change only the title, only the colors or
		// only the close-button visibility. Colors go through Color.parseColor.
		webview.registerHandler("setTitle", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("title") != null) {
					String titlestr = "" + jsonobject.get("title").getAsString();
					title.setText(titlestr);
				}
				if (jsonobject != null && jsonobject.get("background") != null) {
					String background = "" + jsonobject.get("background").getAsString();
					top_bar.setBackgroundColor(Color.parseColor(background));
				}
				if (jsonobject != null && jsonobject.get("color") != null) {
					String color = "" + jsonobject.get("color").getAsString();
					title.setTextColor(Color.parseColor(color));
				}
				if (jsonobject != null && jsonobject.get("showClose") != null) {
					if (jsonobject.get("showClose").getAsBoolean()) {
						close_web.setVisibility(View.VISIBLE);
					} else {
						close_web.setVisibility(View.GONE);
					}
				}
			}
		});
		// Sets the text and color of the right-hand menu. Whether it is visible is controlled
		// separately by showOptionMenu and hideOptionMenu.
		webview.registerHandler("setOptionMenu", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.get("title") != null) {
					String titlestr = "" + jsonobject.get("title").getAsString();
					rightTextView.setText(titlestr);
				}
				if (jsonobject != null && jsonobject.get("color") != null) {
					String color = "" + jsonobject.get("color").getAsString();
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
		// Queues the given text for speech only when READ_PHONE_STATE is granted, and skips it
		// silently otherwise. If parsing throws, a fixed fallback phrase is queued instead. The
		// callback is never answered.
		webview.registerHandler("testVoiceBroadcast", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				try {
					JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
					if (jsonobject != null && jsonobject.get("text") != null) {
						String text = "" + jsonobject.get("text").getAsString();
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setTitle(text);

						if (PermissionUtils.isGranted(H5BridgeOtherActivity.this, Manifest.permission.READ_PHONE_STATE)) {
							try {
								Logger.logInfo("=== SpeechUtilOffline play Content:" + orderInfo.getTitle());
								SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setTitle("语音播报成功");
					try {
						Logger.logInfo("=== SpeechUtilOffline play Content:" + orderInfo.getTitle());
						SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
					} catch (Exception de) {
						e.printStackTrace();
					}
				}
			}
		});
		// Opens a new instance of this activity for another page. param.title configures the new
		// title bar, and the url, target and suffixParams build its h5_web_url.
		webview.registerHandler("pushWindow", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Logger.logInfo(data);
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject == null) {
					return;
				}
				Intent intent = new Intent(H5BridgeOtherActivity.this, H5BridgeOtherActivity.class);
				// A missing title object, or any exception inside the try, such as a title object
				// without "background", adds showTop. The new bar is then hidden, even if earlier
				// extras were already put on the intent.
				if(jsonobject.get("param")!=null){
					JsonObject param=(JsonObject)jsonobject.get("param");
					if(param!=null){
						try{
							JsonObject json=(JsonObject)param.get("title");
							if(json!=null){
								//获取title
								String title = "" + json.get("title").getAsString();
								if (!TextUtils.isEmpty(title)) {
									intent.putExtra("title", title);
								}
								String background = "" + json.get("background").getAsString();
								if (!TextUtils.isEmpty(background)) {
									intent.putExtra("background", background);
								}
								String color = "" + json.get("color").getAsString();
								if (!TextUtils.isEmpty(color)) {
									intent.putExtra("color", color);
								}
							}else{
								intent.putExtra("showTop", "showTop");
							}
						}catch (Exception e){
							Log.e(TAG,e.toString());
							intent.putExtra("showTop", "showTop");
						}
					}
				}

				String suffixParams="";
				if(jsonobject.get("suffixParams")!=null){
					suffixParams=""+jsonobject.get("suffixParams").getAsString();
				}

				if (jsonobject.get("url") != null) {
					//获取url
					String url = "" + jsonobject.get("url").getAsString();
					if (!TextUtils.isEmpty(url)) {
						String target="";
						if(jsonobject.get("target")!=null){
							target=""+jsonobject.get("target").getAsString();
						}
						// For a local target the path is rebuilt from default_folder with session,
						// status-bar, SDK and server parameters. With no suffixParams,
						// "index.html" and session "abc" on SDK 33 give
						// default_folder+"index.html?s=abc&statusBarHeight=0&android=4.1&SDK=33&url="
						// plus the stored server_url.
						if("local".equals(target)){
							url=default_folder+url+"?"+"s="+ SharedPrefs.getString(H5BridgeOtherActivity.this,"sessionId")
									+ "&statusBarHeight=0&android=4.1"
									+"&SDK="+Build.VERSION.SDK_INT
									+ suffixParams
									+ "&url="+SharedPrefs.getString2(H5BridgeOtherActivity.this, "server_url", "https://merchant.example/");
						}
						// A non-empty suffixParams is then joined with "&", e.g. "page?x=1" plus
						// "k=v" gives "page?x=1&k=v".
						if(!TextUtils.isEmpty(suffixParams)){
							url=url+"&"+suffixParams;
						}
						intent.putExtra("h5_web_url", url);
						// Passes the stored session id, so the new instance's init finds it equal
						// to what is stored and leaves it as it is.
						intent.putExtra("sessionId", SharedPrefs.getString(H5BridgeOtherActivity.this, "sessionId"));
						startActivity(intent);
					}
				}
			}
		});
		webview.registerHandler("popWindow", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				finish();
			}
		});
		// Replies at once with the versionName from SystemUtils.
		webview.registerHandler("getAppVersion", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "getAppVersion", SystemUtils.getVersionName(H5BridgeOtherActivity.this), function);
			}
		});
		// Parses the data as Response_upgrade. When it holds an appVersion, opens the download
		// dialog activity with that version's address. No reply is sent.
		webview.registerHandler("upgradeApp", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.e("data",data);
				Response_upgrade response = GsonUtils.fromJson(data, Response_upgrade.class);
				if (response != null && response.getAppVersion() != null) {
					AppVersion appVersion = response.getAppVersion();
					String url = appVersion.getAddress();
					showVersionUpdate(appVersion, url);
				}
			}
		});
		// Tells the page whether an API name is listed in apiQueue. For example,
		// {"apiName":"scan"} gives code "0" and succeed true, while {"apiName":"foo"}, an empty
		// name or a missing key gives code "-1".
		webview.registerHandler("checkApi", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				JsonObject jo = HostJsScope.Json2JsonObject(data);
				Response_Base<Object> response = new Response_Base<>();
				String requestedApi = "";
				String msg = "";
				String code = "-1";
				boolean succeed = false;
				if (jo == null || jo.get("apiName") == null) {
					msg = "数据格式有问题";
					succeed = false;
				} else {
					requestedApi = jo.get("apiName").getAsString();
					Log.i("zx", "H5Other apiName:" + requestedApi);

					if (TextUtils.isEmpty(requestedApi) || !apiQueue.contains(requestedApi)) {
						msg = "接口不存在";
						succeed = false;
					} else {
						msg = "支持该接口";
						succeed = true;
						code = "0";
					}
				}
				response.setResultObject(null);
				HostJsScope.h5PostLocalCallBack(webview, code, msg, succeed, "checkApi", response, function);
			}
		});
		// ACTION_DIAL only fills the number into the dialer and places no call. Success is
		// reported as soon as the dialer has been started. A missing or JSON-null "mobile" sends
		// no reply.
		webview.registerHandler("dial", new DefaultHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject != null && jsonobject.has("mobile") && !jsonobject.get("mobile").isJsonNull()) {
					String mobile = jsonobject.get("mobile").getAsString();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					Response_Base response = new Response_Base();
					response.setCode("0");
					response.setSuccess(true);
					response.setResultObject(null);
					HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "dial", response, function);
				}
			}
		});

		// Hands the request and the callback to a new HostJsScope, which sends the reply itself.
		webview.registerHandler("sendHttpRequest", new DefaultHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				HostJsScope hostScope = new HostJsScope();
				hostScope.resultCallBack(webview, "sendHttpRequest", data, function);
			}
		});
		// Brings up the home screen without finishing this activity, so the page stays in the back
		// stack.
		webview.registerHandler("exitApp", new DefaultHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});
		// Only the session id is filled in, read from SharedPrefs at the moment of the call.
		webview.registerHandler("getUserInfo", new DefaultHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Response_Base<UserInfo> ml = new Response_Base<>();
				UserInfo userInfo = new UserInfo();
				userInfo.setSessionId(SharedPrefs.getString(H5BridgeOtherActivity.this, "sessionId"));
				HostJsScope.h5PostLocalCallBack(webview, "0", "获取用户信息", true, "getUserInfo", userInfo, function);
			}
		});
		// On success, resets string_movekoubei to "0", posts event_302_code, opens LoginActivity
		// and replies "0". onFail replies "-1" only when a response object is present, and
		// onNeedLogin sends no reply.
		webview.registerHandler("logout", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				H5Subscription.h5LogoutSubscription(data, new ResponseSubscriber() {
					@Override
					public void onNeedLogin(String message) {

					}

					@Override
					public void onFail(Response_Base response) {
						if(response != null){
							String msg = response.getMsg();
							HostJsScope.h5PostLocalCallBack(webview, "-1", "失败", true, "logout", "", function);
						}

					}

					@Override
					public void onSuccess(Response_Base response) {
						SharedPrefs.putString(H5BridgeOtherActivity.this, "string_movekoubei", "0");
						RxBus.getInstance().post("event_302_code","");
						Intent intent = new Intent(H5BridgeOtherActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("logout", "1");
						startActivity(intent);
						Response_Base resultObj = new Response_Base();
						resultObj.setCode("0");
						resultObj.setSuccess(true);
						resultObj.setResultObject(null);
						HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "logout", resultObj, function);

					}
				});
			}
		});

		// Opens the camera once CAMERA is granted. The result comes back through onActivityResult
		// to TakePhoto and then to takeSuccess, takeFail or takeCancel.
		webview.registerHandler("takePicture", new BridgeHandler() {//拍照
			@Override
			public void handler(String data, CallBackFunction function) {

				PermissionUtils.with(H5BridgeOtherActivity.this)
						.permission(Manifest.permission.CAMERA)
						.request(new PermissionListener() {
							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {
								if (all) {
									// data must parse into a Photo. A null Photo starts nothing,
									// and the callback stored below stays pending.
									Photo p = GsonUtils.fromJson(data, Photo.class);
									TakePhoto takePhoto = getTakePhoto();

									if (p != null) {
										Compress c = p.getCompress();
										MaxSize m = p.getMaxSize();
										// Compression is turned on when either block is present.
										// Width and height must both be non-empty and are parsed
										// with Integer.parseInt, which throws on non-numeric text.
										// sizeLimit is multiplied by 1024, e.g. 200 becomes
										// 204800, and passed on with the page's unit.
										if (c != null || m != null) {
											CompressOptions compressOptions;
											LubanOptions.Builder builder = new LubanOptions.Builder();
											if (m != null && !TextUtils.isEmpty(m.getWidth()) && !TextUtils.isEmpty(m.getHeight())) {
												builder.setMaxWidth(Integer.parseInt(m.getWidth())).setMaxHeight(Integer.parseInt(m.getHeight()));
											}
											if (c != null) {
												builder.setMaxSize(c.getSizeLimit() * 1024).setUnit(c.getUnit());
											}
											compressOptions = CompressOptions.ofLuban(builder.create());
											compressOptions.enablePixelCompress(true);
											takePhoto.onEnableCompress(compressOptions, true);
										} else {
											takePhoto.onEnableCompress(null, false);
										}
										// Cropping uses the page's width and height ratios as
										// aspect values and its format. Without a crop block, the
										// camera's temp file is returned as is.
										Crop crop = p.getCrop();
										if (crop != null) {
											CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(p.getFormat()).create();
											Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + p.getFormat());
											takePhoto.onPickFromCaptureWithCrop(TImageFiles.getTempFileUri(), cropOptions);
										} else {
											takePhoto.onPickFromCapture(TImageFiles.getTempFileUri());
										}
									}
								}
							}

							@Override
							public void onDenied(@NonNull List<String> permissions, boolean never) {

							}
						});

				// The callback and apiName are stored after the permission request is issued.
				// takeSuccess reads them only when the camera result arrives later.
				apiName = "takePicture";
				takePictureCallBackFunction = function;
			}
		});

		// Opens the gallery once READ_MEDIA_IMAGES is granted. A maxNum above 1 picks several
		// images, otherwise one, each with optional crop and compression parsed as in takePicture.
		webview.registerHandler("selectPicture", new BridgeHandler() {//选图片
			@Override
			public void handler(String data, CallBackFunction function) {

				PermissionUtils.with(H5BridgeOtherActivity.this)
						.permission(Manifest.permission.READ_MEDIA_IMAGES)
						.request(new PermissionListener() {
							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {

								// A timestamped file in a temp folder on external storage, with
								// its folder created when missing. It is used only as the crop
								// output for a single cropped pick.
								File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
								if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
								Uri imageUri = Uri.fromFile(file);

								Photo p = GsonUtils.fromJson(data, Photo.class);
								if (p != null) {
									Compress c = p.getCompress();
									MaxSize m = p.getMaxSize();
									if (c != null || m != null) {
										CompressOptions compressOptions;
										LubanOptions.Builder builder = new LubanOptions.Builder();
										if (m != null && !TextUtils.isEmpty(m.getWidth()) && !TextUtils.isEmpty(m.getHeight())) {
											builder.setMaxWidth(Integer.parseInt(m.getWidth()));
											builder.setMaxHeight(Integer.parseInt(m.getHeight()));
										}
										if (c != null) {
											builder.setMaxSize(c.getSizeLimit() * 1024).setUnit(c.getUnit());
										}
										compressOptions = CompressOptions.ofLuban(builder.create());
										getTakePhoto().onEnableCompress(compressOptions, true);
									} else {
										getTakePhoto().onEnableCompress(null, false);
									}

									int maxNum = p.getMaxNum();
									if (maxNum > 1) {
										Crop crop = p.getCrop();
										if (crop != null) {
											Logger.logDebug(" crop mulitule pictures with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + p.getFormat());
											CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(p.getFormat()).create();
											takePhoto.onPickMultipleWithCrop(maxNum, cropOptions);
										} else {
											getTakePhoto().onPickMultiple(maxNum);
										}
									} else {
										Crop crop = p.getCrop();
										if (crop != null) {
											Logger.logDebug(" crop one picture with width: " + crop.getWidthRatio() + " height:" + crop.getHeightRatio() + " format:" + p.getFormat());
											CropOptions cropOptions = new CropOptions.Builder().setAspectX(crop.getWidthRatio()).setAspectY(crop.getHeightRatio()).setFormat(p.getFormat()).create();
											takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
										} else {
											takePhoto.onPickFromGallery();
										}
									}
								}
							}

							@Override
							public void onDenied(@NonNull List<String> permissions, boolean never) {

							}
						});

				// As with takePicture, the result reaches takeSuccess through TakePhoto and is
				// answered there.
				apiName = "selectPicture";
				selectPictureCallBackFunction = function;
			}
		});
		// Saves either a remote image ("url") or inline data ("base64"). Both run when both keys
		// are present, and both answer the same callback.
		webview.registerHandler("savePicture", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				JsonObject jsonobject = HostJsScope.Json2JsonObject(data);
				if (jsonobject == null) {
					return;
				}
				if (jsonobject.get("url") != null) {
					String url = "" + jsonobject.get("url").getAsString();
					savePictureCallBackFunction = function;
					if (!TextUtils.isEmpty(url)) {
						saveImage(url);
					}
				}

				if (jsonobject.get("base64") != null) {
					String url = "" + jsonobject.get("base64").getAsString();
					savePictureCallBackFunction = function;
					if (!TextUtils.isEmpty(url)) {
						saveBase64ToGallery(url);
					}
				}
				apiName = "savePicture";
			}
		});

		// The callback is stored before the permission request, so the denial branch and
		// onActivityResult can both answer it. ScanActivity is started with request code 5, and
		// its result is read in onActivityResult.
		webview.registerHandler("scan", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (TextUtils.isEmpty(data)) {
					return;
				}
				scanCallBackFunction = function;
				PermissionUtils.with(H5BridgeOtherActivity.this)
						.permission(Manifest.permission.CAMERA)
						.request(new PermissionListener() {
							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {
								dismissTopDialog();
								Intent intent = new Intent(H5BridgeOtherActivity.this, ScanActivity.class);
								JsonObject jo = HostJsScope.Json2JsonObject(data);
								if (jo != null && jo.get("title") != null) {
									String title = "" + jo.get("title").getAsString();
									intent.putExtra("title", title);
								}

								if (jo != null && jo.get("text") != null) {
									String text = "" + jo.get("text").getAsString();
									intent.putExtra("text", text);
								}
								intent.putExtra("from", "H5BridgeOtherActivity");
								startActivityForResult(intent, 5);
							}

							@Override
							public void onDenied(@NonNull List<String> permissions, boolean never) {
								dismissTopDialog();
								// Code "11" is the same code that onActivityResult uses for a scan
								// that returns neither a code nor a cancel flag.
								HostJsScope.h5PostLocalCallBack(webview, "11", "未开启摄像头权限", false, "scan", null, scanCallBackFunction);
							}
						});

				if (!PermissionUtils.isGranted(H5BridgeOtherActivity.this, Manifest.permission.CAMERA)) {
					showTopDialog("为了您能正常使用【扫码】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");
				}
			}
		});
		// Two steps: getSign fetches a signed string from the server, then authV2 runs the alipay
		// AuthTask with it. mHandler delivers the result to this callback.
		webview.registerHandler("authV2", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				authV2CallBackFunction = function;
				getSign();
			}
		});
		// Only payType "alipay" starts a payment. Any other type, or data that does not parse,
		// stores the callback but sends no reply.
		webview.registerHandler("tradePay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				payV2CallBackFunction = function;
				JsonObject jo = HostJsScope.Json2JsonObject(data);
				if (jo == null) {
					return;
				}
				if (jo != null && jo.get("payType") != null) {
					String type = "" + jo.get("payType").getAsString();
					String orderInfo = "" + jo.get("orderInfo").getAsString();
					if ("alipay".equals(type)) {
						payV2(orderInfo);
					}
				}
			}
		});
		// Opens PhotoViewActivity at the given index. Its result comes back as the
		// event_imagepreview_result RxBus event, which answers photoviewCallBackFunction.
		webview.registerHandler("viewPicture", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Image image = GsonUtils.fromJson(data, Image.class);
				if (image != null) {
					Intent i = new Intent(H5BridgeOtherActivity.this, PhotoViewActivity.class);
					i.putExtra("currentIndex", image.getCurrent());
					i.putStringArrayListExtra("files", image.getFiles());
					startActivity(i);
					apiName = "viewPicture";
					photoviewCallBackFunction = function;
				}
			}
		});

		// Needs a non-empty upload url. The actual result arrives as the
		// event_uploadpicture_result RxBus event, handled in registerRxBusEvents.
		webview.registerHandler("uploadPicture", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Logger.logDebug("upload data==== " + data);

				Upload upload = GsonUtils.fromJson(data, Upload.class);

				if (upload != null && !TextUtils.isEmpty(upload.getUrl())) {
					uploadPictureCallBackFunction = function;

					PermissionUtils.with(H5BridgeOtherActivity.this)
							.permission(Manifest.permission.READ_MEDIA_IMAGES)
							.request(new PermissionListener() {
								@Override
								public void onGranted(@NonNull List<String> permissions, boolean all) {
									if (all) {
										dismissTopDialog();
										// Uploads the given file with its extra data. The RxBus
										// listener reads uploadPictureCallBackFunction, which was
										// stored above, when the result arrives.
										TUtils.uploadPictures(webview, upload.getUrl(), upload.getFile(), upload.getData());
										apiName = "uploadPicture";
									}
								}

								@Override
								public void onDenied(@NonNull List<String> permissions, boolean never) {
									dismissTopDialog();
									HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "uploadPicture", "", uploadPictureCallBackFunction);
									if (uploadPictureCallBackFunction != null) {
										uploadPictureCallBackFunction = null;
									}
								}
							});
					if (!PermissionUtils.isGranted(H5BridgeOtherActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
						showTopDialog("为了您能正常上传身份证，完成身份认证等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
					}
				}
			}
		});
	}

	/**
	 * PayTask.payV2 returns only when the payment flow has ended, so it runs on a new thread. The
	 * result map goes back through mHandler as SDK_PAY_FLAG and is answered on the main thread.
	 */
	public void payV2(final String orderInfo) {
		if (!TextUtils.isEmpty(orderInfo)) {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(H5BridgeOtherActivity.this);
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
			// An empty orderInfo fails at once with "-1" and clears the callback, without starting
			// the SDK.
			HostJsScope.h5PostLocalCallBack(webview, "-1", "未获取到orderInfo", true, "tradePay", "", payV2CallBackFunction);
			if (payV2CallBackFunction != null) {
				payV2CallBackFunction = null;
			}
		}
	}
	/**
	 * Pending JS callbacks, one per asynchronous API. A new call of the same API replaces a
	 * pending one, and most paths set the field to null once they have answered it.
	 */
	private CallBackFunction takePictureCallBackFunction;
	private CallBackFunction selectPictureCallBackFunction;
	private CallBackFunction savePictureCallBackFunction;
	private CallBackFunction scanCallBackFunction;
	private CallBackFunction authV2CallBackFunction;
	private CallBackFunction payV2CallBackFunction;
	private CallBackFunction photoviewCallBackFunction;
	private CallBackFunction uploadPictureCallBackFunction;

	/**
	 * Request codes for the WebView file-chooser flow, kept apart from scan's code 5 and from
	 * TakePhoto's own requests in onActivityResult.
	 */
	private static final int PHOTO_REQUEST =100;
	private static final int VIDEO_REQUEST =120;
	/**
	 * Output Uri of the file-chooser camera capture. onActivityResultAboveL returns it when the
	 * camera sends back no intent.
	 */
	private Uri imageUri;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Set in shouldOverrideUrlLoading when a URL contains "vedio". The legacy openFileChooser then
	 * records video instead of taking a photo.
	 */
	private boolean videoFlag = false;

	/**
	 * Adds error display, loading and overlay handling, bridge alias injection, and handling of
	 * special URL schemes on top of the bridge's own client.
	 */
	class MyWebViewClient extends BridgeWebViewClient {

		public MyWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.i("zx",
					failingUrl + "onReceivedError=="
							+ description + "     errorCode" + errorCode);
			// Any reported load error swaps the WebView for the error layout and sets isErrorPage.
			showErrorPage();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			dismissLoading();
			Log.i("lkf----" , " onPageStarted----" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished also runs for a failed load. Checking the flag keeps the error layout
			// visible until the user taps it.
			if (!isErrorPage) {
				hideErrorPage();
			}
			// Aliases the bridge as window.YzJSBridge, with call mapped to callHandler, before
			// READY_EVENT and readyFunc fire, so page code run by those can already use the alias.
			// This repeats on every finished page.
			view.loadUrl("javascript:window.YzJSBridge = window.WebViewJavascriptBridge;" + "window.YzJSBridge.call = window.YzJSBridge.callHandler;");
			view.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.READY_EVENT);");
			view.loadUrl("javascript:readyFunc();");
			loading_layout.setVisibility(View.GONE);
			Log.i("lkf----" , " onPageFinished----" + url);
			dismissLoading();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("lkf", " shouldOverrideUrlLoading----" + url);
			// This scheme and "tel" URLs are handed to other apps, and returning true keeps the
			// WebView from loading them.
			if (url.startsWith("taobao://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			if (!TextUtils.isEmpty(url)) {
				videoFlag = url.contains("vedio");
			}

			if (url.trim().startsWith("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Finishes the activity but still returns the superclass result, so the bridge client
			// sees the URL as well.
			if (url.equals(backUrl)) {
				finish();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	/**
	 * Logs progress, turns page titles marked as 404 into the error layout, and keeps the
	 * file-chooser callbacks that onActivityResult answers.
	 */
	class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {
			Log.i("lkf", "onProgressChanged:" + "----------->" + progress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.i("lkf", "onReceivedTitle:" + "title ------>" + title);
			// Only the part before the first '#' is checked. For example, "404#Not Found" shows
			// the error layout, while "Error 404" without a '#' is ignored.
			int indexOf = title.indexOf('#');
			if (indexOf != -1) {
				String tips = title.substring(0, indexOf);
				if (tips.contains("404")) {
					showErrorPage();
				}
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
			Log.d(
					"lkf",
					"5.0+ onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
			// Kept so onActivityResultAboveL can answer it. The return value is left to the
			// superclass.
			mUploadCallbackAboveL = valueCallback;
			return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			// Not an override. This older chooser entry point stores the single-Uri callback, then
			// records video or takes a photo depending on videoFlag.
			Log.d("lkf", "3.0- openFileChoose(ValueCallback<Uri> uploadMsg)");
			mUploadMessage = valueCallback;
			if (videoFlag) {
				recordVideo();
			} else {
				takePhoto();
			}
		}

		public void openFileChooser(ValueCallback valueCallback, String acceptType) {
			Log.d("lkf", "openFileChoose( 3.0+" + "ValueCallback "
					+ "uploadMsg, String acceptType )");
			// The second entry point ignores acceptType and takes the same path as the one above.
			mUploadMessage = valueCallback;

			if (videoFlag) {
				recordVideo();
			} else {
				takePhoto();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			// A camera that writes to EXTRA_OUTPUT can return no intent, so imageUri stands in for
			// the result.
			if (intent == null) {
				results = new Uri[]{imageUri};
			} else {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Every ClipData item is collected first, but a non-null data string then replaces
				// the whole array with that single Uri.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
	}

	private void recordVideo() {
		// Quality value 1 asks for high-quality video, and the duration limit is 30 seconds.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//限制时长
		startActivityForResult(intent,VIDEO_REQUEST);
	}

	private void takePhoto() {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
		imageUri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
		}
		PhotoUtils.takePicture(H5BridgeOtherActivity.this, imageUri, PHOTO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST) {
			if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
			// A cancelled or empty result gives null, which is delivered to the older single-Uri
			// callback.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (mUploadCallbackAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == VIDEO_REQUEST) {

			if (mUploadMessage == null
					&& mUploadCallbackAboveL == null)
				return;
			// Video returns one Uri on success. The newer callback gets an empty array on cancel,
			// and the older callback gets Uri.EMPTY.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// 5.0+
			if (mUploadCallbackAboveL != null) {
				if (resultCode ==  RESULT_OK) {
					mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
					mUploadCallbackAboveL = null;
				} else {
					mUploadCallbackAboveL.onReceiveValue(new Uri[] {});
					mUploadCallbackAboveL = null;
				}
			} else {
				if (mUploadMessage != null) {
					if (resultCode == RESULT_OK) {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					} else {
						mUploadMessage.onReceiveValue(Uri.EMPTY);
						mUploadMessage = null;
					}
				}
			}
		}

		// ScanActivity answers with result code 5. A non-empty "code" extra replies "0" with the
		// text, a "cancel" extra replies "10", and anything else replies "11". A null intent sends
		// no reply.
		if(requestCode==5 && resultCode==5){
			if(data!=null){
				String result=data.getStringExtra("code");
				if (!TextUtils.isEmpty(result)) {
					HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "scan", result, scanCallBackFunction);
				} else {
					if (!TextUtils.isEmpty(data.getStringExtra("cancel"))) {
						HostJsScope.h5PostLocalCallBack(webview, "10", "", false, "scan", null, scanCallBackFunction);
					} else {
						HostJsScope.h5PostLocalCallBack(webview, "11", "", false, "scan", null, scanCallBackFunction);
					}
				}
			}
		}else {
			// Also reached by the PHOTO and VIDEO request codes after their own handling, as well
			// as by TakePhoto's own request codes.
			getTakePhoto().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wraps TakePhotoImpl in a proxy built by TakePhotoInvocationHandler, so each TakePhoto call
	 * is first checked through invoke.
	 */
	private TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(
				this), invokeParam.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.invokeParam = invokeParam;
		}
		return type;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so TakePhoto restores its saved state before anything else
		// uses it.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		Logger.logDebug("--- H5BridgeOtherActivity");
		// Gives a white status bar with dark icons and fits the content to system windows.
		ImmersionBar.with(H5BridgeOtherActivity.this).reset().transparentStatusBar().statusBarColor(R.color.color_ffffff).statusBarDarkFont(true,0.01f).flymeOSStatusBarFontColor(R.color.color_333333).fitsSystemWindows(true).supportActionBar(false).addTag("tag").getTag("tag").init();
		setContentView(R.layout.activity_h5bridgeweb);
		AndroidBug5497Workaround.assistActivity(this);
		init();
		// Registered after init, so webview and main_url exist by the time MyRecriver can use
		// them.
		myRecriver=new MyRecriver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("updateH5Page");
		registerReceiver(myRecriver,intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Stops any running network broadcast, then detaches the clients, blanks the page, clears
		// history and destroys the WebView before setting the field to null.
		super.onDestroy();
		if (smartConfig != null) {
			smartConfig.stop();
		}
		if (webview != null) {
			webview.setWebViewClient(null);
			webview.setWebChromeClient(null);
			webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webview.clearHistory();
			webview.destroy();
			webview = null;
		}
		if(myRecriver!=null){
			unregisterReceiver(myRecriver);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the current page. The new intent's extras are not read, because getIntent still
		// returns the original intent.
		super.onNewIntent(intent);
		webview.reload();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(
				requestCode, permissions, grantResults);
		PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("zx", "onResume");
		if (create) {
			webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.RESUME_EVENT);");
		} else {
			create = true;
		}
	}

	/**
	 * what value for pay results. Auth results use 1, so the two cases in mHandler do not collide.
	 */
	private static final int SDK_PAY_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Payment always replies "0" with succeed true and the whole PayResult, so the
					// page has to read resultStatus itself.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "tradePay", payResult, payV2CallBackFunction);
					if (payV2CallBackFunction != null) {
						payV2CallBackFunction = null;
					}
					break;
				}
				case 1: {
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					// 判断resultStatus 为9000且result_code
					// 为200则代表授权成功，其他status代表失败
					if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

						HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "authV2", authResult.getResult(), authV2CallBackFunction);

					} else {
						// A failed authorization still passes succeed true; only the "-1" code and
						// the message tell the page it failed.
						HostJsScope.h5PostLocalCallBack(webview, "-1", "授权失败", true, "authV2", "", authV2CallBackFunction);
					}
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
	 * AuthTask.authV2 returns only when the flow has ended, so it runs on its own thread and posts
	 * what=1 with the result map to mHandler.
	 */
	private void authV2(final String authStr) {
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				AuthTask authTask = new AuthTask(H5BridgeOtherActivity.this);
				Map<String, String> result = authTask.authV2(authStr, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

	/**
	 * Shows the loading indicator and asks the server for the auth sign. Success passes the sign
	 * to authV2; failure or an empty sign replies "-1" and clears authV2CallBackFunction.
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
			public void onFail(Response_Base response) {
				dismissLoading();
				// A failure with an empty message sends no reply and leaves the callback pending.
				// onNeedLogin only hides the loading indicator.
				if (!TextUtils.isEmpty(response.getMsg())) {
					HostJsScope.h5PostLocalCallBack(webview, "-1", response.getMsg(), true, "authV2", "", authV2CallBackFunction);
					if (authV2CallBackFunction != null) {
						authV2CallBackFunction = null;
					}
				}
			}

			@Override
			public void onSuccess(Response_Base response) {
				dismissLoading();
				String sign = (String) response.getResultObject();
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
			public void onNeedLogin(String message) {
				dismissLoading();
			}
		});
	}

	/**
	 * Once READ_MEDIA_IMAGES is granted, saves the base64 image through ImageSaver as
	 * "saved_image_" plus the current millis, then replies "0". Denial replies "-1" with the same
	 * response shape.
	 */
	private void saveBase64ToGallery(final String base64) {
		PermissionUtils.with(H5BridgeOtherActivity.this)
				.permission(Manifest.permission.READ_MEDIA_IMAGES)
				.request(new PermissionListener() {
					@Override
					public void onGranted(@NonNull List<String> permissions, boolean all) {
						if (all) {
							dismissTopDialog();
							ImageSaver imageSaver = new ImageSaver(H5BridgeOtherActivity.this);
							String fileName = "saved_image_" + System.currentTimeMillis();
							imageSaver.saveBase64ToGallery(base64, fileName);
							Response_Base<Object> response = new Response_Base<>();
							response.setResultObject(null);
							response.setCode("0");
							response.setSuccess(true);
							HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "savePicture", response, savePictureCallBackFunction);
						}
					}

					@Override
					public void onDenied(@NonNull List<String> permissions, boolean never) {
						Response_Base<Object> response = new Response_Base<>();
						response.setResultObject(null);
						response.setCode("-1");
						response.setSuccess(false);
						HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "savePicture", response, savePictureCallBackFunction);
					}
				});
		if (!PermissionUtils.isGranted(H5BridgeOtherActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
			showTopDialog("为了您能正常使用【保存图片】等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
		}
	}

	/**
	 * The download and save run on a WriteString thread so they do not block the main thread.
	 * Denial replies "-1" and dismisses the rationale dialog.
	 */
	private void saveImage(final String imgUrl) {
		PermissionUtils.with(H5BridgeOtherActivity.this)
				.permission(Manifest.permission.READ_MEDIA_IMAGES)
				.request(new PermissionListener() {
					@Override
					public void onGranted(@NonNull List<String> permissions, boolean all) {
						if (all) {
							dismissTopDialog();
							new WriteString(imgUrl).start();
						}
					}

					@Override
					public void onDenied(@NonNull List<String> permissions, boolean never) {
						dismissTopDialog();
						Response_Base<Object> response = new Response_Base<>();
						response.setResultObject(null);
						response.setCode("-1");
						response.setSuccess(false);
						HostJsScope.h5PostLocalCallBack(webview, "-1", "未开启存储权限", false, "savePicture", response, savePictureCallBackFunction);
					}
				});
		if (!PermissionUtils.isGranted(H5BridgeOtherActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
			showTopDialog("为了您能正常使用【保存图片】等功能，，需向您申请媒体文件存储权限。如果不允许，您将无法存储和取用相册图片。");
		}
	}

	/**
	 * Worker thread that saves the image at the URL to the gallery and then answers
	 * savePictureCallBackFunction.
	 */
	private class WriteString extends Thread {
		private String url;

		public WriteString(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			String imgPath = FileUtils.saveImageToGallery(H5BridgeOtherActivity.this, url);
			Response_Base<Object> response = new Response_Base<>();
			response.setResultObject(null);
			// A non-empty path means the save worked. The media scanner broadcast then makes the
			// new file show up in gallery apps.
			if (!TextUtils.isEmpty(imgPath)) {
				response.setCode("0");
				response.setSuccess(true);
				HostJsScope.h5PostLocalCallBack(webview, "0", "", true, "savePicture", response, savePictureCallBackFunction);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(imgPath));
				intent.setData(uri);
				sendBroadcast(intent);
			} else {
				response.setCode("-1");
				response.setSuccess(false);
				HostJsScope.h5PostLocalCallBack(webview, "-1", "", false, "savePicture", response, savePictureCallBackFunction);
			}
		}
	}

	/**
	 * The WebView and the error layout are always swapped together, so only one of them is visible
	 * at a time.
	 */
	public void hideErrorPage() {
		errorLayout.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting the flag here keeps onPageFinished from hiding the layout again and leaves back-key
	 * handling to the default.
	 */
	public void showErrorPage() {
		errorLayout.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		isErrorPage = true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over only when no error page is showing, and then returns true so the
		// default handling does not also finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isErrorPage) {
			Log.e("h5", "-----");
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
		Log.e("h5", "-----1231231");
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The single permission-rationale dialog. It is shown after a permission request starts and is
	 * dismissed from that request's listener.
	 */
	private TipDialog topDialog = null;
    private void dismissTopDialog() {
		// Safe to call with no dialog showing, which happens when the permission was already
		// granted.
		if (topDialog != null) {
			topDialog.dismiss();
			topDialog = null;
		}
	}
    public void showTopDialog(String msg) {
		topDialog = new TipDialog(this);
		topDialog.setMessage(msg);
		topDialog.show();
	}

	/**
	 * A non-cancelable prompt that sends the user to app settings. Choosing cancel also finishes
	 * the activity.
	 */
	public void permissionDialog(String msg) {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle("请开启相关权限");
		dialog.setContent(msg);
		dialog.setConfirmButton("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtils.openAppSettings(H5BridgeOtherActivity.this);
				dialog.dismiss();
			}
		});
		dialog.setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Both subscriptions end when the activity reaches DESTROY, so no event is delivered after
	 * onDestroy has set webview to null.
	 */
	void registerRxBusEvents() {
		//查看照片
		RxBus.with(this).setEvent("event_imagepreview_result")
				.setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
			@Override
			public void call(BusEvent<?> busEvent) {
				// Forwards the viewer's own code, message and success flag to the page, then
				// clears the callback.
				if (busEvent != null && "event_imagepreview_result".equals(busEvent.tag)) {
					Response_Base rs = (Response_Base) busEvent.getData();
					if (rs != null) {
						HostJsScope.h5PostLocalCallBack(webview, rs.getCode(), rs.getMsg(), rs.success(), "viewPicture", rs, photoviewCallBackFunction);
						if (photoviewCallBackFunction != null) {
							photoviewCallBackFunction = null;
						}
					}
				}
			}
		}).create();
		//图片上传
		RxBus.with(this).setEvent("event_uploadpicture_result")
				.setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
			@Override
			public void call(BusEvent<?> busEvent) {
				if (busEvent != null && "event_uploadpicture_result".equals(busEvent.tag)) {
					String uploadResult = (String) busEvent.getData();
					Logger.logDebug("uploadResult :: " + uploadResult);
					if (!TextUtils.isEmpty(uploadResult)) {
						try {
							// The upload result must be a JSON object. Malformed text, or JSON
							// that is not an object, throws and is caught, which replies "-1" with
							// the raw text. An empty result replies "-1" with its own message.
							JsonElement rs = new JsonParser().parse(uploadResult);
							JsonObject jo = rs.getAsJsonObject();
							if (jo != null) {
								HostJsScope.h5PostLocalCallBack(webview, "0", "图片上传成功", true, "uploadPicture", jo, uploadPictureCallBackFunction);
								Log.e(TAG, "------uploadPictureCallBackFunction");
								if (uploadPictureCallBackFunction != null) {
									uploadPictureCallBackFunction = null;
								}
							} else {
								Log.e(TAG, "------returnData==null");
								HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
								Log.e(TAG, "------uploadPictureCallBackFunction");
								if (uploadPictureCallBackFunction != null) {
									uploadPictureCallBackFunction = null;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "------returnData==null");
							HostJsScope.h5PostLocalCallBack(webview, "-1", "图片上传失败", false, "uploadPicture", uploadResult, uploadPictureCallBackFunction);
							Log.e(TAG, "------Exception==" + e.toString());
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

	//更新版本
	public void showVersionUpdate(AppVersion appVersion, String downloadUrl) {
		// Hands the version and download URL to DownLoadDialogActivity, with autoLogin set to
		// "H5Bridge".
		Intent intent = new Intent(this, DownLoadDialogActivity.class);
		intent.putExtra("url", downloadUrl);
		intent.putExtra("autoLogin", "H5Bridge");
		intent.putExtra("appVersion", appVersion);
		startActivity(intent);
	}

	/**
	 * Receives "updateH5Page" broadcasts and acts on their "event" extra: one value fires
	 * NEW_ORDER_EVENT in the page, and another reloads main_url. Any other value is ignored.
	 */
	class MyRecriver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String event = intent.getStringExtra("event");
			if (!StringUtils.isEmpty(event)) {
				if("event_voice_broadcat".equals(event)){
					runOnUiThread(new Runnable() {
						public void run() {
							webview.loadUrl("javascript:AppUtil.trigger(AppUtil.EVENTS.NEW_ORDER_EVENT);");
						}
					});
				} else if("event_event_load_url".equals(event)){
					// Hides any loading indicator before main_url is loaded again.
					dismissLoading();
					webview.loadUrl(main_url);
				}
			}
		}
	}
}
