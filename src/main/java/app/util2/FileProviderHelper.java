package app.util2;

import android.content.Context;

/**
 * The authority of the app's FileProvider, as the manifest declares it.
 */
public class FileProviderHelper {

    public static String getFileProviderAuthority(Context context) {
        // Must equal the provider authority in the manifest. The context is not consulted.
        return "com.yz.jdd.provider";
    }
}
