/*
 * Stand-in for the Getui client (com.igexin.sdk.PushManager): a plain stand-in. initialize starts
 * the app's push service (which does nothing); registerPushIntentService keeps the app's
 * GTIntentService, the one a test or run hands its messages to (intentService()). The client id is
 * the one last handed to the app's GTIntentService (null before); a feedback report is accepted
 * once there is a client id, and goes nowhere.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile String clientId;
    private volatile Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /** The app's GTIntentService, null before registerPushIntentService. */
    public Class<? extends GTIntentService> intentService() {
        return intentService;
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
