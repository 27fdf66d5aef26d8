/*
 * Lets the cashier edit a payment remark and hand it back to the calling screen. onCreate inflates
 * the layout, wires the views, then prefills the field from the incoming 'remark' extra.
 * Confirming returns the text as a result, while the back control closes without setting one.
 */
package com.yz.jdd.module.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;

/**
 * 收款备注界面
 */
public class CashierRemarkActivity extends BaseActivity implements View.OnClickListener {
	private TextView backNav;
	private TextView titleNav;
	private EditText remarkEdit;
	private Button confirmButton;

	private void initViews() {
		backNav = (TextView) findViewById(R.id.back_nav);
		backNav.setOnClickListener(this);
		titleNav = (TextView) findViewById(R.id.title_nav);
		titleNav.setText("备注信息");
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		// The toast fires on every change that leaves 20 or more characters, so each keystroke
		// past that length repeats it.
		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 20) {
					Toast.makeText(CashierRemarkActivity.this, "最多输入20个字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		confirmButton = (Button) findViewById(R.id.btn_enter);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_nav:
				// Finishing without setResult gives the caller RESULT_CANCELED with no data.
				finish();
				break;
			case R.id.btn_enter:
				String remark = remarkEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("remark", remark);
				// Result code 30 carries the text under 'remark'; an empty field comes back as an
				// empty string, not null.
				this.setResult(30, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_remark);
		initViews();
		String remark = getIntent().getStringExtra("remark");
		// Only a non-empty remark is prefilled, and the cursor is moved to its end so further
		// typing appends.
		if (!TextUtils.isEmpty(remark)) {
			remarkEdit.setText(remark);
			remarkEdit.setSelection(remark.length());
		}
	}
}
