package app.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.storage.Store;
import app.storeimpl.DefaultPackageStore;

/**
 * Keeps one instance per package name.
 */
@Deprecated
public abstract class PackageStore implements Store {

    /**
     * Keyed by package name. Guarded by lock because HashMap is not thread-safe.
     */
    private static final Map<String, PackageStore> instances = new HashMap<String, PackageStore>();
    private static final Object lock = new Object();

    /**
     * @param context Context to use. Will be converted to application level context.
     * @return The default package store for the context.
     */
    public static PackageStore getInstance(Context context) {

        // The static cache keeps the first store built, so an application context is passed
        // instead of a shorter-lived one.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }

        return getInstanceForPackage(context, context.getPackageName());

    }

    public static PackageStore getInstanceForPackage(Context context, String packageName) {

        synchronized (lock) {

            // Later calls get the cached store whatever context they pass. Only the first context
            // reaches DefaultPackageStore.
            PackageStore instance = instances.get(packageName);

            if (instance == null) {
                instance = new DefaultPackageStore(context, packageName);
                instances.put(packageName, instance);
            }

            return instance;

        }

    }

}
