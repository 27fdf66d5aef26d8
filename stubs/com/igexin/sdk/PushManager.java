/*
 * Stand-in for the Getui client (com.igexin.sdk.PushManager): a plain stand-in. The client id is
 * the one last handed to the app's GTIntentService (null before); a feedback report is accepted
 * once there is a client id, and goes nowhere.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    void setClientid(String clientId) {
        this.clientId = clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return clientId != null && taskid != null && messageid != null;
    }
}
