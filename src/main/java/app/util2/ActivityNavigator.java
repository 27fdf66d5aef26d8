/*
 * Starts the login screen by class name; a non-Activity context adds FLAG_ACTIVITY_NEW_TASK, which
 * Android needs to start an activity from outside an activity.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens screens that callers name by class name.
 */
public class ActivityNavigator {

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent().setClassName(context, "com.yz.jdd.module.login.view.LoginActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
