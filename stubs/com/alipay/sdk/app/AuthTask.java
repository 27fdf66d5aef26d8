/*
 * Stand-in for the Alipay SDK authorisation call (com.alipay.sdk.app.AuthTask): a plain stand-in,
 * there is no Alipay app or service here. authV2 answers as if the user cancelled
 * (resultStatus "6001"), unless a test set the next answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> nextResult;

    /**
     * The activity is ignored; the real AuthTask uses it to open Alipay's authorisation.
     */
    public AuthTask(Activity activity) {
    }

    /** The answer of the next authV2 call (any AuthTask); later calls answer "cancelled" again. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = takeNextResult();
        if (result != null) {
            return new HashMap<>(result);
        }
        result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
