/*
 * Collects a phone number and an SMS code for password recovery and hands each step to
 * ForgetPsdPresenter, which receives this screen as its ForgetPsdView. The phone field is
 * prefilled from the "tel_no" extra. Tapping get-code asks the presenter to send a code. Tapping
 * next asks it to verify, and startModifyPsdActivity then passes the phone on. The screen stays in
 * the back stack behind ModifyPsdActivity and finishes itself when the "event_modifypsd_success"
 * bus event arrives.
 */
package com.yz.jdd.module.psd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.widget.TimerButton;

import java.util.Arrays;

import app.util2.ButtonStateHelper;
import bus.RxBus;
import bus.BusEvent;
import lifecycle.ActivityEvent;
import rx.functions.Action1;
import presenter.ForgetPsdPresenter;
import contract.ForgetPsdView;

/**
 * 忘记密码(验证)
 */
public class ForgetPsdActivity extends BaseActivity implements ForgetPsdView, View.OnClickListener {

    TextView titleText,rightText;
    ImageView ivBack;
    EditText telEdit,codeEdit;
    TimerButton getCodeButton;
    Button nextButton;
    private ForgetPsdPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpsd);
        // Views must be bound before the presenter exists, since the presenter may call back into
        // them, and before initData fills them.
        init();
        presenter = new ForgetPsdPresenter(this);

        //收听关闭事件
        RxBus.with(this).setEvent("event_modifypsd_success").setEndEvent(ActivityEvent.DESTROY).onNext(new Action1<BusEvent<?>>() {
            @Override
            public void call(BusEvent<?> busEvent) {
                // ModifyPsdActivity posts this event after a successful change, so the user never
                // returns to this verification screen; the subscription ends with the DESTROY
                // event.
                finish();
            }
        }).create();

        initData();
    }

    private void initData() {
        titleText.setText("手机验证");
        ivBack.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("下一步");
        rightText.setVisibility(View.GONE);

        // Prefills the phone number that the caller passed under "tel_no".
        String telText = "" + getIntent().getStringExtra("tel_no");
        telEdit.setText(telText);
        // Only the phone and code fields are handed to ButtonStateHelper here, so the get-code
        // button is not part of this binding.
        ButtonStateHelper.bindInputWatcher(nextButton, Arrays.asList(new TextView[]{telEdit, codeEdit}));
    }

    private void init(){
        ivBack = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        telEdit = (EditText) findViewById(R.id.tel_no);
        codeEdit = (EditText) findViewById(R.id.verify_code);
        getCodeButton = (TimerButton)findViewById(R.id.verify_get);
        nextButton = (Button) findViewById(R.id.btn_next);

        ivBack.setOnClickListener(this);
        rightText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void startLoginActivity() {
        //忘记密码--跳转到登录界面
        Intent i = new Intent(ForgetPsdActivity.this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void startTimer() {
        //启动计时器
        getCodeButton.startTimer();
    }

    @Override
    public void colseActivity(String phoneNo) {
        //关闭界面
        finish();
    }

    @Override
    public void startModifyPsdActivity(String phone) {
        Intent intent = new Intent(this,ModifyPsdActivity.class);
        // The phone goes under the "forget" key, which ModifyPsdActivity reads back as the account
        // whose password is changed.
        intent.putExtra("forget",phone);
        startActivity(intent);
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed so stray spaces from the prefill or keyboard are not passed on; getCode trims
        // the same way. These getters are how the presenter reads the input through the view it
        // was given.
        return telEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_back: //顶部返回
                finish();
                break;
            case R.id.top_right:    //顶部下一步
            case R.id.btn_next:     //下一步
                // The header action and the bottom button run the same verification with the
                // "forget" argument.
                presenter.verifyCode("forget");    //下一步
                break;
            case R.id.verify_get:   //获取验证码
                presenter.sendVerifyCode("2");
                break;
        }
    }
}
