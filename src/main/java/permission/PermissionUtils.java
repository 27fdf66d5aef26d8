/*
 * Runtime permission requests built as a chain. with() binds a FragmentActivity, permission() and
 * permissions() collect names, and request() either answers at once when everything is already
 * granted or adds a headless RequestFragment to the activity. The fragment asks the system in
 * onCreate and splits the system's answer into granted and denied lists. It then removes itself
 * and calls the listener. The listener lives only in a field of the fragment, so a fragment
 * rebuilt by the system has none.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: {@code PermissionUtils.with(activity).permission(p).request(listener)} asks the
 * system for what is not granted yet and reports the answer to the listener.
 */
public class PermissionUtils {

    private final FragmentActivity activity;
    /**
     * Keeps the order of the calls and keeps duplicates; the list becomes the fragment's arguments
     * as it is.
     */
    private final List<String> permissions = new ArrayList<>();

    private PermissionUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionUtils with(FragmentActivity activity) {
        return new PermissionUtils(activity);
    }

    public PermissionUtils permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public PermissionUtils permissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Calls onGranted at once when everything is granted; otherwise asks the system and calls
     * onGranted for what was granted (if anything) and onDenied for what was not.
     */
    public void request(PermissionListener listener) {
        // An empty list gives an empty array, which isGranted counts as granted, so onGranted runs
        // with an empty list and true.
        String[] requested = permissions.toArray(new String[0]);
        if (isGranted(activity, requested)) {
            listener.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray(RequestFragment.PERMISSIONS, requested);
        fragment.setArguments(args);
        fragment.listener = listener;
        // commitAllowingStateLoss keeps the commit from throwing when the activity has already
        // saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Headless fragment that makes the system request and receives its result.
     */
    public static class RequestFragment extends Fragment {

        static final String PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 1;

        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Recreated by the system without its caller: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(getArguments().getStringArray(PERMISSIONS), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            if (permissions.length == 0) {
                // The request was interrupted: nothing was granted.
                permissions = getArguments().getStringArray(PERMISSIONS);
                // With grantResults empty, every permission lands in denied and never stays false,
                // because the "don't ask again" test below needs results.
                grantResults = new int[0];
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // A denied permission for which no rationale is wanted counts as denied for
                    // good. Example: [CAMERA, STORAGE] with results [GRANTED, DENIED] gives
                    // granted [CAMERA] and denied [STORAGE], and never is true if no rationale is
                    // wanted for STORAGE.
                    if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[i])) {
                        never = true;
                    }
                }
            }
            PermissionListener l = listener;
            // Cleared before the removal and the calls, so a later result for this fragment stops
            // at the null check above.
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Both callbacks can run for one request: first onGranted with all false, then
            // onDenied.
            if (!granted.isEmpty()) {
                l.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                l.onDenied(denied, never);
            }
        }
    }
}
