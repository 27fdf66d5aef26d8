/*
 * Stand-in for the Getui push service (com.igexin.sdk.PushService): a plain stand-in; there is no
 * push connection, so the service does nothing. Messages reach the app through GTIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
