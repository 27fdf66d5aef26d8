package scanner;

import com.google.zxing.Result;

/**
 * What a scanning screen hears from {@link ScanManager}.
 */
public interface ScanCallback {

    /**
     * The camera could not be opened.
     */
    void onScanFailed();

    /**
     * A code was read from the preview.
     */
    void onScanResult(Result result);
}
