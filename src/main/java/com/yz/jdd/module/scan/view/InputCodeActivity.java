/*
 * Lets the user type a voucher code by hand and passes it to Router.startCancelVerifi, along with
 * the shop id and name read from SharedPrefs. onCreate sets the layout and then calls initViews,
 * which wires the views. The TextWatcher keeps the verify button enabled only while the trimmed
 * input is non-empty. onClick either closes the screen or sends the trimmed code with "0" as the
 * fourth argument.
 */
package com.yz.jdd.module.scan.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.webview.Router;

import app.util2.SharedPrefs;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener
{
    TextView topBackView;
    TextView titleView;
    Button verifyButton;
    EditText codeInput;

    String shopId;
    String shopName;

    /**
     * Reads the shop id and name once, when the screen is built, so they stay fixed for its
     * lifetime even if the prefs change later. It must run after setContentView, since every
     * findViewById here looks in that layout.
     */
    void initViews() {
        shopId = SharedPrefs.getString(MyApplication.application, "pref_evoucher_shopid");
        shopName = SharedPrefs.getString(MyApplication.application, "pref_evoucher_shopname");

        topBackView = findViewById(R.id.top_back);
        topBackView.setVisibility(View.VISIBLE);
        topBackView.setOnClickListener(this);

        titleView = findViewById(R.id.top_title);
        titleView.setText("电子券核销");

        verifyButton = findViewById(R.id.verify_code);
        verifyButton.setOnClickListener(this);

        codeInput = findViewById(R.id.input_code);
        codeInput.addTextChangedListener(codeWatcher);
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                verifyButton.setEnabled(false);
                return;
            }
            String code = codeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                verifyButton.setEnabled(true);
            }
            else {
                verifyButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
        else if (v.getId() == R.id.verify_code) {
            // Trimmed here as in the watcher, which keeps the button off for a code of spaces.
            String code = codeInput.getText().toString().trim();
            Router.startCancelVerifi(this, shopId, shopName, "0", code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        initViews();
    }
}
