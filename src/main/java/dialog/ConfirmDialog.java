/*
 * Builds a centered, content-sized confirm dialog whose title, content and two buttons are filled
 * through setters after construction. The layout is set in the constructor, so the setters find
 * their views even before show() runs onCreate, which only adjusts the window, turns off cancel on
 * outside touch and wires the close icon. Buttons and title stay as the layout has them unless
 * given non-empty text, and back-key behavior follows a flag kept by setCancelable.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;

public class ConfirmDialog extends Dialog {

	private Button leftButton;
	private Button rightButton;
	private TextView contentText;
	private TextView titleText;
	/**
	 * Read by onKeyDown; true until setCancelable changes it.
	 */
	private Boolean cancelable = true;
	private ImageView closeButton;

	public ConfirmDialog(Context context) {
		super(context, R.style.Cate_Dialog);

		setContentView(R.layout.dialog_message);

	}

	private void initCloseButton() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setLeftButton(String btnText, View.OnClickListener listener) {
		if (!TextUtils.isEmpty(btnText)) {
			this.leftButton = (Button) findViewById(R.id.btn_left);
			this.leftButton.setText(btnText);
			this.leftButton.setVisibility(View.VISIBLE);
			this.leftButton.setOnClickListener(listener);
		}
	}

	public void setContent(String content) {
		this.contentText = (TextView) findViewById(R.id.content);
		this.contentText.setText(content);
	}

	public void setRightButton(String btnText, View.OnClickListener listener) {
		if (!TextUtils.isEmpty(btnText)) {
			this.rightButton = (Button) findViewById(R.id.btn_right);
			this.rightButton.setText(btnText);
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton.setOnClickListener(listener);
		}
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			this.titleText = (TextView) findViewById(R.id.title);
			this.titleText.setVisibility(View.VISIBLE);
			this.titleText.setText(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		initCloseButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the flag false the back key is consumed and nothing happens; with it true the
		// dialog dismisses and the key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.cancelable) {
				return true;
			} else {
				this.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setCancelable(boolean flag) {
		// Only stores the flag for onKeyDown; the base Dialog's own cancelable setting is left as
		// it was.
		this.cancelable = flag;
	}


}
