/*
 * Builds a dialog from one layout, centered and sized to its content. Each setter fills in and
 * shows one part (the title, the content, or the confirm or cancel button) only when given
 * non-empty text; null or empty text leaves that part as the layout defines it. The setters look
 * views up in the layout set by the constructor, so they can run before show(). A local flag,
 * changed through setCancelable, decides whether the back key dismisses the dialog or is
 * swallowed.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.widget.AlxUrlTextView;

public class CommonDialog extends Dialog {

    private Button confirmButton;
    private Button cancelButton;
    private AlxUrlTextView contentView;
    private TextView titleView;
    /**
     * Read only by onKeyDown, so it governs the back key alone; touches outside are set separately
     * in onCreate.
     */
    private Boolean cancelable = true;

    public CommonDialog(Context context) {
        super(context, R.style.Cate_Dialog);
        setContentView(R.layout.dialog_update);
    }

    /**
     * Also shows the divider between the two buttons, so the divider stays as the layout sets it
     * unless a cancel text is given.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            findViewById(R.id.btn_divider).setVisibility(View.VISIBLE);
            cancelButton = findViewById(R.id.btn_cancel);
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Always centers the text, whereas setContentAligned leaves the layout's gravity untouched
     * when centered is false.
     */
    public void setContent(String text) {
        if (!TextUtils.isEmpty(text)) {
            contentView = findViewById(R.id.content);
            contentView.setGravity(Gravity.CENTER);
            contentView.setText(text);
        }
    }

    public void setContentAligned(String msg, boolean centered) {
        if (!TextUtils.isEmpty(msg)) {
            contentView = findViewById(R.id.content);
            if (centered) {
                contentView.setGravity(Gravity.CENTER);
            }
            contentView.setText(msg);
        }
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton = (Button) findViewById(R.id.btn_ok);
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView = findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside dismisses the dialog whatever the cancelable flag holds, and the window
        // is centered and wrapped to its content.
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When cancelable, the back key dismisses the dialog and is then still passed to super.
        // Otherwise returning true consumes the key, so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable) {
                CommonDialog.this.dismiss();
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
