/*
 * Walks the app from LaunchActivity through at most six screens, acting as the user on each. For
 * every screen it prints the visible texts and saves a PNG of the window, and of the dialog if one
 * is showing. It then fills the login fields when they are present, taps the first matching button
 * and grants any permission request. Finally it builds the next started activity, and the walk
 * stops when a screen starts nothing. Native graphics mode lets the saved drawings hold real
 * pixels.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.launch.view.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: LaunchActivity with the real MyApplication, against the server stand-in.
 * Prints what each screen shows and saves a PNG of it in target/screens. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + TestServer.get().url());
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The loop ends after screen 6, or earlier when activity becomes null because nothing was
        // started.
        for (int screen = 1; activity != null && screen <= 6; screen++) {
            settle();
            show(screen + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so isShowing decides whether the
            // dialog or the window is searched for fields and buttons.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View shown = activity.getWindow().getDecorView();
            if (dialog != null && dialog.isShowing()) {
                shown = dialog.getWindow().getDecorView();
                show(screen + "-dialog", shown);
            }
            // The user agrees to the privacy terms, leaves the welcome pages and logs in with the seed account.
            if (shown.findViewById(R.id.password) instanceof EditText) {
                ((EditText) shown.findViewById(R.id.username)).setText("wangxm");
                ((EditText) shown.findViewById(R.id.password)).setText("abc12345");
                System.out.println("-> the user types wangxm / abc12345");
            }
            // The three texts are tried in this order and only the first one found is tapped, so
            // each screen gets at most one tap.
            Button tap = find(shown, "同意") != null ? find(shown, "同意")
                    : find(shown, "立即体验") != null ? find(shown, "立即体验") : find(shown, "登录");
            if (tap != null) {
                System.out.println("-> the user taps " + tap.getText());
                tap.performClick();
                settle();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A permission request shows up as a started intent with ACTION_REQUEST_PERMISSIONS.
            // The permissions are granted on the shadow application and the result is replayed to
            // the activity, and the activity's next start is then taken instead.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                System.out.println("-> the user allows " + Arrays.toString(asked.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Robolectric only records starts, so the next screen is built from the class name in
            // the intent's component.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Idles the main looper while network answers come in from RxJava's io threads. */
    private static void settle() throws InterruptedException {
        // A hundred rounds of 20 ms give replies from background threads about two seconds to
        // reach the main looper.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + texts);
        // A view that was never laid out is measured at exactly 1080 wide and at most 1920 high,
        // so it has a size to draw at.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Math.max(1, ...) keeps createBitmap from getting a zero width or height, and the white
        // fill keeps transparent areas white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first collection of view texts. A view that is not VISIBLE is skipped together with
     * its whole subtree, and text views with empty text add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals text exactly, or null
     * when no Button matches.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
