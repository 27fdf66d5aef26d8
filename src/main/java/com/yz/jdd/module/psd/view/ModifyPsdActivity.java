/*
 * Lets the user set a new password for the phone number received under the "forget" extra, right
 * after the verification screen. submit checks that both fields are filled, that they match and
 * that they fit the allowed pattern, then asks ModifyPsdPresenter to change the password. The
 * presenter reports back through the ModifyPsdView methods. On success colseActivity posts
 * "event_modifypsd_success" so the waiting ForgetPsdActivity finishes too, then closes this
 * screen.
 */
package com.yz.jdd.module.psd.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.login.view.LoginActivity;

import app.util2.ButtonStateHelper;
import bus.RxBus;
import presenter.ModifyPsdPresenter;
import contract.ModifyPsdView;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyPsdActivity extends BaseActivity implements ModifyPsdView, View.OnClickListener {

    TextView titleText,rightText;
    ImageView ivBack;
    EditText passwordEdit,confirmEdit;;
    Button confirmButton;
    ModifyPsdPresenter presenter;
    /**
     * The account whose password is changed; it is set once in onCreate and read only by submit.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypsd);

        presenter = new ModifyPsdPresenter(this);
        // Read before the views exist; it is null when the screen is opened without the extra.
        phone = getIntent().getStringExtra("forget");

        initViews();

    }


    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        // The new-password and confirmation fields sit under layout ids named tel_no and
        // verify_code.
        passwordEdit = (EditText) findViewById(R.id.tel_no);

        confirmEdit = (EditText) findViewById(R.id.verify_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        ivBack.setOnClickListener(this);
        rightText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        titleText.setText("修改密码");
        ivBack.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        rightText.setVisibility(View.GONE);

        ButtonStateHelper.bindInputWatcher(confirmButton, Arrays.asList(new TextView[]{passwordEdit, confirmEdit}));
    }


    @Override
    public void startLoginActivity() {
        Intent i = new Intent(ModifyPsdActivity.this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void colseActivity(String password) {
        // Posting before finish lets ForgetPsdActivity, still in the back stack, close itself, so
        // both screens leave together.
        RxBus.getInstance().post("event_modifypsd_success", null);
        finish();
    }


    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.top_back: //顶部返回
                finish();
                break;
            case R.id.top_right://顶部完成
            case R.id.btn_confirm:  //完成
                submit();
                break;
        }
    }

    private void submit() {

        // The values are not trimmed, so leading or trailing spaces count in both the equality
        // test and the pattern check.
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmEdit.getText().toString();

        // 新密码
        if (TextUtils.isEmpty(password)) {
            showToastDialog("请输入新密码");
            return;
        }

        // 确认密码
        if (TextUtils.isEmpty(confirmPassword)) {
            showToastDialog("请再次输入新密码");
            return;
        }

        // 新密码
        if (TextUtils.isEmpty(password)) {
            showToastDialog("请输入新密码");
            return;
        }

        // 确认密码
        if (TextUtils.isEmpty(confirmPassword)) {
            showToastDialog("请再次输入新密码");
            return;
        }

        // 两次密码不一致
        if (!password.equals(confirmPassword)) {
            showToastDialog("您两次输入的密码不一致");
            return;
        }

        // 密码格式有误
        Pattern pwdPattern = Pattern.compile("[a-zA-Z0-9~!@#$%^&*()_+-={}|\\\\\\[\\\\\\]\\\\:\\\";'<>?,./]{6,14}");
        if (!pwdPattern.matcher(confirmPassword).matches()) {
            showToastDialog("您输入的密码格式有误");
            return;
        }

        // confirmPassword equals password at this point, so the value sent is the one the user
        // typed twice.
        presenter.modifyPassword(phone, confirmPassword);
    }
}
