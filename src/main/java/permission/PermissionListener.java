package permission;

import java.util.List;

/**
 * The answer to a {@link PermissionUtils} request.
 */
public interface PermissionListener {

    /**
     * @param granted the permissions granted
     * @param all     whether every requested permission was granted
     */
    void onGranted(List<String> granted, boolean all);

    /**
     * @param denied the permissions denied
     * @param never  whether one of them was denied for good ("don't ask again"), so that only the
     *               app's settings screen can grant it
     */
    default void onDenied(List<String> denied, boolean never) {
    }
}
