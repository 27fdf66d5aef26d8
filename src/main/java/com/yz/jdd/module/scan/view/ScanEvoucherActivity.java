/*
 * Scans an e-voucher code with the camera, passes it with the current shop id and name to
 * Router.startCancelVerifi with "1", then closes; a typed code goes through InputCodeActivity
 * instead. The layout, views and ScanManager are set up only after the camera permission is fully
 * granted. Each onResume re-reads the shop id, name and count from SharedPrefs and refreshes the
 * title. When the count is positive, the title becomes a picker that opens ChooseShopActivity for
 * request 2002. onStop stops scanning and onDestroy releases the manager.
 */
package com.yz.jdd.module.scan.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.zxing.Result;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.main.ChooseShopActivity;
import com.yz.jdd.scan.view.ViewfinderView;
import com.yz.jdd.webview.Router;

import java.util.List;

import app.util2.SharedPrefs;

import dialog.CommonDialog;

import dialog.TipDialog;

import permission.PermissionUtils;
import permission.PermissionListener;

import scanner.ScanCallback;
import scanner.ScanManager;

public class ScanEvoucherActivity extends BaseActivity implements View.OnClickListener
{
    TextView topBackView;
    TextView titleView;

    SurfaceView previewView;
    ViewfinderView viewfinderView;

    private ScanManager scanner;
    /**
     * Flips to false on the first non-null result and stays false, so later decodes are dropped
     * and only one verification is started.
     */
    private boolean resultPending = true;
    private TipDialog topDialog = null;

    TextView inputCodeView;

    /**
     * Refreshed from SharedPrefs on every resume rather than once, so a scan uses whatever shop
     * the prefs hold when the screen came back to the front.
     */
    String shopId;
    String shopName;

    /**
     * Runs only after the grant has set the layout; the title text and its click handler are left
     * to onResume.
     */
    void initViews() {
        topBackView = findViewById(R.id.top_back);
        topBackView.setVisibility(View.VISIBLE);
        topBackView.setOnClickListener(this);

        titleView = findViewById(R.id.top_title);

        previewView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setText("请将取景器对准条形码/二维码");

        inputCodeView = findViewById(R.id.input_code);
        inputCodeView.setOnClickListener(this);
    }

    private void requestCameraPermission() {

        PermissionUtils.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> denies, boolean neverAsk) {
                        dismissTopDialog();
                        if (neverAsk) {
                            showToast("被永久拒绝授权，请手动授予权限");
                            permissionDialog(denies);
                        } else {
                            ScanEvoucherActivity.this.finish();
                        }
                    }

                    @Override
                    public void onGranted(List<String> grants, boolean all) {
                        // On a partial grant the settings dialog is shown, and the tip dialog is
                        // not dismissed in this callback.
                        if (all) {
                            dismissTopDialog();
                            setContentView(R.layout.activity_scan_evoucher);
                            initViews();
                            scanner = ScanManager.getInstance(ScanEvoucherActivity.this);
                            scanner.init(previewView, viewfinderView);
                            startScanning(true);
                        } else {
                            permissionDialog(grants);
                        }
                    }
                });
        if (!PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            showTopDialog("为了您能正常使用【扫码支付】【设备绑定】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");
        }
    }

    /**
     * Not cancelable: settings opens the app settings and leaves the activity open, while cancel
     * closes it.
     */
    public void permissionDialog(List<String> permissions) {
        CommonDialog dialog = new CommonDialog(this);

        dialog.setTitle("请开启相关权限");

        dialog.setContent("为保证扫码功能正常使用，请务必开启相机权限!");

        dialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(ScanEvoucherActivity.this);
                dialog.dismiss();
            }
        });

        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ScanEvoucherActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissTopDialog() {
        if (this.topDialog != null) {
            topDialog.dismiss();
            topDialog = null;
        }
    }

    private void startScanning(final boolean playSound) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.startScan(new ScanCallback() {
                        @Override
                        public void onScanFailed() {
                            finish();
                        }

                        @Override
                        public void onScanResult(final Result qrcode) {
                            if (qrcode != null) {
                                if (resultPending) //防止多次扫码
                                {
                                    resultPending = false;
                                }
                                else {
                                    return;
                                }

                                // Passes "1" as the fourth argument where InputCodeActivity passes
                                // "0" for a typed code; shopId and shopName hold the values read
                                // at the last resume.
                                Router.startCancelVerifi(ScanEvoucherActivity.this, shopId, shopName, "1", qrcode.getText());
                                ScanEvoucherActivity.this.finish();
                            }
                        }
                    }, playSound);
                }
            }
        });
    }

    public void showTopDialog(String message) {
        topDialog = new TipDialog(this);
        topDialog.setMessage(message);
        topDialog.show();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_back) {
            finish();
        }
        else if (v.getId() == R.id.input_code) {
            // Opens the manual entry screen without finishing, so backing out of it returns to
            // this scanner.
            startActivity(new Intent(this, InputCodeActivity.class));
        }
        else if (v.getId() == R.id.top_title) {
            // Reachable only after onResume gave the title a listener, which happens when the
            // stored shop count is above zero.
            Intent intent = new Intent(this, ChooseShopActivity.class);
            intent.putExtra("from", "ScanEvoucherActivity");
            intent.putExtra("shopId", shopId);
            startActivityForResult(intent, 2002);
        }
    }

    public void stopScanner() {
        // Stop the scan
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * Dereferences scanner directly, so it is usable only once the grant has created it; the
     * restart message goes to the scanner's handler when it has one.
     */
    public void restartScanner() {
        if (scanner.getHandler() != null) {
            Message msg = Message.obtain(scanner.getHandler(), R.id.restart_preview);
            msg.sendToTarget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already holds while the base onCreate runs.
        isScan = true;
        super.onCreate(savedInstanceState);
        requestCameraPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Takes up again the scan that onStop stopped; it has effect only once the scanner exists.
        startScanning(true);

        // A missing count reads as 0, which leaves the title without an arrow or a click handler.
        shopId = SharedPrefs.getString(this, "pref_evoucher_shopid");
        shopName = SharedPrefs.getString(this, "pref_evoucher_shopname");
        int shopNum = SharedPrefs.getInt2(this, "pref_evoucher_shopnum", 0);

        // titleView is found only after the grant; the resume that follows the permission dialog
        // sets it.
        if (titleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(shopName)) {
            titleView.setText(shopName);
        }

        // A count above zero adds a down-arrow drawable at the right and makes the title
        // clickable; nothing in this class clears them, so once set they remain for later resumes.
        if (shopNum > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
            titleView.setOnClickListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopScanner();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and through getInstance, so it happens even when no
        // grant created scanner.
        ScanManager.getInstance(ScanEvoucherActivity.this).release();
        super.onDestroy();
    }
}
