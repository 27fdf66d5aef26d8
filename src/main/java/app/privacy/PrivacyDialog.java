/*
 * Shows a consent dialog built from an AgreementContent and reports the user's choice to a
 * PrivacyDialogListener. A Builder gathers the activity, content and listener. onCreate inflates
 * the layout, wires the refuse and agree buttons and calls fillContent. fillContent renders the
 * HTML and, through linkify, makes each bracketed link title open its document in a browser. show
 * resizes the window relative to the display after super.show has created and shown it.
 */
package app.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beikehaodian.smartshop.R;

import app.util2.Logger;

public class PrivacyDialog extends AlertDialog {
    private final Activity activity;
    private final AgreementContent content;
    private final PrivacyDialogListener listener;

    /**
     * Needs setContentView to have run so R.id.content exists, and a non-null content with
     * non-null links. The spanned HTML is copied into a SpannableString so its formatting spans
     * stay while clickable spans are added, and that copy replaces the text set just before.
     */
    private void fillContent(){
        TextView contentTv = findViewById(R.id.content);
        Spanned spanned = Html.fromHtml(this.content.getContent());
        contentTv.setText(spanned);
        SpannableString spString = new SpannableString(spanned);
        for (AgreementLink link: this.content.getLinks()) {
            linkify(spString, link);
        }
        // LinkMovementMethod routes taps to the ClickableSpans; the transparent highlight hides
        // the selection colour on a tapped link.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(Color.TRANSPARENT);
        contentTv.setText(spString);
    }
    /**
     * Finds each occurrence of the title wrapped in 《》 in the plain text and spans it. Example:
     * for "隐私政策" the search text is 6 chars; a match at 40 spans 40 to 46 and the next search
     * starts at 46, so spans never overlap. The loop runs only while the match index is above 0
     * and ends when indexOf returns -1.
     */
    private void linkify(SpannableString spannableString, AgreementLink link){
        final String linkText = "《" + link.getTitle() + "》";
        String text = spannableString.toString();
        int start = text.indexOf(linkText);
        while (start > 0){
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.logInfo("=== 点击了" + linkText + " type:" + link.getType());
                    // Clicks dispatch on the link type; a type other than "policy" or "user" is
                    // only logged.
                    if ("policy".equals(link.getType())) {
                        Logger.logInfo("=== 跳转浏览器查阅隐私协议");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/browser/privacy-policy.html"));
                        // resolveActivity checks that some app can handle the VIEW intent, so
                        // startActivity is skipped and a toast is shown when none is installed.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "未找到可用的浏览器应用", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("user".equals(link.getType())) {
                        Logger.logInfo("=== 跳转浏览器查阅用户协议");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/browser/user-policy.html"));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "未找到可用的浏览器应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FF3D33"));
                    ds.setUnderlineText(true);
                }

            }, start, (start + linkText.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = text.indexOf(linkText, start + linkText.length());
        }
    }
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.beikehaodian.smartshop.R.layout.dialog_privacy);
        // Back presses and outside taps do not dismiss the dialog, so the two buttons are the only
        // way out.
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button btnCancel = findViewById(com.beikehaodian.smartshop.R.id.refuse);
        Button btnConfirm = findViewById(com.beikehaodian.smartshop.R.id.agree);

        // Both buttons dismiss before notifying; the listener may be null.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        fillContent();

    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = this.getWindow();

        final Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example: a 1080x1920 display gives 864x1152. Landscape takes both sides
            // from the display height, e.g. 1920x1080 gives 864x972.
            lp.width = (int) (display.getWidth() * 0.8); // 宽度
            lp.height = (int) (display.getHeight() * 0.6);
        } else {
            lp.width = (int) (display.getHeight() * 0.8); // 宽度
            lp.height = (int) (display.getHeight() * 0.9);
        }
        dialogWindow.setAttributes(lp);
        //允许弹窗与输入法交互
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Only the Builder creates instances; the activity is both the dialog's context and the target
     * for browser intents.
     */
    private PrivacyDialog(Builder builder){
        super(builder.activity);
        this.activity = builder.activity;
        this.content = builder.content;
        this.listener = builder.listener;
    }

    /**
     * setActivity and setContent must be called before build and show: the activity goes to the
     * superclass and to show, and content is read in fillContent.
     */
    public static final class Builder{
        private Activity activity;
        private PrivacyDialogListener listener;
        private AgreementContent content;

        public Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PrivacyDialog build(){
            return new PrivacyDialog(this);
        }

        public Builder setListener(PrivacyDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContent(AgreementContent content) {
            this.content = content;
            return this;
        }
    }

}
