package com.yz.jdd.base;

import android.app.Application;

import com.igexin.sdk.PushManager;
import com.yz.jdd.receiver.DemoIntentService;
import com.yz.jdd.receiver.DemoPushService;

public class MyApplication extends Application {

    public static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        PushManager.getInstance().initialize(this, DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
    }
}
