/*
 * Shows a single message in a dialog pinned to the top of the screen, six sevenths of the display
 * wide, on a transparent window background. The context must be an Activity, because its window
 * manager supplies the display width. onCreate sets the back-key flag to false, so once created
 * the dialog ignores the back key, while touches outside still dismiss it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;

public class TipDialog extends Dialog {

    private TextView messageView;
    private Boolean cancelable = true;
    private Activity activity;

    public TipDialog(Context context) {
        super(context, R.style.Cate_Dialog);
        setContentView(R.layout.dialog_permission_top_desc);
        // A context that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
    }

    public void setMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageView = findViewById(R.id.content);
            messageView.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);


        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // Integer arithmetic: a 1080 px wide display gives 1080 * 6 / 7 = 925 px.
        params.width = metrics.widthPixels * 6 / 7;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This calls the override below, which only clears the back-key flag, so any earlier
        // setCancelable(true) is overridden once the dialog is created.
        setCancelable(false);
        this.getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable) {
                TipDialog.this.dismiss();
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Only controls the back key handling above
    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
    }
}
