package app.storage;

/**
 * A store of app data; PackageStore keeps one per package name.
 */
public interface Store {
}
