package app.storeimpl;

import android.content.Context;

import app.store.PackageStore;

/**
 * The store PackageStore builds for a package name.
 */
@Deprecated
public class DefaultPackageStore extends PackageStore {

    private final Context context;
    private final String packageName;

    /**
     * Holds the context and the package name it was built for.
     */
    public DefaultPackageStore(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
