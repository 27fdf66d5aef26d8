/*
 * Checks CommonDialog's buttons inside a BaseActivity. When only the cancel button is set, the
 * confirm button stays hidden. A click runs only the listener of the pressed button, and each
 * listener here also dismisses the dialog.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void oneButtonCallsItsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> pressed = new ArrayList<>();
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setContent("只有一个按钮");
        dialog.setCancelButton("知道了", v -> {
            pressed.add("cancel");
            dialog.dismiss();
        });
        dialog.show();

        // setConfirmButton was never called, so btn_ok stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
        dialog.findViewById(R.id.btn_cancel).performClick();

        assertEquals("[cancel]", pressed.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonsCallTheListenerOfTheButtonPressedAndClose() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> pressed = new ArrayList<>();
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("提示");
        dialog.setContent("确定吗?");
        dialog.setCancelButton("取消", v -> {
            pressed.add("cancel");
            dialog.dismiss();
        });
        dialog.setConfirmButton("确定", v -> {
            pressed.add("confirm");
            dialog.dismiss();
        });
        dialog.show();

        // Only the confirm listener runs; the recorded presses hold no cancel entry, and the
        // dialog is closed afterwards.
        dialog.findViewById(R.id.btn_ok).performClick();

        assertEquals("[confirm]", pressed.toString());
        assertFalse(dialog.isShowing());
    }
}
