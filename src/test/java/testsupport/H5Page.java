package testsupport;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.beikehaodian.smartshop.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays an H5 page's part in a screen's BridgeWebView (R.id.webview): calls a bridge handler as the page's
 * callHandler does (through the bridge's JsBridgeNative interface) and reads the answer the bridge loads
 * back into the page (javascript:WebViewJavascriptBridge._handleMessageFromNative(id, data)).
 */
public final class H5Page {

    private static final String ANSWER = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    /**
     * The counter is static and is never reset, so ids stay distinct across calls and tests in one
     * sandbox.
     */
    private static int calls;

    /** Calls the handler with data (JSON text or null); returns the callback id its answer will carry. */
    public static String call(Activity activity, String handler, String data) {
        WebView webView = activity.findViewById(R.id.webview);
        String id = "cb_" + (++calls);
        ((BridgeWebView) shadowOf(webView).getJavascriptInterface("JsBridgeNative")).send(handler, data, id);
        // Lets the handler's work posted to the main looper run before the id is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** Waits (bounded) until the bridge has answered the call with this id; returns the answer's data as JSON. */
    public static JsonElement answer(Activity activity, String id) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webview);
        // The id is quoted as JSON, as the bridge writes it. The trailing comma keeps "cb_1" from
        // matching "cb_10".
        String prefix = ANSWER + JsonParser.parseString("\"" + id + "\"").toString() + ",";
        // String.valueOf turns a page that has loaded nothing yet into "null" rather than failing.
        TestServer.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix));
        String script = shadowOf(webView).getLastLoadedUrl();
        String args = script.substring(ANSWER.length(), script.lastIndexOf(")"));
        // The arguments become a JSON array. Element 1 is a string holding the data, so it is
        // parsed a second time.
        return JsonParser.parseString(JsonParser.parseString("[" + args + "]").getAsJsonArray().get(1).getAsString());
    }

    /** call, then answer. */
    public static JsonElement ask(Activity activity, String handler, String data) throws InterruptedException {
        return answer(activity, call(activity, handler, data));
    }

    /** The last script or address the screen loaded into its page. */
    public static String lastLoaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
