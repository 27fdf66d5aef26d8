/*
 * Shows a payment-waiting dialog whose countdown starts when the dialog is constructed, not when
 * it is shown. Each tick writes the seconds label; on completion the label hides, a finish event
 * goes out on RxBus and a fixed notice replaces the message. The bottom button posts a cancel
 * event and dismisses. Dismissing, or calling cancelCountdown, unsubscribes so no further ticks
 * reach the views.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;

import app.util2.CommonUtils;
import app.util2.Logger;

import bus.RxBus;

import rx.Subscription;
import rx.Subscriber;
import rx.functions.Action0;

public class PayLoadingDialog extends Dialog {
	private LinearLayout bottomLayout;
	private Button bottomButton;
	private TextView countdownText, messageText;
	Subscription countdownSubscription;

	public PayLoadingDialog(Context context, final String orderState) {
		super(context, R.style.Cate_Dialog);

		setContentView(R.layout.loading_dialog_pay);
		findViewById(R.id.pay_loading_msg).setVisibility(View.VISIBLE);

		countdownText = (TextView) findViewById(R.id.pay_loading_count);
		messageText = (TextView) findViewById(R.id.pay_loading_msg);
		// Cleared here; setMessage later ignores null or empty text, so the message can only be
		// replaced with real text.
		messageText.setText("");

		bottomLayout = (LinearLayout) findViewById(R.id.pay_layout_bottom);
		bottomButton = (Button) findViewById(R.id.pay_btn_bottom);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts before dismissing, so subscribers of "event_cancel_pay" learn of the
				// cancel even though dismiss stops the countdown.
				RxBus.getInstance().post("event_cancel_pay", "event_cancel_pay");
				dismiss();
			}
		});

		countdownSubscription = CommonUtils.createCountdown(60).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				Logger.logDebug(" ====== start countdown");
			}
		}).subscribe(new Subscriber<Integer>() {
			@Override
			public void onNext(Integer secondsLeft) {
				Logger.logDebug("countdown  ====== " + secondsLeft);
				countdownText.setText(secondsLeft + "秒");
				// With 50 seconds left the bottom button appears, unless orderState is "5".
				if (50 == secondsLeft) {
					if (!"5".equals(orderState)) {
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onCompleted() {
				Logger.logDebug(" ====== countdown onCompleted");
				RxBus.getInstance().post("pay_waiting_countdown_finish", "pay_waiting_countdown_finish");
				countdownText.setVisibility(View.GONE);
				setMessage("您已等待1分钟，该订单收款结果未知，请关闭订单后重新收款");
			}

			@Override
			public void onError(Throwable e) {
				// A countdown error closes the dialog, which also unsubscribes.
				dismiss();
			}
		});


		this.adjustWindowLayout();
	}

	private void adjustWindowLayout() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	public void setMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}
	}

	@Override
	public void dismiss() {
		if (this.countdownSubscription != null) this.countdownSubscription.unsubscribe();
		super.dismiss();
	}

	public void showBottomButton(String btnMsg) {
		// Reveals the bottom area at any time, regardless of the tick count and of orderState.
		bottomLayout.setVisibility(View.VISIBLE);
		bottomButton.setText(btnMsg);
	}

	//取消倒计时
	public void cancelCountdown() {
		if (countdownSubscription != null) countdownSubscription.unsubscribe();
	}
}
