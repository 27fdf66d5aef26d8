/*
 * Shared constants for the bridge: two base URLs, the log tag, and the two integer result codes
 * for push-message callbacks.
 */
package com.com.yunzong.rainbowbridge;

public class BridgeConfig {

    public static final String SERVER_URL = "http://rb.bridge-server.example/";

    public static final String UPLOAD_URL = "http://files.upload-host.example/";

    public static final String LOG_TAG = "crossbm";

    public final static int PUSH_MSG_CALLBACK_SUCCESS = 2;
    public final static int PUSH_MSG_CALLBACK_FAILE = 3;
}
