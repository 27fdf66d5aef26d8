/*
 * Runs the cashier's camera-scanning screen for taking a payment. Setup waits on the camera
 * permission: only after it is granted are the layout, bus subscriptions, views and scanner built,
 * so `presenter` stays null until then and the lifecycle methods check for that. Each scan result
 * plays a beep, briefly raising a muted music stream. A code that passes one of the three
 * SystemUtils prefix checks is written into the shared `payRequest` and sent to
 * `presenter.payOrder`, and further scans are blocked. The presenter then drives the loading and
 * countdown dialogs through the ScanpayView callbacks, and RxBus events cancel the order, close
 * the screen, or announce an unknown result.
 */
package com.yz.jdd.module.cashier.scanpay;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.zxing.Result;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.cashier.result.CloseOrderActivity;
import com.yz.jdd.network.request.Request_Pay;
import com.yz.jdd.scan.view.ViewfinderView;

import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;

import app.voice.OrderInfo;
import app.voice.SoundQueue;
import app.voice.SpeechTtsManager;

import dialog.CommonDialog;
import dialog.PayLoadingDialog;
import dialog.TipDialog;

import permission.PermissionListener;
import permission.PermissionUtils;

import scanner.ScanCallback;
import scanner.ScanManager;

import bus.BusEvent;
import bus.RxBus;

import rx.functions.Action1;

import lifecycle.ActivityEvent;

import mvp.BasePresenter;

public class ScanpayActivity extends BaseActivity implements View.OnClickListener, ScanpayView {

	/**
	 * Alias for this activity, used inside the anonymous listeners and runnables where `this`
	 * would mean the inner object.
	 */
	private Activity activity = this;
	private ViewfinderView viewfinderView;
	private ScanManager scanManager;
	private SurfaceView previewView;
	private MediaPlayer mediaPlayer;
	private TextView qrPayButton;
	private String payType = "";
	/**
	 * Comes from the launching intent, or is a new empty request. It is shared by the amount
	 * display, scan payment, the QR-code screen handoff and order cancellation.
	 */
	private Request_Pay payRequest;
	private TextView moneyTextView;
	private PayLoadingDialog countDownDialog;
	private ScanpayPresenter presenter;
	/**
	 * Gate on scan results: it is cleared once a valid code is submitted so later frames are
	 * ignored. It is set back to true only when the huabei dialog is confirmed.
	 */
	private boolean scanEnabled = true;
	/**
	 * Set only when the beep had to raise a muted stream, so the completion listener knows to put
	 * the volume back to zero.
	 */
	private boolean volumeRaised = false;
	private TextView shopNameTextView;
	private CommonDialog huaBeiDialog;
	private String[] payTypes;
	private TextView backButton;
	private TipDialog topDialog = null;

	/**
	 * Nulling the field makes repeated calls from both permission callbacks harmless.
	 */
	private void dismissTopDialog() {
		if (topDialog != null) {
			topDialog.dismiss();
			topDialog = null;
		}
	}

	/**
	 * The listener is registered first, and the explanatory tip is shown only when the camera is
	 * not yet granted; both callbacks dismiss it. On full grant the layout must be set before
	 * initViews and initScan, because both look up views by id.
	 */
	private void requestCameraPermission() {
		PermissionUtils.with(this)
				.permission(Manifest.permission.CAMERA)
				.request(new PermissionListener() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						dismissTopDialog();
						// A false `all` means a permission in the request is still missing, so the
						// user is sent to the settings dialog instead of building the screen.
						if (all) {
							setContentView(R.layout.activity_scanpay);
							registerEvents();
							initViews();
							initScan();
						} else {
							permissionDialog(permissions);
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						dismissTopDialog();
						// A permanent denial can only be undone in system settings, so it gets a
						// toast plus the settings dialog; an ordinary denial just closes the
						// screen.
						if (never) {
							showToast("被永久拒绝授权，请手动授予权限");
							permissionDialog(permissions);
						} else {
							finish();
						}
					}
				});

		if (!PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
			showTopDialog("为了您能正常使用【扫码支付】【设备绑定】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");
		}
	}

	/**
	 * Each value from the '#'-separated pref reveals at most one icon, and unmatched values are
	 * ignored. For example, "2#5" shows both iv_ali and iv_wechat.
	 */
	private void showPayTypeIcon(String type) {
		if ("2".equals(type)) {
			findViewById(R.id.iv_ali).setVisibility(View.VISIBLE);
		}

		if ("5".equals(type)) {
			findViewById(R.id.iv_wechat).setVisibility(View.VISIBLE);
		}

		if ("7".equals(type)) {
			findViewById(R.id.iv_yunshanfu).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to the UI thread and passes `scanFlag` straight through to the scanner.
	 */
	private void startScanning(final boolean scanFlag) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scanManager.startScan(new ScanCallback() {
					@Override
					public void onScanFailed() {
					}

					@Override
					public void onScanResult(Result result) {
						// Null results, and any result after a code has been accepted, are
						// dropped.
						if ((null != result) && scanEnabled) {
							AudioManager am = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
							int currentVolume = am
									.getStreamVolume(AudioManager.STREAM_MUSIC);
							Logger.logWarn(currentVolume + "currentVolume");
							// A muted stream is raised to half its maximum by integer division,
							// for example max 15 gives 7, and `volumeRaised` records this.
							if (currentVolume == 0) {
								volumeRaised = true;
								int maxVolume = am
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								am.setStreamVolume(AudioManager.STREAM_MUSIC,
										maxVolume / 2, 0);
								Logger.logWarn(maxVolume + "maxVolume//  am.getStreamVolume(AudioManager.STREAM_MUSIC) "
										+ am.getStreamVolume(AudioManager.STREAM_MUSIC));
							}
							// The single player is reset before each scan so it can be reused.
							// Playback errors are only logged, so payment still proceeds.
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(activity, Uri
										.parse("android.resource://" + activity.getPackageName()
												+ "/" + R.raw.pay_scan_beep));
								mediaPlayer.prepare();
								mediaPlayer.start();

							} catch (Exception e) {
								Logger.logWarn(e.toString());
							}
							// A code is accepted if any of the three checks passes. The request
							// then gets fixed values (sub pay type "1", pay type "6") and the shop
							// id from prefs, which defaults to "".
							if (SystemUtils.isUnionPayPrefix25To30(result.getText()) || SystemUtils.isUnionPayPrefix10To15(result.getText()) || SystemUtils.isUnionPayPrefix62(result.getText())) {
								scanEnabled = false;
								payRequest.setAuthCode(result.getText());
								payRequest.setSubPayType("1");
								payRequest.setPayType("6");
								payRequest.setShopId(SharedPrefs.getString2(MyApplication.application, "pref_cash_shopid", ""));
								presenter.payOrder(payRequest);
							} else {
								Logger.logInfo("scanpayCode:" + result.getText());
								showToast("请出示正确的二维码");
								// A rejected code leaves `scanEnabled` true and restarts the
								// scanner so the customer can try again.
								restartScanner();
							}
						}
					}
				}, scanFlag);
			}
		});
	}

	/**
	 * If this is called before showCountDownLoading has created the dialog, the resulting
	 * exception is caught and printed.
	 */
	@Override
	public void chanageLoadingMsg(String msg) {
		try {
			countDownDialog.setMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismissCountDownLoading() {
		try {
			if (countDownDialog != null) {
				countDownDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismissPayLoading() {
		dismissLoading();
	}

	public void failureTime(int time) {
	}

	/**
	 * Binds the singleton scanner to the preview and viewfinder surfaces, then creates the
	 * presenter last. A non-null presenter marks setup complete, and onResume only starts scanning
	 * after that.
	 */
	public void initScan() {
		scanManager = ScanManager.getInstance(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		scanManager.init(previewView, viewfinderView);
		presenter = new ScanpayPresenterImpl(activity, this, scanManager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_nav) {
			finish();
		}
		// Pauses the presenter and forwards the same payRequest under the key this screen reads,
		// "intent_order_from".
		if (v.getId() == R.id.right_nav) {
			presenter.pause();
			Intent intent = new Intent(this, PaymentCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_order_from", payRequest);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 播放完成后把临时调高的音量恢复为0
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		// Restores the volume only when this screen raised it, and clears the flag so the next
		// beep checks the volume again.
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (volumeRaised) {
				volumeRaised = false;
				AudioManager am = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
				Logger.logWarn(am
						.getStreamVolume(AudioManager.STREAM_MUSIC) + "-------------");
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				Logger.logWarn(am
						.getStreamVolume(AudioManager.STREAM_MUSIC) + "+++++++++++");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isScan = true;
		super.onCreate(savedInstanceState);
		requestCameraPermission();

		try {
			// The announcement pref defaults to true. Any exception is printed so the screen still
			// opens.
			boolean isSpeechOpen = SharedPrefs.getBoolean2(ScanpayActivity.this, "boolean_local_receivables", true);//收款播报
			if (isSpeechOpen) {
				SoundQueue.getInstance(this).enqueueRepeated(17, "1");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// The presenter is null if permission was never granted. When it exists, its timers are
		// stopped before the scanner is paused and destroyed.
		if (presenter != null) {
			presenter.cancelTimer();
			presenter.stopTimer();
			presenter.pause();
			presenter.destroyScan();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Goes through getInstance rather than the field, so the singleton is released even when
		// initScan never ran.
		ScanManager.getInstance(ScanpayActivity.this).release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return  super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scanManager != null) {
			scanManager.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before setup finishes there is no presenter, so resuming starts no scan.
		if (presenter != null) {
			startScanning(true);
		}
	}

	@Override
	protected void onStop() {
		if (presenter != null) {
			presenter.pause();
		}
		super.onStop();
	}

	/**
	 * This dialog cannot be dismissed by tapping outside it. Confirm opens the app settings, and
	 * cancel also closes the screen.
	 */
	public void permissionDialog(final List<String> permissions) {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle("请开启相关权限");
		dialog.setContent("为保证扫码收款功能正常使用，请务必开启相机权限!");
		dialog.setConfirmButton("去设置",
				new View.OnClickListener() {
					public void onClick(View v) {
						PermissionUtils.openAppSettings(ScanpayActivity.this);
						dialog.dismiss();
					}
				});

		dialog.setCancelButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public void qrLoadingFialed(String msg) {
		dismissLoading();
	}

	public void restartScanner() {
		if (scanManager != null) {
			scanManager.restart(true);
		}
	}

	public void setAliQrcode(Bitmap bitmap) {

	}

	/**
	 * A null argument is ignored, so the presenter created in initScan is kept.
	 */
	@Override
	public void setPresenter(BasePresenter presenter) {
		if (presenter != null) {
			this.presenter = (ScanpayPresenter) presenter;
		}
	}

	public void setWxQrcode(String qrcode) {

	}

	/**
	 * A new dialog is built on each call, using the order type from payRequest. The key listener
	 * consumes the first back press but lets repeated key events through.
	 */
	@Override
	public void showCountDownLoading() {
		try {
			countDownDialog = new PayLoadingDialog(this, payRequest.getOrderType());
			countDownDialog.show();
			countDownDialog.setCancelable(false);
			countDownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						return true;
					} else {
						return false;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the message and adds the "close order" bottom button to the countdown dialog.
	 */
	public void showFroceCancelView(String msg) {
		try {
			countDownDialog.setMessage(msg);
			if (countDownDialog != null) {
				countDownDialog.showBottomButton("关闭订单");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showHuaBeiDialog() {
		huaBeiDialog = new CommonDialog(this);
		huaBeiDialog.setTitle("");
		huaBeiDialog.setContent("请提醒顾客使用支付宝支付");
		huaBeiDialog.setCancelButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartScanner();
				scanEnabled = true;
				huaBeiDialog.dismiss();
			}
		});
		huaBeiDialog.show();
	}

	@Override
	public void showPayLoadingNoCancelable(String msg) {
		showLoadingNoCancelable(msg);
	}

	public void showTopDialog(final String message) {

		topDialog = new TipDialog(this);
		topDialog.setMessage(message);
		topDialog.show();
	}

	/**
	 * Creates the beep player with its volume-restoring listener, and falls back to an empty
	 * request when the intent carries none. A shop name longer than 16 characters is cut to its
	 * first 16 plus "...", so a 20-character name shows 16 characters and the ellipsis.
	 */
	void initViews() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completionListener);
		payRequest = (Request_Pay) getIntent().getSerializableExtra("intent_order_from");
		if (null == payRequest) {
			payRequest = new Request_Pay();
		}
		TextView title = (TextView) findViewById(R.id.title_nav);
		title.setText("扫码收款");
		shopNameTextView = (TextView) findViewById(R.id.scanpay_shopname_tv);
		String shopname = SharedPrefs.getString2(this, "pref_cash_shopname", "");
		if (shopname.length() > 16) {
			String shortShopname = shopname.substring(0, 16) + "...";
			shopNameTextView.setText(shortShopname);
		} else {
			shopNameTextView.setText(shopname);
		}
		moneyTextView = (TextView) findViewById(R.id.pay_money);
		moneyTextView.setText(payRequest.getTotalAmount());

		backButton = (TextView) findViewById(R.id.back_nav);
		backButton.setOnClickListener(this);

		qrPayButton = (TextView) findViewById(R.id.right_nav);
		Drawable drawable = getResources().getDrawable(R.mipmap.shoukuan_hint);
		qrPayButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		qrPayButton.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 3));
		qrPayButton.setText("二维码收款");
		qrPayButton.setOnClickListener(this);

		// If the pref is empty or missing, no pay-type icon is shown.
		String paytypes = SharedPrefs.getString2(MyApplication.application, "pref_cash_paytypes", "");
		if (!TextUtils.isEmpty(paytypes)) {
			payTypes = paytypes.split("#");
			if (payTypes != null && payTypes.length > 0) {
				for (String strType : payTypes) {
					showPayTypeIcon(strType);
				}
			}
		}

	}

	/**
	 * All three subscriptions end automatically at the activity's DESTROY event.
	 */
	void registerEvents() {
		RxBus.with(this).setEvent("event_cancel_pay").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
			@Override
			public void call(BusEvent<?> busEvent) {
				// Builds a fresh request from the presenter's order ids and the original amount,
				// and stops both timers before handing it to CloseOrderActivity under
				// "request_pay".
				Request_Pay pay = new Request_Pay();
				pay.setClientOrderId(presenter.getClientOrderId());
				pay.setOrderId(presenter.getOrderId());
				pay.setPayType(payType);
				pay.setTotalAmount(payRequest.getTotalAmount());
				presenter.cancelTimer();
				presenter.stopTimer();
				Intent intent = new Intent(ScanpayActivity.this, CloseOrderActivity.class);
				intent.putExtra("request_pay", pay);
				startActivity(intent);
			}
		}).create();

		RxBus.with(this).setEvent("pay_complete_to_close").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
			@Override
			public void call(BusEvent<?> busEvent) {
				// The tag is checked again, so only this exact event closes the screen.
				if ("pay_complete_to_close".equals(busEvent.tag)) {
					finish();
				}
			}
		}).create();

		RxBus.with(this).setEvent("pay_waiting_countdown_finish").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
			@Override
			public void call(BusEvent<?> busEvent) {
				// Stops the timers. The "result unknown" voice prompt is queued only if the
				// announcement pref is on, READ_PHONE_STATE is granted and a TTS instance exists.
				if ("pay_waiting_countdown_finish".equals(busEvent.tag)) {
					presenter.cancelTimer();
					presenter.stopTimer();


					if (SharedPrefs.getBoolean2(ScanpayActivity.this.activity, "boolean_local_receivables", true)) {
						if (PermissionUtils.isGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
							//收款结果未知语音提示
							if (SpeechTtsManager.getInstance(activity) != null) {
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.setTitle("收款结果未知");
								SpeechTtsManager.getInstance(ScanpayActivity.this.activity)
										.addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
							}
						}
					}
				}
			}
		}).create();

	}

}
