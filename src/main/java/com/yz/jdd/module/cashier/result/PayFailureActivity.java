/*
 * Displays a failed payment, top-up, cancellation or refund and routes the cashier to the next
 * collection. initViews reads the Request_Pay extra, fills labels according to origin and
 * orderType, and may start a countdown that ticks once per second on the main Handler. The confirm
 * button, back key and countdown all end in finishAndRoute, which picks the next screen from
 * origin, orderType and two preferences; the '完成' label just finishes. onStop and onRestart pause
 * and resume the countdown so it does not fire while the screen is hidden.
 */
package com.yz.jdd.module.cashier.result;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.module.cashier.scanpay.ScanpayActivity;
import com.yz.jdd.network.request.Request_Pay;

import bus.RxBus;

import app.util2.Logger;
import app.util2.SharedPrefs;
import app.util2.CommonUtils;

import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;

import permission.PermissionUtils;

/**
 * 支付失败界面
 */
public class PayFailureActivity extends BaseActivity implements View.OnClickListener {
	private Button confirmButton;
	private TextView rightNav;
	private TextView titleNav;
	private TextView payMessage;
	private TextView payStatus;
	private TextView payAmountType;
	private TextView detailKey1;
	private TextView detailKeyPayType;
	private TextView detailValuePayType;

	private LinearLayout payTypeLayout;
	private TextView detailValue1;
	private String origin;
	private LinearLayout detailLayout1;
	private Request_Pay payRequest;
	private String payType = "";// 现金1  支付宝2  会员卡3 7: 云闪付
	private String orderType = "";
	private String resultCode = "";// 支付结果code
	private String payTypeLabel = "";// 现金1  支付宝2  会员卡3

	/**
	 * Seconds left before auto-routing; 0 means no countdown. It is set only for orderType '1' or
	 * '5' outside refunds.
	 */
	private int countdown = 0;
	private Handler handler = new Handler();
	/**
	 * Example: countdown 3 shows '确定（3S）'; ticks one second apart show 2 and 1, and the third tick
	 * shows 0 and calls finishAndRoute instead of rescheduling.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown--;
			confirmButton.setText("确定（" + countdown + "S）");
			if (countdown == 0) {
				finishAndRoute();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Opens ScanpayActivity with a fresh order-type '1' request. Its amount comes from the
	 * 'pos_fixed_amount_value' preference, default empty, and its source tag is
	 * 'inient_fixed_scan'.
	 */
	private void startScanPay(){
		Request_Pay fixedRequest = new Request_Pay();
		fixedRequest.setOrderType("1");
		fixedRequest.setTotalAmount(SharedPrefs.getString2(this, "pos_fixed_amount_value", ""));
		fixedRequest.setFrom("inient_fixed_scan");
		Intent intent = new Intent(PayFailureActivity.this, ScanpayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_order_from", fixedRequest);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private void finishAndRoute() {
		// The countdown is stopped first so a pending tick cannot route a second time after a tap.
		handler.removeCallbacks(countdownRunnable);
		Intent intent;
		boolean isFixedAmount = SharedPrefs.getBoolean2(PayFailureActivity.this, "boolean_pos_fixed_amount", false);

		RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
		String closeType = payRequest.getCode();
		// 退款
		if ("refund".equals(origin)) {
			RxBus.getInstance().post("pay_complete_to_close", "pay_complete_to_close");
			if (("1".equals(orderType) || "2".equals(orderType))
					&& SharedPrefs.getBoolean2(this, "cashier_refund", false)) {
				if(isFixedAmount) {
					startScanPay();
				}
				else {
					intent = new Intent(PayFailureActivity.this, CashierActivity.class);
					startActivity(intent);
				}
			}
		}


		// 继续收款
		if (!"5".equals(orderType) && !"refund".equals(origin)) {
			if(isFixedAmount) {
				startScanPay();
			}
			else {
				intent = new Intent(PayFailureActivity.this, CashierActivity.class);
				intent.putExtra("intent_order_repay", payRequest.getTotalAmount()); // 继续收款
				startActivity(intent);
			}
		}

		// Every path ends here, so this screen does not stay beneath the next one.
		finish();
	}

	void initViews() {
		// The 'intent_order_from' extra is required, since getFrom is called on it a few lines
		// below.
		this.payRequest = (Request_Pay) this.getIntent().getSerializableExtra("intent_order_from");

		this.confirmButton = (Button) findViewById(R.id.pay_btn_complete);
		this.titleNav = (TextView) findViewById(R.id.title_nav);
		this.payMessage = (TextView) findViewById(R.id.payresult_message);
		this.payStatus = (TextView) findViewById(R.id.payresult_status);
		this.payAmountType = (TextView) findViewById(R.id.payresult_amount_type);
		this.origin = this.payRequest.getFrom();

		this.detailLayout1 = (LinearLayout) findViewById(R.id.detail_layout1);
		this.detailKey1 = (TextView) findViewById(R.id.detail_key1);
		this.detailKeyPayType = (TextView) findViewById(R.id.detailkey_paytype);
		this.detailValue1 = (TextView) findViewById(R.id.detail_value1);
		this.detailValuePayType = (TextView) findViewById(R.id.detailvalue_paytype);
		this.payTypeLayout = (LinearLayout) findViewById(R.id.paytype_layout);

		findViewById(R.id.payresult_icon).setBackgroundResource(R.mipmap.casher_failure_error);
		findViewById(R.id.pay_btn_complete).setOnClickListener(this);
		findViewById(R.id.back_nav).setVisibility(View.GONE);
		rightNav = (TextView) findViewById(R.id.right_nav);
		rightNav.setOnClickListener(this);
		rightNav.setVisibility(View.VISIBLE);
		rightNav.setText("完成");
		titleNav = (TextView) findViewById(R.id.title_nav);
		titleNav.setText("收款结果");

		if (payRequest != null) {
			orderType = payRequest.getOrderType();
			resultCode =payRequest.getResultCode();
			payMessage.setText(payRequest.getPayResultMessage());
			// 退款
			if ("refund".equals(origin)) {
				Logger.logDebug( " ======退款结果");
				titleNav.setText("退款结果");
				if("30081".equals(resultCode)){
					payStatus.setText("退款中");
				}else{
					payStatus.setText("退款受理失败");
				}
				payAmountType.setText("申请退款金额");
				((TextView) findViewById(R.id.txt_pre_refundmoney)).setText(payRequest.getRefundMoney());
				detailKeyPayType.setText("退款方式");
				detailKey1.setText("申请退款金额");
				detailValue1.setText("¥" + payRequest.getRefundMoney());
				if(PermissionUtils.isGranted(PayFailureActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(PayFailureActivity.this) != null) {
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setTitle("退款受理失败");
					SpeechTtsManager.getInstance(PayFailureActivity.this).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
				}

			}
			// 收款
			else if ("1".equals(orderType) || "5".equals(orderType)) {
				Logger.logDebug( " ======支付结果");
				// The countdown length comes from 'pref_fail_hint_time'; the first tick is posted
				// one second later.
				countdown = SharedPrefs.getInt2(PayFailureActivity.this, "pref_fail_hint_time", 0);
				if (countdown != 0) {
					confirmButton.setText("确定（" + countdown + "S）");
					handler.postDelayed(countdownRunnable, 1000);
				}
				titleNav.setText("支付结果");
				payStatus.setText("收款失败");

				payAmountType.setText("实付金额");
				detailKey1.setText("订单金额");
				detailKeyPayType.setText("收款方式");
				detailValue1.setText("¥" + CommonUtils.defaultIfEmpty(payRequest.getTotalAmount(), "0.00"));
			}
			// 储值
			else if ("2".equals(orderType)) {
				Logger.logDebug( " ======储值结果");
				titleNav.setText("储值结果");
				payStatus.setText("储值失败");

				payAmountType.setText("储值金额");
				detailKey1.setText("会员卡号");
				detailValue1.setText(CommonUtils.formatMobile(payRequest.getMemberMobile()));
				detailKeyPayType.setText("收款方式");
			}
			// 撤销
			else if ("4".equals(orderType)) {
				Logger.logDebug( " ======撤销结果");
				titleNav.setText("收款结果");
				payStatus.setText(CommonUtils.defaultIfEmpty(payRequest.getCancelResultTitle(), ""));
				payAmountType.setText("实收金额");
				detailKey1.setText("应收金额");
				detailValue1.setText("¥" + CommonUtils.defaultIfEmpty(payRequest.getTotalAmount(), "0.00"));
				detailKeyPayType.setText("支付方式");
			}

			// payType is assigned inside the condition and reused by the later branches. Type '6'
			// and any unlisted type show '扫码' and hide the pay type row; an unlisted type leaves
			// payTypeLabel empty.
			if ("1".equals(payType = payRequest.getPayType())) {
				detailValuePayType.setText(getString(R.string.txt_pay_cash));
				payTypeLabel = "现金";
			} else if ("2".equals(payType)) {
				detailValuePayType.setText(getString(R.string.txt_pay_ali));
				payTypeLabel = "支付宝";
			} else if ("3".equals(payType)) {
				detailValuePayType.setText(getString(R.string.txt_pay_card));
				payTypeLabel = "会员卡";
			} else if ("5".equals(payType)) {
				detailValuePayType.setText("微信");
				payTypeLabel = "微信";
			} else if ("7".equals(payType)) {
				detailValuePayType.setText("云闪付");
				payTypeLabel = "云闪付";
			}else if ("4".equals(payType)) {
              detailValuePayType.setText("银联");
              payTypeLabel = "银联";
			}
			else if ("8".equals(payType)) {
				detailValuePayType.setText("余额支付");
				payTypeLabel = "余额支付";
			}else if ("6".equals(payType)) {
              detailValuePayType.setText("扫码");
				payTypeLabel = "扫码";
				payTypeLayout.setVisibility(View.GONE);
			} else {
				detailValuePayType.setText("扫码");
				payTypeLayout.setVisibility(View.GONE);
			}

			// Failure is spoken only outside cancellations ('4'), type '3' and refunds. It also
			// needs READ_PHONE_STATE granted, a speech manager instance and
			// 'boolean_local_receivables', default true.
			if(!"4".equals(orderType) && !"3".equals(orderType) && !"refund".equals(origin )){
				try {
					if(PermissionUtils.isGranted(PayFailureActivity.this, Manifest.permission.READ_PHONE_STATE) && SpeechTtsManager.getInstance(getApplicationContext()) != null) {
						String tts = "收款失败";
						Logger.logDebug("SpeechUtilOffline PayFailureActivity play: " + tts);

						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setTitle("收款失败");

						if(PermissionUtils.isGranted(PayFailureActivity.this, Manifest.permission.READ_PHONE_STATE) && SharedPrefs.getBoolean2(this, "boolean_local_receivables", true)) {
							SpeechTtsManager.getInstance(getApplicationContext()).addOrder(orderInfo, SpeechTtsManager.SpeakPriority.QUEUED);
						}
					}
				}
				catch (Exception e) {
					// Speech errors are printed and ignored, so the screen still finishes setting
					// up.
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.pay_btn_complete) {
			finishAndRoute();
		}
		if (v.getId() == R.id.back_nav) {
			finishAndRoute();
		}

		// Cancels the countdown, posts the close event and leaves without opening any screen.
		if (v.getId() == R.id.right_nav) {// 右上角
			handler.removeCallbacks(countdownRunnable);
			RxBus.getInstance().post("pay_complete_to_close",
					"pay_complete_to_close");
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key routes exactly like the confirm button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAndRoute();
			return true;
		}
		return false;
	}


	@Override
	protected void onStop() {
		// Removing the callback pauses the countdown while countdown keeps its value.
		handler.removeCallbacks(countdownRunnable);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes from the remaining seconds, one second after the screen returns.
		if (countdown > 0) {
			handler.postDelayed(countdownRunnable, 1000);
		}
	}
}
