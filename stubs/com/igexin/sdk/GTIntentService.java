/*
 * Stand-in for Getui's message service (com.igexin.sdk.GTIntentService): a plain stand-in, there
 * is no push connection. A test or run hands the app's subclass one event per Intent (started
 * with startService, or through Robolectric's ServiceController), and the service calls the
 * matching callback on its worker thread:
 * EXTRA_CLIENT_ID (String) -> onReceiveClientId (and PushManager.getClientid returns it),
 * EXTRA_MESSAGE (GTTransmitMessage) -> onReceiveMessageData,
 * EXTRA_NOTIFICATION_ARRIVED / EXTRA_NOTIFICATION_CLICKED (GTNotificationMessage),
 * EXTRA_COMMAND (GTCmdMessage) -> onReceiveCommandResult,
 * EXTRA_ONLINE (boolean) -> onReceiveOnlineState, EXTRA_PID (int) -> onReceiveServicePid.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * The EXTRA_ keys exist only in this stub, as its way for a caller to hand in events; the Getui
 * SDK itself feeds this service from its push connection, and sets the client id that getClientid
 * returns from its server, not from an extra.
 */
public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_MESSAGE = "gt_transmit_message";
    public static final String EXTRA_NOTIFICATION_ARRIVED = "gt_notification_arrived";
    public static final String EXTRA_NOTIFICATION_CLICKED = "gt_notification_clicked";
    public static final String EXTRA_COMMAND = "gt_command";
    public static final String EXTRA_ONLINE = "gt_online";
    public static final String EXTRA_PID = "gt_pid";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
            PushManager.getInstance().setClientid(clientId);
            onReceiveClientId(context, clientId);
        }
        if (intent.hasExtra(EXTRA_MESSAGE)) {
            onReceiveMessageData(context, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
        if (intent.hasExtra(EXTRA_NOTIFICATION_ARRIVED)) {
            onNotificationMessageArrived(context,
                    (GTNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_ARRIVED));
        }
        if (intent.hasExtra(EXTRA_NOTIFICATION_CLICKED)) {
            onNotificationMessageClicked(context,
                    (GTNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_CLICKED));
        }
        if (intent.hasExtra(EXTRA_COMMAND)) {
            onReceiveCommandResult(context, (GTCmdMessage) intent.getSerializableExtra(EXTRA_COMMAND));
        }
        if (intent.hasExtra(EXTRA_ONLINE)) {
            onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
