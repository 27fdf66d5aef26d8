/*
 * Handles a second login step that takes the Request_UserLogin passed in as the "request" extra,
 * shows its account, and completes login with a phone number and an SMS verification code.
 * sendVerifyCode requests a code for the account from the incoming request. The login click
 * validates the typed phone, then doLogin fills the request and calls magicLogin. On success, the
 * returned profile and session fields are saved to SharedPrefs and MainActivity opens.
 * loginRequest and loginAccount are set in onCreate, and both the send and login paths depend on
 * them.
 */
package com.yz.jdd.module.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.widget.TimerButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.util2.SharedPrefs;

public class LoginActvity extends BaseActivity implements View.OnClickListener {

    TextView backButton;
    TextView titleView;
    TextView rightView;
    EditText phoneEdit;
    EditText phoneTextEdit;
    EditText verifyCodeEdit;
    TimerButton getCodeButton;
    Button loginButton;

    /**
     * Received from the intent in onCreate and reused for each login attempt, so fields set by
     * doLogin overwrite earlier values.
     */
    private Request_UserLogin loginRequest;
    private String loginAccount;
    private int countdownSeconds = 60;

    /**
     * 验证手机号位数是否正确等
     */
    private boolean validatePhone(String phoneNumber) {
        // Allows an optional 0, 86 or 17951 prefix, then "1", any digit and nine more digits. For
        // example, "13812345678" and "8613812345678" both match.
        String reg = "^(0|86|17951)?(1[0-9])[0-9]{9}$";
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Shorter input is rejected before the regex runs. For example, the 10-digit "1381234567"
        // stops here with the same message the regex failure shows.
        if (phoneNumber.length() < 11) {
            Toast.makeText(this, "请填写有效的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Pattern.matches(reg, phoneNumber)) {
            return true;
        } else {
            Toast.makeText(this, "请填写有效的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 执行登录
     */
    private void doLogin(String account, String verifyCode) {
        // loginAccount is the account taken from the incoming request in onCreate, and it is sent
        // as mm together with the typed phone number and code.
        loginRequest.setMm(loginAccount);
        // setAccount replaces the request's original account with the typed phone number; the
        // original account survives only in mm.
        loginRequest.setAccount(account);
        loginRequest.setVerifyCode(verifyCode);

        RequestHelper.magicLogin(loginRequest, new DefaultResponseSubscriber() {
            @Override
            public void onNeedLogin(String message) {

            }

            @Override
            public void onFail(Response_Base error) {
                showToast(error.getMsg());
            }

            @Override
            public void onSuccess(Response_Base response) {
                // Only a non-null result object is saved and leads to MainActivity; a null one
                // leaves the user on this screen.
                dismissLoading();
                Response_UserLogin loginResponse = (Response_UserLogin) response.getResultObject();
                if (loginResponse != null) {
                    //保存用户信息
                    SharedPrefs.putString(MyApplication.application, "PREF_USERNAME", loginResponse.getUserName());
                    SharedPrefs.putString(MyApplication.application, "PREF_SHOPNAME", loginResponse.getShopName());
                    SharedPrefs.putBoolean(MyApplication.application, "pref_verification_flag", loginResponse.isVerificationFlag());
                    SharedPrefs.putString(MyApplication.application, "STRING_ROUTERCODE", loginResponse.getRouterCode());
                      SharedPrefs.putString(MyApplication.application, "pos_suppliercode", loginResponse.getSupplierCode());
                    // sessionId, shopId and rc are written only when non-empty, so an empty reply
                    // keeps any stored value. The name, shop name, flag, router and supplier codes
                    // and region are written unconditionally.
                    String sessionId = loginResponse.getSessionId();
                    if (!TextUtils.isEmpty(sessionId)) {
                        SharedPrefs.putString(MyApplication.application, "sessionId", sessionId);
                    }

                    String shopId = loginResponse.getShopId();
                    if (!TextUtils.isEmpty(shopId)) {
                        SharedPrefs.putString(MyApplication.application, "shopId", shopId);
                    }
                    String regionName = loginResponse.getRegionName();
                    SharedPrefs.putString(MyApplication.application, "string_regionName", regionName);

                    if (loginResponse.getMenuInfo() != null) {
                        // The menu structure is stored as a Gson JSON string under pref_menuinfo.
                        SharedPrefs.putString(MyApplication.application, "pref_menuinfo", new Gson().toJson(loginResponse.getMenuInfo()));
                    }
                    String rc = loginResponse.getRc();
                    if (!TextUtils.isEmpty(rc)) {
                        SharedPrefs.putString(MyApplication.application, "string_route_code", rc);
                    }

                    // The activity finishes after opening the main screen, so Back does not return
                    // to code entry.
                    Intent intent = new Intent(LoginActvity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        showLoading("正在发送验证码...");
        Map<String, String> params = new HashMap<>();
        // The code is requested for the account carried in the incoming request, not for the phone
        // number typed into phoneEdit.
        params.put("mm", loginAccount);

        RequestHelper.sendVerifyCodeMagic(params, new DefaultResponseSubscriber() {
            @Override
            public void onNeedLogin(String message) {
                dismissLoading();
            }

            @Override
            public void onFail(Response_Base error) {
                dismissLoading();
                if (!TextUtils.isEmpty(error.getMsg())) {
                    Toast.makeText(LoginActvity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Response_Base success) {
                dismissLoading();
                // The countdown starts only after the server accepts the send, so a failed request
                // leaves the button ready to tap again.
                getCodeButton.startTimer();
                Toast.makeText(LoginActvity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightView = (TextView) findViewById(R.id.top_right);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        phoneTextEdit = (EditText) findViewById(R.id.text_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verification_code);
        getCodeButton = (TimerButton) findViewById(R.id.tv_get_code);
        loginButton = (Button) findViewById(R.id.btn_login);
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
            case R.id.btn_login:
                // The phone number is not trimmed, so surrounding spaces make the regex in
                // validatePhone fail.
                String phoneNumber = phoneEdit.getText().toString();
                if (!validatePhone(phoneNumber)) {
                    break;
                }
                String verifyCode = verifyCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(verifyCode)) {
                    doLogin(phoneNumber, verifyCode);
                } else {
                    showToast("请输入验证码");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_actvity);
        initViews();
        titleView.setText("");

        backButton.setText("返回");

        Intent intent = getIntent();
        // This extra is put there by LoginActivity.startMagicLogin. Its account is shown in
        // phoneTextEdit and later reused as mm.
        loginRequest = (Request_UserLogin) intent.getSerializableExtra("request");
        loginAccount = loginRequest.getAccount();

        phoneTextEdit.setText(loginAccount);
    }

}
