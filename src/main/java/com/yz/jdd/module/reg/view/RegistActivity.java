/*
 * Registers a new account from a phone number, password, SMS code and optional invitation code,
 * and on success stores the returned login data and opens the main screen. The get-code label runs
 * a countdown. A successful send records the time in preferences and starts CountdownHandler,
 * which calls updateCountdown once a second until it reaches zero. onResume restarts the countdown
 * from that stored time when the screen comes back. The LoginActivity that opened this screen
 * through invoke is held in a static field, so a successful registration can close it.
 */
package com.yz.jdd.module.reg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.network.request.Request_UserRegister;
import com.yz.jdd.network.response.Response_UserLogin;
import com.yz.jdd.webview.H5BridgeActivity;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.util.Arrays;
import java.util.regex.Pattern;

import app.util2.ButtonStateHelper;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;
import app.util2.CommonUtils;
import login.LoginCloser;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    TextView backButton;
    TextView titleText;
    Button registerButton;
    TextView getCodeText;
    EditText phoneEdit;
    EditText passwordEdit;
    EditText verifyCodeEdit;
    EditText inviteCodeEdit;
    TextView agreementText;

    private String emptyText = "";
    /**
     * Static, so it outlives this instance; it is cleared when this screen finishes.
     */
    private static LoginCloser loginActivity;

    //定义按钮的倒计时的变量
    private int countdownSeconds = 60;
    //使用handle处理倒计时效果
    private CountdownHandler countdownHandler = new CountdownHandler(this);


    /**
     * 启动注册界面
     */
    public static void invoke(Activity context, String phone) {
        Intent i = new Intent(context, RegistActivity.class);
        i.putExtra("register_phone", phone);
        context.startActivity(i);
        // The caller must be a LoginActivity because of this cast; it is stored right after
        // startActivity returns, before this screen's onCreate runs.
        loginActivity = (LoginActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initViews();

        titleText.setText("注册");
        backButton.setText("返回");
        // Starts disabled. Only phone, password and code are handed to ButtonStateHelper below,
        // which fits the invitation code being optional in submitRegister.
        registerButton.setEnabled(false);

        ButtonStateHelper.bindInputWatcher(registerButton, Arrays.asList(new TextView[]{phoneEdit, passwordEdit, verifyCodeEdit}));


    }

    /**
     * 注册
     */
    private void submitRegister(){
        String phone = phoneEdit.getText().toString();
        // Each check stops at the first failure with its own toast, in the order phone, password,
        // code, invitation.
        if(checkPhone(phone)==false){
            return;
        }
        String password = passwordEdit.getText().toString();
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this,"请填写新密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // Rejects any space and any length outside 6 to 14: "abc 123" fails on the space, "abc12"
        // on length, and "abc12345" passes.
        if(!(password.indexOf(" ") == -1&&(password.length()>=6&&password.length()<=14))){
            Toast.makeText(this,"新密码长度为6-14位英文、数字组合",Toast.LENGTH_SHORT).show();
            return;
        }
        String verify = verifyCodeEdit.getText().toString();
        if(TextUtils.isEmpty(verify)){
            Toast.makeText(this,"请填写验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a lower bound: any code of six or more characters passes here.
        if(verify.length()<6){
            Toast.makeText(this,"请填写正确的验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        String invite="";

        invite = inviteCodeEdit.getText().toString();

        // The invitation code is optional. When it is given, it needs six or more characters and
        // no Chinese characters, so "AB12" fails and an empty field passes.
        if(!TextUtils.isEmpty(invite)&&(invite.length()<6||CommonUtils.containsChinese(invite))){
            Toast.makeText(this," 请输入有效的邀请码",Toast.LENGTH_SHORT).show();
            return;
        }

        register(phone,password,verify,invite);
    }

    private boolean checkPhone(String phone){
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this,"请填写手机号",Toast.LENGTH_SHORT).show();
            return false;
        }else if(phone.length()<11){
            Toast.makeText(this,"请填写有效的手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Allows an optional 0, 86 or 17951 prefix followed by 1 and ten more digits:
        // "13800000000" and "8613800000000" pass, "23800000000" fails.
        if(!Pattern.matches("^(0|86|17951)?(1[0-9])[0-9]{9}$", phone)){
            Toast.makeText(this,"请填写有效的手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 注册
     */
    private void register(String phone,String password,String verify,String invite) {

        // Non-cancelable, so the user cannot dismiss it and resubmit while the request runs; each
        // of the three callbacks dismisses it.
        showLoadingNoCancelable("加载中...");

        Request_UserRegister request = new Request_UserRegister();
        request.setAccount(phone);
        request.setPassword(password);
        request.setVerifyCode(verify);
        request.setInvitationCode(invite);
        // Location falls back to "0" and the GUID to an empty string when nothing is stored.
        request.setLon(SharedPrefs.getString2(MyApplication.application,"STRING_LON","0"));
        request.setLat(SharedPrefs.getString2(MyApplication.application, "STRING_LAT","0"));
        request.setGuid(SharedPrefs.getString2(MyApplication.application, "STRING_GUID",""));
        request.setNetworkType(SystemUtils.getNetworkType(this));

        RequestHelper.registerUser(request, new DefaultResponseSubscriber() {

                    @Override
                    public void onSuccess(Response_Base response) {

                        dismissLoading();
                        Toast.makeText(RegistActivity.this,"注册成功",Toast.LENGTH_SHORT).show();

                        // Everything below, including leaving this screen, happens only when the
                        // result object is present. Otherwise the success toast shows and the user
                        // stays here.
                        Response_UserLogin userLogin = (Response_UserLogin) response.getResultObject();
                        if (userLogin != null) {
                            SharedPrefs.putString(MyApplication.application, "PREF_USERNAME", userLogin.getUserName());
                            SharedPrefs.putString(MyApplication.application, "PREF_SHOPNAME", userLogin.getShopName());
                            SharedPrefs.putBoolean(MyApplication.application, "pref_verification_flag", userLogin.isVerificationFlag());
                            SharedPrefs.putString(MyApplication.application, "STRING_ROUTERCODE", userLogin.getRouterCode());
                            SharedPrefs.putString(MyApplication.application, "pos_suppliercode", userLogin.getSupplierCode());

                            String sessionId = userLogin.getSessionId();
                            // Stored only when non-empty, so an earlier session id survives
                            // otherwise. The route code below works the same way, while the region
                            // name is overwritten even when null.
                            if (!TextUtils.isEmpty(sessionId)) {
                                SharedPrefs.putString(MyApplication.application, "sessionId", sessionId);
                            }

                            String regionName = userLogin.getRegionName();
                            SharedPrefs.putString(MyApplication.application, "string_regionName", regionName);

                            //客户端本地保存路由中心的 code
                            String rc = userLogin.getRc();
                            if(!TextUtils.isEmpty(rc)){
                                SharedPrefs.putString(MyApplication.application, "string_route_code", rc);
                            }

                            //菜单保存在本地
                            if(null != userLogin.getMenuInfo()) {
                                String menuJson = new Gson().toJson(userLogin.getMenuInfo());
                                SharedPrefs.putString(MyApplication.application, "pref_menuinfo", menuJson);
                            }

                            //注册成功, 用作内部关闭使用
                            startMainActivity();
                            // Null when this screen was not opened through invoke(), e.g. restored
                            // after the process was killed.
                            if (loginActivity != null) {
                                // Closes the login screen that invoke recorded, so it is not left
                                // under the main screen.
                                loginActivity.close();
                            }
                            // Cleared so the static field no longer refers to the login screen
                            // once it has been closed.
                            loginActivity = null;

                            finish();
                        }
                    }

                    @Override
                    public void onFail(Response_Base response) {

                        dismissLoading();
                        // A failure without a message is silent apart from closing the loading
                        // dialog.
                        if (!TextUtils.isEmpty(response.getMsg())) {
                            Toast.makeText(RegistActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNeedLogin(String message) {
                        dismissLoading();
                    }

                }
        );
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode(String phone) {

        showLoading("正在发送验证码...");

        Request_UserLogin request = new Request_UserLogin();
        request.setMobile(phone);

        RequestHelper.sendRegisterVerify(request,new DefaultResponseSubscriber() {

            @Override
            public void onSuccess(Response_Base response) {
                dismissLoading();
                Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();

                // Resetting to 60 and posting message 0 at once makes the first tick show "60s"
                // immediately. The send time stored just below lets onResume resume the countdown
                // after the user leaves and returns.
                countdownSeconds = 60;

                countdownHandler.sendEmptyMessage(0);

                //发送验证码成功后，就存入缓存中
                SharedPrefs.putLong(MyApplication.application, "sendVerify_time", System.currentTimeMillis());
            }

            @Override
            public void onFail(Response_Base response) {
                dismissLoading();
                if (!TextUtils.isEmpty(response.getMsg())) {
                    Toast.makeText(RegistActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNeedLogin(String message) {
                dismissLoading();
            }

        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        }

    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        registerButton = (Button) findViewById(R.id.btn_register);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verification_code);
        inviteCodeEdit = (EditText) findViewById(R.id.edit_invitation_code);
        agreementText = (TextView) findViewById(R.id.user_xieyi);

        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    /**
     * 更新验证码
     */
    private void updateCountdown() {

        //如果时间为0，怎说明按钮又可以点击了，重新赋值60
        if (countdownSeconds == 0) {
            // Reaching zero ends the countdown. The label is restored and the counter reset to 60,
            // which onResume reads as no countdown running, and no further message is posted.
            getCodeText.setText("获取验证码");
            getCodeText.setEnabled(true);
            getCodeText.setTextColor(getResources().getColor(R.color.color_508cee));
            countdownSeconds = 60;
            return;
        }

        //开启倒计时，但是按钮仍旧置灰
        getCodeText.setEnabled(false);
        getCodeText.setTextColor(getResources().getColor(R.color.color_a5a5a5));
        getCodeText.setText(countdownSeconds + "s");
        // Shows the value and then decrements, so a run from 60 shows "60s" down to "1s" over 60
        // ticks one second apart, and the next tick restores the label.
        countdownSeconds--;

        //发送一个消息
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    //驱动倒计时的静态 Handler
    private static class CountdownHandler extends Handler {
        /**
         * A strong reference to the screen; onDestroy removes pending messages, so no tick reaches
         * a destroyed instance.
         */
        private RegistActivity activity;

        public CountdownHandler(RegistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only message this class acts on, and it is used only for countdown
            // ticks.
            if (msg.what == 0) {
                if (activity != null) {
                    activity.updateCountdown();
                }
            }
        }
    }


    private void startMainActivity() {
        Intent i = new Intent(RegistActivity.this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                //软键盘隐藏
                hideKeyboard();
                loginActivity = null;
                finish();
                break;
            case R.id.btn_register:
                submitRegister();
                break;
            case R.id.tv_get_code:
                // A code is sent only for a phone that passes checkPhone; on failure checkPhone
                // has already shown its toast.
                String phone = phoneEdit.getText().toString();
                if (checkPhone(phone)){
                    sendVerifyCode(phone);
                }else{
                    break;
                }
                break;
            case R.id.user_xieyi:
                //H5界面
                Intent h5intent = new Intent(RegistActivity.this, H5BridgeActivity.class);
                String sessionId = SharedPrefs.getString(RegistActivity.this, "sessionId");
                h5intent.putExtra("sessionId", sessionId);

                // Loads a locally unzipped agreement page, passing the session id, the SDK level
                // and the server URL (with a default) as query parameters.
                String h5_html_url = "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/registerLicense"
                        + "?s=" +sessionId
                        + "&statusBarHeight=" + "0" + "&android=4.1"
                        + "&SDK=" + Build.VERSION.SDK_INT
                        + "&url=" + SharedPrefs.getString2(RegistActivity.this, "server_url", "https://shop.example/");
                h5intent.putExtra("h5_web_url", h5_html_url);
                startActivity(h5intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so updateCountdown is not called after destroy.
        countdownHandler.removeCallbacksAndMessages(null);
        // The login reference is dropped only when the screen is really finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing()) {
            loginActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is the default when no send time has been stored.
        long lastSendTime = SharedPrefs.getLong(MyApplication.application, "sendVerify_time", -1L);
        long distanceTime = System.currentTimeMillis() - lastSendTime;
        //倒数时间未走玩，重新进入页面，时间接着之前的按照多少秒来倒数
        if (lastSendTime != -1L && distanceTime < 60000L && countdownSeconds == 60) {

            //不可点击
            getCodeText.setEnabled(false);
            // Reached when a code was sent less than 60 s ago and countdownSeconds is still 60,
            // meaning no countdown is running in this instance. For example, a code sent 15 s ago
            // resumes at about 45.
            getCodeText.setTextColor(getResources().getColor(R.color.color_a5a5a5));

            //换算成秒
            countdownSeconds = (int) (60000L - distanceTime) / 1000;

            // A send 15400 ms ago gives (60000 - 15400) / 1000 = 44 after integer division, and
            // this immediate tick shows "44s".
            countdownHandler.sendEmptyMessage(0);
        } else if ("获取验证码".equals(getCodeText.getText().toString().trim())) {
            // Otherwise the enabled state follows the label: the idle text means enabled, and a
            // countdown label means a countdown is still ticking in this instance.
            getCodeText.setEnabled(true);
            getCodeText.setTextColor(getResources().getColor(R.color.color_508cee));
        } else {
            getCodeText.setEnabled(false);
            getCodeText.setTextColor(getResources().getColor(R.color.color_a5a5a5));
        }
    }
}
