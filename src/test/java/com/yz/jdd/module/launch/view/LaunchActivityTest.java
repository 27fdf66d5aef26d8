package com.yz.jdd.module.launch.view;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import app.privacy.PrivacyDialog;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void firstStartShowsThePrivacyConsentWithTwoLinksAndTwoButtons() {
        Robolectric.buildActivity(LaunchActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        CharSequence content = ((TextView) dialog.findViewById(R.id.content)).getText();
        Set<String> links = new TreeSet<>();
        for (ClickableSpan link : ((Spanned) content).getSpans(0, content.length(), ClickableSpan.class)) {
            links.add(content.subSequence(((Spanned) content).getSpanStart(link), ((Spanned) content).getSpanEnd(link)).toString());
        }
        assertEquals("[《用户协议》, 《隐私政策》]", links.toString());
        assertEquals("不同意", ((Button) dialog.findViewById(R.id.refuse)).getText().toString());
        assertEquals("同意", ((Button) dialog.findViewById(R.id.agree)).getText().toString());
    }
}
