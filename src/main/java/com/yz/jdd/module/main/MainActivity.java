package com.yz.jdd.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_PayShopInfo;
import com.yz.jdd.network.response.Response_PayShopInfo;

import app.fragment.HomeFragment;
import app.fragment.MessageFragment;
import app.fragment.MineFragment;
import app.fragment.OrderFragment;
import app.util2.Logger;
import app.util2.SharedPrefs;
import bus.RxBus;
import lifecycle.ActivityEvent;
import permission.PermissionUtils;

/**
 * The main screen: four tabs (首页, 订单, 消息, 我的) over one fragment container. The fragments are
 * added once and switched with show/hide, so each refreshes in onHiddenChanged(false).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The running main screen, so the login screen can close it on logout.
     */
    public static Activity mainActivityObj;

    /**
     * The index order is shared by TAGS, fragments, tabs and newTab: 0 home, 1 orders, 2 messages,
     * 3 mine. The casts of fragments[0] and fragments[1] rely on it.
     */
    private static final String[] TAGS = {"tab_home", "tab_order", "tab_message", "tab_mine"};

    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    private int current = -1;
    /**
     * The H5 entry page (with the session) that the launch and login screens hand over; the tabs
     * themselves are native.
     */
    private String h5WebUrl;
    /**
     * A web page's updateNativePage: "newsPage" reloads the message counts, "orderPage" the list
     * the Orders tab shows.
     */
    private final BroadcastReceiver nativePageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every page value other than "newsPage", including a missing one, reloads an order
            // list.
            OrderFragment orders = (OrderFragment) fragments[1];
            if ("newsPage".equals(intent.getStringExtra("page"))) {
                fetchMessageCount();
            } else if (orders.cashierRefresh.getVisibility() == View.VISIBLE) {
                orders.loadCashierOrders();
            } else {
                orders.loadOrders();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Cleared in onDestroy only while it still points to this instance.
        mainActivityObj = this;
        h5WebUrl = getIntent().getStringExtra("h5_web_url");
        Logger.logInfo("main h5_web_url=" + h5WebUrl);

        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_order),
                findViewById(R.id.tab_message), findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // After a re-creation the fragment manager already holds the tabs.
            fragments[i] = manager.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = newTab(i);
                transaction.add(R.id.fl_main_content, fragments[i], TAGS[i]);
            }
            // Restored fragments are hidden too, so only the tab that showTab picks is visible.
            transaction.hide(fragments[i]);
        }
        // Runs at once, so the fragments are added and hidden before showTab's transaction is
        // built.
        transaction.commitNow();
        // current starts at -1, so this call neither returns early nor hides anything. After
        // re-creation, the screen always opens on tab 0.
        showTab(0);

        // 首页 header → the orders tab
        RxBus.with(this).setEvent("event_fragment_change").setEndEvent(ActivityEvent.DESTROY)
                .onNext(event -> showTab(1)).create();
        // 消息 asks for fresh counts
        RxBus.with(this).setEvent("event_backlog_change").setEndEvent(ActivityEvent.DESTROY)
                .onNext(event -> fetchMessageCount()).create();
        // a new payment (push or cashier): the Orders tab and the open web pages hear of it
        RxBus.with(this).setEvent("event_voice_broadcat").setEndEvent(ActivityEvent.DESTROY)
                .onNext(event -> {
                    ((OrderFragment) fragments[1]).onNewOrderReceived();
                    sendBroadcast(new Intent("updateH5Page").putExtra("event", "event_voice_broadcat"));
                }).create();
        registerReceiver(nativePageReceiver, new IntentFilter("updateNativePage"));
        // the payment announcements speak only with this permission
        PermissionUtils.with(this).permission(Manifest.permission.READ_PHONE_STATE).request((granted, all) -> {
        });
        fetchPayShopInfo("app_pay");
        fetchPayShopInfo("app_market");
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new OrderFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        transaction.show(fragments[index]);
        // This does not throw if the state has already been saved; the switch may then be lost on
        // re-creation.
        transaction.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // The selected tab is red, the others dark grey.
            tabs[i].setTextColor(Color.parseColor(i == index ? "#FF3D33" : "#333333"));
        }
    }

    /**
     * Fetches the message-center counts, keeps them as pref_msg_count and hands the JSON to 消息.
     */
    private void fetchMessageCount() {
        RequestHelper.fetchNewsCenterCount(new DefaultResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base response) {
                // A null result leaves the stored counts and the messages tab unchanged.
                if (response.getResultObject() == null) {
                    return;
                }
                String json = new Gson().toJson(response.getResultObject());
                SharedPrefs.putString(MainActivity.this, "pref_msg_count", json);
                RxBus.getInstance().post("event_backlog_responese", json);
            }

            @Override
            public void onFail(Response_Base response) {
                Logger.logWarn("getCountForNewsCenter onFail " + response.getMsg());
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    /**
     * Fetches the shop set for the cashier ("app_pay") or for e-vouchers ("app_market") into the
     * settings their screens read; the cashier button shows once the cashier shop is known.
     */
    private void fetchPayShopInfo(final String type) {
        // Any type other than "app_pay" writes the e-voucher keys.
        final boolean cash = "app_pay".equals(type);
        Request_PayShopInfo request = new Request_PayShopInfo();
        request.setType(type);
        RequestHelper.fetchPayShopInfo(request, new DefaultResponseSubscriber<Response_PayShopInfo>() {
            @Override
            public void onSuccess(Response_Base<Response_PayShopInfo> response) {
                Response_PayShopInfo info = response.getResultObject();
                if (info == null) {
                    return;
                }
                SharedPrefs.putString(MainActivity.this, cash ? "pref_cash_shopid" : "pref_evoucher_shopid", info.getShopId());
                SharedPrefs.putString(MainActivity.this, cash ? "pref_cash_shopname" : "pref_evoucher_shopname", info.getShopName());
                SharedPrefs.putInt(MainActivity.this, cash ? "pref_cash_shopnum" : "pref_evoucher_shopnum", info.getShopNum());
                // Pay types are stored only for the cashier shop; a null list leaves the previous
                // value in place.
                if (cash && info.getPayTypes() != null) {
                    // as CashierActivity keeps them: last first, each followed by "#"
                    StringBuilder payTypes = new StringBuilder();
                    // Walks backwards: ["A", "B", "C"] is stored as "C#B#A#".
                    for (int i = info.getPayTypes().size() - 1; i >= 0; i--) {
                        payTypes.append(info.getPayTypes().get(i)).append("#");
                    }
                    SharedPrefs.putString(MainActivity.this, "pref_cash_paytypes", payTypes.toString());
                }
                ((HomeFragment) fragments[0]).updateCashVisibility();
            }

            @Override
            public void onFail(Response_Base<Response_PayShopInfo> response) {
                Logger.logWarn("getPayShopInfo " + type + " onFail " + response.getMsg());
            }

            @Override
            public void onNeedLogin(String reason) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_home) {
            showTab(0);
        } else if (id == R.id.tab_order) {
            showTab(1);
        } else if (id == R.id.tab_message) {
            showTab(2);
        } else if (id == R.id.tab_mine) {
            showTab(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cashier shop may have been chosen on another screen meanwhile.
        ((HomeFragment) fragments[0]).updateCashVisibility();
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created leaves the newer reference in
        // place.
        if (mainActivityObj == this) {
            mainActivityObj = null;
        }
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // screen.
        unregisterReceiver(nativePageReceiver);
        super.onDestroy();
    }
}
