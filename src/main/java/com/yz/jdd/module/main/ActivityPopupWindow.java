/*
 * Shows a full-screen contact popup that reads up to three optional intent extras when it is
 * created and, on a tap, closes, opens the dialer, opens a web page or shows a toast. onCreate
 * must run before onClick, because the click branches read the fields it fills.
 */
package com.yz.jdd.module.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.webview.Router;

public class ActivityPopupWindow extends Activity implements View.OnClickListener {

    String salesManagerTel;//销售经理电话
    String routerUrl;//网页地址
    String errorMessage;//提示信息


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.touch_outside) {
            finish();
        } else if (v.getId() == R.id.call_kefu) {
            // ACTION_DIAL only opens the dialer with this fixed number filled in; it places no
            // call, so no call permission is involved.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "400-000-0000"));
            startActivity(intent);
        } else if (v.getId() == R.id.call_salesManager) {
            // The sales-manager button tries three extras in order: a phone number wins over the
            // router URL, and the URL wins over the error text. If all three are empty or absent,
            // the tap does nothing.
            if (!TextUtils.isEmpty(salesManagerTel)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + salesManagerTel));
                startActivity(intent);
            } else if (!TextUtils.isEmpty(routerUrl)) {
                Router.startWebView(this, routerUrl);
            } else if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(ActivityPopupWindow.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_window);
        // Forces the window to match its parent in both width and height, overriding whatever size
        // the popup theme would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        salesManagerTel = getIntent().getStringExtra("salesManagerTel");
        routerUrl = getIntent().getStringExtra("router");
        errorMessage = getIntent().getStringExtra("erro");
        findViewById(R.id.touch_outside).setOnClickListener(this);
        findViewById(R.id.call_salesManager).setOnClickListener(this);
        findViewById(R.id.call_kefu).setOnClickListener(this);
    }
}
