/*
 * Runs the account-and-password login screen, feeding the typed credentials and stored location to
 * LoginPresenter through the LoginView getters, and offers Alipay login as a second route. For
 * Alipay, getSign fetches a sign from the server, authV2 runs the SDK's AuthTask on a worker
 * thread, and handler receives the result on the main thread, where a successful result records
 * the Alipay user id and passes it to presenter.alipayLogin. The presenter reports back through
 * close, startBindAccountActivity, startMagicLogin and startMainActivity. onCreate also resets the
 * saved role and shop keys and closes the launch screen.
 */
package com.yz.jdd.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.bind.view.BindAccountActivity;
import com.yz.jdd.module.launch.view.LaunchActivity;
import com.yz.jdd.module.main.MainActivity;
import com.yz.jdd.module.psd.view.ForgetPsdActivity;
import com.yz.jdd.module.reg.view.RegistActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_UserLogin;
import com.yz.jdd.webview.download.H5DownFileUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import contract.LoginView;
import presenter.LoginPresenter;
import app.util2.AuthResult;
import app.util2.ButtonStateHelper;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;

/**
 * Acts as the View half of the LoginPresenter pair and handles clicks on the back, register,
 * login, forget-password and Alipay views itself.
 */
public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener{

    ImageView backButton;
    TextView titleView;
    TextView rightView;
    EditText usernameEdit;
    EditText passwordEdit;
    TextView forgetPassView;
    TextView registerView;
    Button loginButton;
    LinearLayout baseLayout;
    ImageView alipayLoginView;

    LoginPresenter presenter;
    /**
     * Set only when Alipay authorization succeeds; startBindAccountActivity reads it later and
     * does nothing while it is empty.
     */
    String aliUserId;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity (the
     * main thread). That lets the auth result posted from the worker thread show toasts and call
     * the presenter safely on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2: {

                    // msg.obj is the map that AuthTask.authV2 returned in authV2.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // resultStatus 为 9000 且 resultCode 为 200 时表示授权成功
                    String resultCode = authResult.getResultCode();
                    String resultStatus = authResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        // The id is kept before the presenter call so that a later
                        // startBindAccountActivity callback can forward it.
                        aliUserId = authResult.getAlipayUserId();
                        presenter.alipayLogin(authResult.getAlipayUserId());
                    } else {
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * AuthTask.authV2 blocks until the Alipay flow ends, so it runs on a new thread rather than
     * the UI thread, and its result map is handed back through handler.
     */
    public void authV2(final String sign) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(LoginActivity.this);
                Map<String, String> result = authTask.authV2(sign, true);
                Message msg = new Message();
                // The value 2 must match the only case that handleMessage acts on; any other value
                // is ignored.
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public String getLat() {
        // Returns "0" when no latitude has been stored; getLon uses the same default.
        return SharedPrefs.getString2(this, "STRING_LAT", "0");
    }

    @Override
    public String getLon() {
        return SharedPrefs.getString2(this, "STRING_LON", "0");
    }

    @Override
    public String getNetWorkType() {
        return SystemUtils.getNetworkType(this);
    }

    @Override
    public String getPassWord() {
        return passwordEdit.getText().toString().trim();
    }

    /**
     * Loading is dismissed in each outcome callback. Only a non-empty sign starts authV2; a null
     * or empty result shows a toast instead.
     */
    public void getSign() {
        showLoading("正在加载...");
        RequestHelper.unionSign(new DefaultResponseSubscriber() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissLoading();
            }

            @Override
            public void onNeedLogin(String message) {
                dismissLoading();
            }

            @Override
            public void onFail(Response_Base error) {
                dismissLoading();
                if (!TextUtils.isEmpty( error.getMsg())) {
                    showToast( error.getMsg());
                }
            }

            @Override
            public void onSuccess(Response_Base base) {
                dismissLoading();
                // The result object is cast directly to String, so the sign endpoint is expected
                // to return a plain string.
                String sign = (String) base.getResultObject();
                if(!TextUtils.isEmpty(sign)) {
                    authV2(sign);
                }else{
                    showToast("未获取到sign");
                }
            }
        });
    }

    @Override
    public String getUserName() {
        return usernameEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_register:
                RegistActivity.invoke(this,"");
                break;
            case R.id.login:
                presenter.login();
                break;
            case R.id.forgetpass:
                Intent intent = new Intent(this, ForgetPsdActivity.class);
                // The trimmed username is passed on so the reset screen opens with it already
                // filled in.
                intent.putExtra("tel_no", getUserName());
                startActivity(intent);
                break;
            case R.id.alipay_login:
                getSign();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        finish = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Role and shop values from any earlier session are reset to empty every time this screen
        // is created.
        SharedPrefs.putString(this, "roleId", "");
        SharedPrefs.putString(this, "roleTime", "");
        SharedPrefs.putString(this, "shopId", "");

        presenter = new LoginPresenter(this);
        initViews();
        titleView.setText("登录");

        // The launch activity is reached through a static field; it is finished, and the reference
        // is cleared so a later login screen does not finish it again.
        Activity launchObj = LaunchActivity.instance;
        if (launchObj != null) {
            launchObj.finish();
            LaunchActivity.instance = null;
        }

        Intent intent = getIntent();
        if (intent != null) {
            String logout = intent.getStringExtra("logout");
            // Only the exact extra "1" finishes the main activity held in
            // MainActivity.mainActivityObj; for example, "0" or a missing extra leaves it open.
            if (!TextUtils.isEmpty(logout) && "1".equals(logout)) {
                Activity mainActivity = MainActivity.mainActivityObj;
                if (mainActivity != null) {
                    mainActivity.finish();
                }
            }
        }

        //控制按钮状态
        List<TextView> inputs = Arrays.asList(new TextView[]{usernameEdit, passwordEdit});
        // The login button's state is tied to text changes in both the username and password
        // fields.
        ButtonStateHelper.bindInputWatcher(loginButton, inputs);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightView = (TextView) findViewById(R.id.top_right);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        forgetPassView = (TextView) findViewById(R.id.forgetpass);
        registerView = (TextView) findViewById(R.id.tv_register);
        loginButton = (Button) findViewById(R.id.login);
        baseLayout = (LinearLayout) findViewById(R.id.base_view);
        alipayLoginView = (ImageView) findViewById(R.id.alipay_login);
        forgetPassView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        alipayLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void startBindAccountActivity() {
        if (!TextUtils.isEmpty(aliUserId)) {
            Intent intent = new Intent(LoginActivity.this, BindAccountActivity.class);
            intent.putExtra("aliUserId", aliUserId);
            startActivity(intent);
        }
    }

    @Override
    public void startMagicLogin(Request_UserLogin loginRequest) {
        // Opens the verification-code screen, whose class name is spelled LoginActvity, and passes
        // the login request as an extra it reads back with getSerializableExtra. This screen
        // finishes, so Back does not return to it.
        Intent intent = new Intent(this, LoginActvity.class);
        intent.putExtra("request", loginRequest);
        startActivity(intent);
        finish();
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("h5_web_url", "file://" + H5DownFileUtils._UPZIP_FOLDERPATH + "vuepages/index.html#/?s=" + SharedPrefs.getString(this, "sessionId") + "&statusBarHeight=0&android=4.1&SDK="
                + Build.VERSION.SDK_INT + "&url=" + SharedPrefs.getString2(this, "server_url", "https://merchant.example/"));
        // Unlike startMagicLogin, this path does not finish the login activity.
        startActivity(intent);
    }
}
