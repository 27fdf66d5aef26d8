/*
 * Sets up the process. At class load it installs default pull-to-refresh header and footer views
 * for every SmartRefreshLayout. In onCreate it publishes itself in a static field and starts the
 * push SDK with its service classes.
 */
package com.yz.jdd.base;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

import com.igexin.sdk.PushManager;
import com.yz.jdd.receiver.DemoIntentService;
import com.yz.jdd.receiver.DemoPushService;

public class MyApplication extends Application {

    public static MyApplication application;

    static {
        // The served SmartRefreshLayout kernel brings no header or footer; without them a pull or
        // "load more" never reaches the layout's listeners.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderWrapper(refreshText(context, "下拉刷新")));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            TextView footer = refreshText(context, "上拉加载更多");
            // The footer overrides setNoMoreData so its text switches between the load-more prompt
            // and a no-more-data message; returning true reports the state as handled.
            return new RefreshFooterWrapper(footer) {
                @Override
                public boolean setNoMoreData(boolean noMoreData) {
                    footer.setText(noMoreData ? "没有更多了" : "上拉加载更多");
                    return true;
                }
            };
        });
    }

    private static TextView refreshText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // The padding is 30 raw pixels above and below, not density-independent units.
        view.setPadding(0, 30, 0, 30);
        return view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the push SDK starts, so code reached from it can already read application.
        application = this;
        PushManager.getInstance().initialize(this, DemoPushService.class);
        // initialize names the push service itself; this call registers the service that receives
        // push messages.
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
    }
}
