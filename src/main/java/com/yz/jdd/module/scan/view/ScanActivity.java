/*
 * Runs a camera barcode/QR scan and delivers the decoded text according to the "from" intent
 * extra. onCreate asks for the camera permission, and only on a full grant does the listener set
 * the layout, read the from, title and text extras, build the views, hand them to the ScanManager
 * and start scanning. A non-null scan result, a scan failure or the back button gives the two H5
 * bridge callers result code 5 with a code and the stored sessionId, routes homeFragment to
 * Router.startScanning, then finishes. onResume restarts scanning, onStop stops it and onDestroy
 * releases the manager.
 */
package com.yz.jdd.module.scan.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.zxing.Result;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.scan.view.ViewfinderView;
import com.yz.jdd.webview.H5BridgeActivity;
import com.yz.jdd.webview.H5BridgeOtherActivity;
import com.yz.jdd.webview.Router;

import java.util.List;

import app.util2.Logger;
import app.util2.SharedPrefs;

import dialog.CommonDialog;

import dialog.TipDialog;

import permission.PermissionUtils;
import permission.PermissionListener;

import scanner.ScanCallback;
import scanner.ScanManager;

public class ScanActivity extends BaseActivity implements View.OnClickListener
{
    TextView topBackView;
    TextView titleView;

    SurfaceView previewView;
    ViewfinderView viewfinderView;

    private ScanManager scanner;
    /**
     * Set to false by the first non-null result and never set back to true, so every later decode
     * reaching the callback returns early and only one result is delivered.
     */
    private boolean resultPending = true;

    /**
     * Holds the explanation dialog shown while the permission request is pending; null when none
     * is showing.
     */
    private TipDialog topDialog = null;

    /**
     * Read from the intent extras only on grant: from picks where the result goes, while title and
     * hint override the default title and the viewfinder text.
     */
    String from;
    String title;
    String hint;

    /**
     * Needs the layout set and the extras read first, as onGranted does. An empty or missing title
     * falls back to a fixed default, and an empty hint leaves the viewfinder's own text.
     */
    void initViews() {
        topBackView = findViewById(R.id.top_back);
        topBackView.setVisibility(View.VISIBLE);
        topBackView.setOnClickListener(this);

        titleView = findViewById(R.id.top_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        else {
            titleView.setText("扫一扫");
        }

        previewView = findViewById(R.id.preview_view);
        viewfinderView = findViewById(R.id.viewfinder_view);

        if (!TextUtils.isEmpty(hint)) {
            viewfinderView.setText(hint);
        }
    }

    private void requestCameraPermission() {

        PermissionUtils.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new PermissionListener() {
                    @Override
                    public void onDenied(List<String> denies, boolean neverAsk) {
                        dismissTopDialog();
                        // When neverAsk is set, a toast and the settings dialog follow; otherwise
                        // the activity closes.
                        if (neverAsk) {
                            showToast("被永久拒绝授权，请手动授予权限");
                            permissionDialog();
                        } else {
                            ScanActivity.this.finish();
                        }
                    }

                    @Override
                    public void onGranted(List<String> grants, boolean all) {
                        dismissTopDialog();
                        // The layout is set only here, so before a full grant the activity has no
                        // content and scanner stays null, which makes onResume's startScanning do
                        // nothing.
                        if (all) {
                            setContentView(R.layout.activity_scan);
                            from = getIntent().getStringExtra("from");
                            title = getIntent().getStringExtra("title");
                            Log.e("lkf", String.valueOf(title));
                            hint = getIntent().getStringExtra("text");
                            initViews();
                            scanner = ScanManager.getInstance(ScanActivity.this);
                            scanner.init(previewView, viewfinderView);
                            startScanning(true);
                        } else {
                            permissionDialog();
                        }
                    }
                });
        // Shown after the request is issued and only while the camera is not yet granted; both
        // listener callbacks dismiss it first.
        if (!PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            showTopDialog("为了您能正常使用【扫码支付】【设备绑定】功能，需向您申请相机权限。如果不允许，您将无法使用扫码功能。");
        }
    }

    /**
     * Not cancelable, so it can be left only by a button: settings opens the app settings and
     * keeps the activity open, while cancel closes it.
     */
    public void permissionDialog() {
        CommonDialog dialog = new CommonDialog(this);

        dialog.setTitle("请开启相关权限");

        dialog.setContent("为保证扫码功能正常使用，请务必开启相机权限!");

        dialog.setConfirmButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(ScanActivity.this);
                dialog.dismiss();
            }
        });

        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ScanActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void stopScanner() {
        // Stop the scan
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    private void dismissTopDialog() {
        if (this.topDialog != null) {
            topDialog.dismiss();
            topDialog = null;
        }
    }

    public void showTopDialog(String message) {
        topDialog = new TipDialog(this);
        topDialog.setMessage(message);
        topDialog.show();
    }

    private void startScanning(final boolean playSound) {
        // Posts to the UI thread so the scan starts there whichever thread calls this; the null
        // check skips it until the grant has created the scanner.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.startScan(new ScanCallback() {
                        @Override
                        public void onScanFailed() {
                            // A failure returns an empty code to either bridge caller; for any
                            // other from, including null, it only finishes.
                            if ("H5BridgeActivity".equals(from)) {
                                Intent in = new Intent(ScanActivity.this,H5BridgeActivity.class);
                                in.putExtra("code","");
                                in.putExtra("sessionId", SharedPrefs.getString(ScanActivity.this, "sessionId"));
                                setResult(5, in);
                            }else if ("H5BridgeOtherActivity".equals(from)) {
                                Intent in = new Intent(ScanActivity.this,H5BridgeOtherActivity.class);
                                in.putExtra("code","");
                                in.putExtra("sessionId", SharedPrefs.getString(ScanActivity.this, "sessionId"));
                                setResult(5, in);
                            }
                            finish();
                        }

                        @Override
                        public void onScanResult(final Result qrcode) {
                            Logger.logInfo("--- qrcode : " + qrcode);
                            if (qrcode != null) {
                                if (resultPending) //防止多次扫码
                                {
                                    resultPending = false;
                                }
                                else {
                                    return;
                                }
                                
                                // Only the two bridge callers get a result intent; homeFragment
                                // instead opens the next screen through Router with the decoded
                                // text, and any other from simply finishes.
                                if ("H5BridgeActivity".equals(from)) {
                                    Intent in = new Intent(ScanActivity.this,H5BridgeActivity.class);
                                    in.putExtra("code",qrcode.getText());
                                    in.putExtra("sessionId", SharedPrefs.getString(ScanActivity.this, "sessionId"));
                                    setResult(5, in);
                                }else if ("H5BridgeOtherActivity".equals(from)) {
                                    Intent in = new Intent(ScanActivity.this,H5BridgeOtherActivity.class);
                                    in.putExtra("code",qrcode.getText());
                                    in.putExtra("sessionId", SharedPrefs.getString(ScanActivity.this, "sessionId"));
                                    setResult(5, in);
                                } else if ("homeFragment".equals(from)) {
                                    Router.startScanning(ScanActivity.this, qrcode.getText());
                                }

                                ScanActivity.this.finish();
                            }
                        }
                    },playSound);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_back) {
            // Back uses the same result code 5 as a scan but sends an empty code and adds
            // cancel=cancel.
            if ("H5BridgeActivity".equals(from)) {
                Intent in = new Intent(this,H5BridgeActivity.class);
                in.putExtra("code","");
                in.putExtra("cancel","cancel");
                in.putExtra("sessionId", SharedPrefs.getString(this, "sessionId"));
                setResult(5, in);
            }else if ("H5BridgeOtherActivity".equals(from)) {
                Intent in = new Intent(this,H5BridgeOtherActivity.class);
                in.putExtra("cancel","cancel");
                in.putExtra("code","");
                in.putExtra("sessionId", SharedPrefs.getString(this, "sessionId"));
                setResult(5, in);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already holds while the base class's onCreate runs.
        isScan = true;
        super.onCreate(savedInstanceState);

        requestCameraPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the scan stopped in onStop; if the grant has not arrived yet, scanner is still
        // null and this does nothing.
        startScanning(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Fetched through getInstance rather than the field, so release runs even when no grant
        // ever created scanner.
        ScanManager.getInstance(ScanActivity.this).release();
    }
}
