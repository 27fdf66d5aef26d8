/*
 * Screen where a user links a phone number by entering the number and a verification code. It
 * takes aliUserId from the launching intent and hands it to BindAccountPresenter. Sending the code
 * and binding are delegated to the presenter. The presenter reads the inputs and steers the screen
 * back through the VerifyCodeView methods: enabling or disabling the code button, starting its
 * timer, opening MainActivity and closing. Two identical text watchers keep the bind button
 * enabled only while both fields hold text.
 */
package com.yz.jdd.module.bind.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.widget.TimerButton;

import bindpresenter.BindAccountPresenter;
import verifycode.VerifyCodeView;

/**
 * Description:支付宝app授权绑定手机
 */

public class BindAccountActivity extends BaseActivity implements VerifyCodeView, View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    EditText phoneInput;
    EditText codeInput;
    TimerButton verifyCodeButton;
    Button bindButton;
    private String aliUserId;
    private BindAccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // The views must be bound before the presenter is built and before bindButton is touched
        // below; otherwise these fields are still null.
        initViews();
        // If the intent lacks this extra, the value is null and is passed to the presenter
        // unchanged.
        aliUserId = getIntent().getStringExtra("aliUserId");
        presenter = new BindAccountPresenter(this);
        presenter.setAliUserId(aliUserId);
        // Starts disabled because both fields are empty, and the watchers only react to later
        // edits.
        bindButton.setEnabled(false);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        codeInput = (EditText) findViewById(R.id.input_code);
        verifyCodeButton = (TimerButton) findViewById(R.id.verify_code);
        bindButton = (Button) findViewById(R.id.bind);
        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        titleView.setText("绑定账号");
        backButton.setVisibility(View.VISIBLE);
        // Each watcher checks both fields, since typing in either one can complete or break the
        // pair. Phone "1" with an empty code keeps the button disabled, and one character in each
        // enables it. Only lengths are checked, not the number's format.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                if (phone.length() >= 1 && code.length() >= 1) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }
        });
        // Mirrors the phone watcher so that edits to the code field re-evaluate the same rule.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                if (phone.length() >= 1 && code.length() >= 1) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public String getPhoneNum() {
        // Reads the live text on every call, so the presenter sees the latest input, which may be
        // empty.
        return phoneInput.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return codeInput.getText().toString();
    }

    @Override
    public void enableVerifyCode() {
        verifyCodeButton.setEnabled(true);
    }

    @Override
    public void disableVerifyCode() {
        verifyCodeButton.setEnabled(false);
    }

    @Override
    public void startTimer() {
        // Delegates to TimerButton.startTimer; the presenter decides when this is called,
        // typically paired with disableVerifyCode.
        verifyCodeButton.startTimer();
    }

    @Override
    public void startMainActivity() {
        // Opens MainActivity without finishing this screen; the presenter calls close separately
        // when this screen should go away.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Clicks on the verify-code and bind buttons are handed to the presenter, which drives the
     * view back through the VerifyCodeView callbacks.
     */
    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through without action.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.verify_code:
                presenter.sendVerifyCode();
                break;
            case R.id.bind:
                presenter.bind();
                break;
        }
    }

    @Override
    public void close() {
        // Same effect as the back button: this activity finishes and returns to whatever launched
        // it.
        finish();
    }
}
