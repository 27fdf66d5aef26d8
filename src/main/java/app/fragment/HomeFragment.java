/*
 * Builds a shop home screen with a title, a function grid, a news line, a banner, today's trade
 * figures, a warning marquee and a "+" popup. On each resume it reads the cached shop name and
 * menu JSON from shared preferences and rebuilds the grid, store entry, news line and banner from
 * the one parsed menuInfo. The click handlers read that same menuInfo later. Trade figures are
 * fetched when the view is created, on pull-to-refresh and when the fragment is shown again, and
 * every callback path stops the refresh spinner. onResume also asks the server for a
 * pending-signing count and for unauthenticated shops, which drive a confirm dialog and the
 * marquee.
 */
package app.fragment;

import app.adapter.MenuAdapter;
import bus.RxBus;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.util2.FloatAnimator;
import app.util2.Logger;
import app.util2.SharedPrefs;
import dialog.BannerImageLoader;
import dialog.ConfirmDialog;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseFragment;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.cashier.CashierActivity;
import com.yz.jdd.module.main.ActivityPopupWindow;
import com.yz.jdd.module.main.entity.HomePageBean;
import com.yz.jdd.module.main.entity.MenuInfoBean;
import com.yz.jdd.module.scan.view.ScanActivity;
import com.yz.jdd.module.scan.view.ScanEvoucherActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.response.Response_BdInfo;
import com.yz.jdd.webview.Router;
import com.yz.jdd.widget.MarqueeTextView;
import com.yz.jdd.widget.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the buttons, the popup items and the news line, dispatching on the clicked
 * view's id.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    /**
     * Stored in onAttach and used for the popup, adapters, intents and toasts, so those need the
     * fragment to have been attached first.
     */
    private Context context;

    private TextView updateTimeView;
    private MarqueeTextView marqueeView;
    private RelativeLayout marqueeLayout;
    // 轮播图
    private Banner banner;
    private ConstraintLayout bannerLayout;
    /**
     * URLs are built from adList in list order, so a banner position is also an index into adList.
     */
    private List<String> bannerImages;
    // 公告
    private TextView messageView;
    // 功能列表
    public List<MenuInfoBean.ConfigBean> menuList;
    /**
     * menuList above is rebuilt on each refreshMenu and handed to a new MenuAdapter bound to this
     * grid.
     */
    private MyGridView menuGrid;
    private MenuAdapter menuAdapter;
    // 後臺返回的所有數據
    public MenuInfoBean menuInfo;

    // 交易统计
    private TextView receiptTodayView;
    private TextView receiptView;
    private TextView refundView;

    // 店铺名称
    private String shopName;
    private RelativeLayout orderLayout;
    /**
     * Read from "pref_cash_shopid" in updateCashVisibility; a non-empty value shows the scan-pay
     * button.
     */
    private String cashShopId;
    private TextView scanPayView;
    /**
     * Holds the negation of the last hidden flag from onHiddenChanged.
     */
    private boolean visible;
    /**
     * Kept in a field so both dialog buttons can dismiss it; each showUnsignedDialog call replaces
     * it with a new dialog.
     */
    private ConfirmDialog signDialog;
    private String regionName;

    private TextView titleView;
    private ConstraintLayout headLayout;
    /**
     * Created once in onCreateView; showAddPopup gives it freshly inflated content on every open.
     */
    private PopupWindow addPopup;
    /**
     * Shared by the open and dismiss animations, which run in opposite directions.
     */
    private FloatAnimator popupAnimator;
    private ImageView addButton;

    private ImageView scanView;
    ImageView serviceIcon;
    public SmartRefreshLayout refreshLayout;
    /**
     * Flipped at the end of each animation run, so runs alternate: the run started on open dims
     * the window and the run started on dismiss brightens it.
     */
    private boolean alphaReversed = false;
    private float alpha = 1f;

    /**
     * Sets fixed warning text, shows the view and turns scrolling on; hideMarquee does the reverse
     * and clears the text.
     */
    private void showMarquee() {
        String tips = "开通微信、支付宝收款，需分别完成微信、支付宝商家认证，请尽快通知商家前往认证，预计需要5分钟。";
        marqueeView.setText(tips);
        marqueeView.setVisibility(View.VISIBLE);
        marqueeView.setMarqueeEnable(true);
    }

    /**
     * A background drawable plus outside-touchable and focusable lets a touch outside the popup
     * dismiss it, which fires the listener below.
     */
    private void showAddPopup() {
        // 加个悬浮窗
        View view = LayoutInflater.from(context).inflate(R.layout.pop_add, null);
        addPopup.setContentView(view);
        addPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addPopup.setAnimationStyle(R.style.pop_add);

        addPopup.setFocusable(true);
        addPopup.setTouchable(true);
        addPopup.setOutsideTouchable(true);
        // Anchored directly under the "+" button with no offset.
        addPopup.showAsDropDown(addButton, 0, 0);
        // The dismiss run happens after the open run has flipped alphaReversed, so it brings the
        // window back from 0.7 to 1.0.
        addPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startPopupAnimation();
            }
        });
        // The two items reach this fragment's onClick through their ids tv_1 and tv_2.
        addPopup.getContentView().findViewById(R.id.tv_1).setOnClickListener(HomeFragment.this);
        addPopup.getContentView().findViewById(R.id.tv_2).setOnClickListener(HomeFragment.this);
    }


    private void startPopupAnimation() {
        // Each run animates a value from 0.7 to 1.0 with a duration argument of 500.
        popupAnimator.setValues(0.7f, 1.0f, 500);
        popupAnimator.setUpdateListener(new FloatAnimator.AlphaUpdateListener() {
            @Override
            public void onUpdate(float value) {
                // set 背景颜色
                alpha = alphaReversed ? value : 1.7f - value;
                // Not reversed: value 0.7 gives alpha 1.0 and value 1.0 gives 0.7, so the window
                // dims. Reversed: alpha follows value, so it rises from 0.7 back to 1.0.
                setWindowAlpha(alpha);
            }
        });
        popupAnimator.setEndListener(new FloatAnimator.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Without this flip every run, including the one on dismiss, would dim the window.
                alphaReversed = !alphaReversed;
            }
        });
        popupAnimator.start();
    }

    /**
     * Writes alpha into the host activity's window attributes, so getActivity() must be non-null
     * when this runs.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
        // 暗/亮处理
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * The title prefers the region name over the shop name and keeps its old text when both are
     * empty. menuInfo is then parsed from the cached "pref_menuinfo" JSON. If that string is
     * empty, the store entry, grid, news and banner keep whatever state they had.
     */
    private void refreshMenu() {
        // 左侧顶部标题
        shopName = SharedPrefs.getString2(MyApplication.application, "PREF_SHOPNAME", "");
        regionName = SharedPrefs.getString2(MyApplication.application, "string_regionName", "");
        if (!TextUtils.isEmpty(regionName)) {
            titleView.setText(regionName);
        } else if (!TextUtils.isEmpty(shopName)) {
            titleView.setText(shopName);
        }
        // 设置menu列表
        String menu_json = SharedPrefs.getString2(MyApplication.application, "pref_menuinfo", "");
        if (!TextUtils.isEmpty(menu_json)) {
            Gson gson = new Gson();
            menuInfo = gson.fromJson(menu_json, MenuInfoBean.class);
            if (menuInfo != null) {
                // 设置门店入口
                if (menuInfo.tab0 != null && menuInfo.tab0.store != null) {
                    // The store entry is shown only when tab0 has a store; onClick's rl_to_order
                    // branch reads that store's target and router.
                    orderLayout.setVisibility(View.VISIBLE);
                } else {
                    orderLayout.setVisibility(View.GONE);
                }
                // 设置图标列表
                // 如果无扩展功能,隐藏gridview
                if (menuInfo.tab0 != null && menuInfo.tab0.menuList != null && menuInfo.tab0.menuList.size() > 0) {
                    // The grid appears only when tab0 has at least one menu item. Otherwise it is
                    // hidden and no adapter is set.
                    menuGrid.setVisibility(View.VISIBLE);

                    // The list is copied, but the click handler below indexes
                    // menuInfo.tab0.menuList. Both share the same order, so a position matches the
                    // same item.
                    menuList = new ArrayList<>();
                    menuList.addAll(menuInfo.tab0.menuList);
                    menuAdapter = new MenuAdapter(context, menuList);
                    menuGrid.setAdapter(menuAdapter);
                    menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Items that are null or have an empty router do nothing when tapped.
                            if (null != menuInfo.tab0.menuList.get(position) && !TextUtils.isEmpty(menuInfo.tab0.menuList.get(position).router)) {
                                Router.startWebView(context, menuInfo.tab0.menuList.get(position).router);
                            }
                        }
                    });

                } else {
                    menuGrid.setVisibility(View.GONE);
                }
                // 设置最新动态,如果没有就隐藏掉
                if (menuInfo.tab0 != null && menuInfo.tab0.news != null) {
                    // The click listener is attached only here, and the view is GONE otherwise, so
                    // onClick's news branch runs only after news was present.
                    messageView.setOnClickListener(this);
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(menuInfo.tab0.news.title);
                } else {
                    messageView.setVisibility(View.GONE);
                }
                // 设置banner
                if (menuInfo.tab0 != null && menuInfo.tab0.adList != null && menuInfo.tab0.adList.size() > 0) {
                    // The banner is shown and rebuilt only when adList has at least one entry.
                    bannerLayout.setVisibility(View.VISIBLE);
                    setupBanner(menuInfo.tab0.adList);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches sales-manager info and opens ActivityPopupWindow with exactly one extra: "erro" on
     * failure or a null result, "salesManagerTel" when the flag is set and a mobile number exists,
     * otherwise "router". The onNeedLogin callback opens nothing.
     */
    private void callKefu() {
        RequestHelper.fetchBdInfo(new DefaultResponseSubscriber<Response_BdInfo>() {
            @Override
            public void onNeedLogin(String msg) {

            }

            @Override
            public void onFail(Response_Base<Response_BdInfo> response_base) {
                Intent intent = new Intent(context, ActivityPopupWindow.class);
                // The server's message is used when present; otherwise a fixed fallback text is
                // used.
                if (response_base != null && !TextUtils.isEmpty(response_base.getMsg())) {
                    intent.putExtra("erro", response_base.getMsg());
                } else {
                    intent.putExtra("erro", "暂无销售经理,请联系客服");
                }
                startActivity(intent);
            }

            @Override
            public void onSuccess(Response_Base<Response_BdInfo> response_base) {

                Intent intent = new Intent(context, ActivityPopupWindow.class);
                // response_base itself is used without a null check here, unlike in onFail.
                Response_BdInfo resultObject = response_base.getResultObject();
                if (resultObject != null) {
                    if (resultObject.isBdFlag() && !TextUtils.isEmpty(resultObject.getBdMobile())) {
                        intent.putExtra("salesManagerTel", resultObject.getBdMobile());
                    } else {
                        // Concatenating with "" always yields a String; a null router becomes the
                        // text "null".
                        intent.putExtra("router", resultObject.getRouter() + "");
                    }
                } else {
                    intent.putExtra("erro", "暂无销售经理,请联系客服");
                }
                startActivity(intent);
            }
        });
    }

    private void hideMarquee() {
        marqueeView.setText("");
        marqueeView.setVisibility(View.GONE);
        marqueeView.setMarqueeEnable(false);
    }

    /**
     * Converts the ad list to image URLs and configures a centred circle indicator and autoplay
     * with a delay argument of 2000. start() comes last so the images and settings above take
     * effect.
     */
    private void setupBanner(List<MenuInfoBean.ConfigBean> bannerList) {
        bannerImages = new ArrayList<>();
        for (MenuInfoBean.ConfigBean ad : bannerList) {
            bannerImages.add(ad.imgUrl);
        }
        banner.setImages(bannerImages);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        banner.isAutoPlay(true);
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes menuInfo.tab0.adList, which lines up with bannerImages
                // because both keep the same order.
                MenuInfoBean.ConfigBean config = menuInfo.tab0.adList.get(position);
                if (!TextUtils.isEmpty(config.router)) {
                    if ("ali".equals(config.router)) {
                        // The "ali" router opens a fixed deep link through ACTION_VIEW. If no
                        // installed app handles it, the exception is caught and a toast asks the
                        // user to install the latest payment app.
                        try {
                            // 支付宝单独处理
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Frender.alipay.com%2Fp%2Ff%2Ffd-jsb0un9e%2Fpages%2Fregister%2Findex.html%3FactivityCode%3DLANHAI_JL_20190122%26__webview_options__%3DtransparentTitle%253Dalways")));
                        } catch (Exception e) {
                            Toast.makeText(context, "请安装最新版本支付宝", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 服务器路由url,则使用服务器配置的target
                        if ("server".equals(config.target)) {
                            // Only target "server" passes true as the last flag; "local" and any
                            // other value, including null, pass false.
                            Router.startNewWebView(context, config.router, config.backUrl, config.title, true);
                        } else if ("local".equals(config.target)) {
                            Router.startNewWebView(context, config.router, config.backUrl, config.title, false);
                        } else {
                            Router.startNewWebView(context, config.router, config.backUrl, config.title, false);
                        }
                    }

                }
            }
        });
        banner.start();
    }

    /**
     * Shows the three figures as the server's strings. The update time comes from the device clock
     * when they are displayed, formatted as "yyyy-MM-dd HH:mm".
     */
    private void showStatistics(HomePageBean homePageBean) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long millis = System.currentTimeMillis();
        String now = simpleDateFormat.format(millis);
        receiptTodayView.setText(homePageBean.getPayAmt());
        receiptView.setText(homePageBean.getIncome());
        refundView.setText(homePageBean.getRefundMoney());
        updateTimeView.setText("数据更新时间: " + now);
    }

    /**
     * Called from onCreateView, pull-to-refresh and onHiddenChanged. Each of the three callbacks
     * calls finishRefresh, so the spinner stops whether the call succeeds, fails or needs login.
     */
    public void refreshHomeData() {
        RequestHelper.fetchTodayTradeReport(new DefaultResponseSubscriber<HomePageBean>() {
            @Override
            public void onNeedLogin(String msg) {

                refreshLayout.finishRefresh();

            }

            @Override
            public void onFail(Response_Base<HomePageBean> response_base) {
                refreshLayout.finishRefresh();
                // A toast appears only for a non-empty message; otherwise the failure is silent.
                if (!TextUtils.isEmpty(response_base.getMsg())) {
                    Toast.makeText(context, response_base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Response_Base<HomePageBean> response_base) {
                refreshLayout.finishRefresh();
                // A null result leaves the previous figures and update time on screen.
                if (response_base.getResultObject() != null) {
                    showStatistics(response_base.getResultObject());
                }
            }
        });
    }

    /**
     * Reads the cached cash shop id and shows the scan-pay button only when it is non-empty.
     */
    public void updateCashVisibility() {
        this.cashShopId = SharedPrefs.getString2(context, "pref_cash_shopid", "");
        if ((!TextUtils.isEmpty(cashShopId))) {
            scanPayView.setVisibility(View.VISIBLE);
        } else {
            scanPayView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. "去签约" opens the signing
     * page and then dismisses the dialog. Because checkPendingCount runs on every onResume, a new
     * dialog is built and shown on each resume while the count stays above zero.
     */
    public void showUnsignedDialog() {
        signDialog = new ConfirmDialog(getContext());
        signDialog.setTitle("待签约提醒");
        signDialog.setContent("您的门店存在未完成签约的待办事项，请先完成签约以保证收款功能正常");
        signDialog.setRightButton("去签约", new OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.startTodoSign(getContext());
                signDialog.dismiss();
            }
        });
        signDialog.setLeftButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                signDialog.dismiss();
            }
        });
        signDialog.setCancelable(false);
        signDialog.show();
    }


    /**
     * Runs before onCreateView, so the context is already set when the PopupWindow is created
     * there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // 注册点击事件
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The news and store branches open a web view with false when the target is "local" and
        // true for any other target.
        if (id == R.id.tv_message) {
            //最新动态
            if ("local".equals(menuInfo.tab0.news.target)) {
                Router.startWebView(context, menuInfo.tab0.news.router, false);
            } else {
                Router.startWebView(context, menuInfo.tab0.news.router, true);
            }
        } else if (id == R.id.cl_head) {
            Log.e("dbg", "send");
            // The header click only posts "event_fragment_change" with an empty payload; any
            // switching is left to subscribers of that event.
            RxBus.getInstance().post("event_fragment_change", "");
        } else if (id == R.id.rl_to_order) {
            if ("local".equals(menuInfo.tab0.store.target)) {
                Router.startWebView(context, menuInfo.tab0.store.router, false);
            } else {
                Router.startWebView(context, menuInfo.tab0.store.router, true);
            }
        } else if (id == R.id.iv_scan) {
            Logger.logInfo("=== iv_scan");
            // The scan icon and popup item tv_1 start the same ScanActivity with identical extras.
            Intent intent = new Intent(context, ScanActivity.class);
            intent.putExtra("title", "扫描设备二维码");
            intent.putExtra("from", "homeFragment");
            startActivity(intent);
        } else if (id == R.id.iv_add) {
            // The popup is shown before the dim animation starts; its dismiss listener starts the
            // reverse run.
            showAddPopup();
            startPopupAnimation();
        } else if (id == R.id.btn_scanpay) {
            Logger.logWarn("扫码支付.........");
            startActivity(new Intent(getActivity(), CashierActivity.class));
        } else if (id == R.id.kefu) {
            Logger.logInfo("=== kefu");
            callKefu();
        } else if (id == R.id.tv_1) {
            Logger.logInfo("=== tv_1");
            Intent intent = new Intent(context, ScanActivity.class);
            intent.putExtra("title", "扫描设备二维码");
            intent.putExtra("from", "homeFragment");
            startActivity(intent);
        } else if (id == R.id.tv_2) {
            Logger.logInfo("=== tv_2");
            Intent intent = new Intent(context, ScanEvoucherActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds views and listeners, creates the popup and animator, and starts the first trade fetch.
     * The menu, marquee and signing dialog are filled later by onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        scanPayView = view.findViewById(R.id.btn_scanpay);
        scanPayView.setOnClickListener(this);

        // 右上角popuup初始化
        addPopup = new PopupWindow(context);
        // One animator is reused for every popup open and close, so alphaReversed stays meaningful
        // across runs.
        popupAnimator = new FloatAnimator();

        serviceIcon = view.findViewById(R.id.kefu);
        serviceIcon.setOnClickListener(this);
        titleView = view.findViewById(R.id.top_title);
        receiptTodayView = view.findViewById(R.id.tv_receipt_today);
        menuGrid = (MyGridView) view.findViewById(R.id.gridview);
        receiptView = view.findViewById(R.id.tv_receipt);
        refundView = view.findViewById(R.id.tv_refund);
        scanView = view.findViewById(R.id.iv_scan);
        marqueeLayout = view.findViewById(R.id.rlMarqueeView);
        marqueeView = view.findViewById(R.id.marqueeView);
        addButton = (ImageView) view.findViewById(R.id.iv_add);
        scanView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Tapping the marquee opens the store authentication page.
        marqueeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo("--- 跳转认证页");
                Router.startStoreAuth(getContext());
            }
        });
        updateTimeView = view.findViewById(R.id.tv_updateTime);
        // Pull-to-refresh only refetches trade figures; the menu is refreshed from the cache on
        // resume.
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_main_update);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshHomeData();
            }
        });
        messageView = view.findViewById(R.id.tv_message);
        orderLayout = view.findViewById(R.id.rl_to_order);
        orderLayout.setOnClickListener(this);
        headLayout = view.findViewById(R.id.cl_head);
        headLayout.setOnClickListener(this);
        // 轮播图
        bannerLayout = view.findViewById(R.id.ll_banner);
        banner = view.findViewById(R.id.banner_blue_sea);
        // 初始化数据
        refreshHomeData();
        // 返回
        return view;
    }

    /**
     * A refetch happens only when the fragment becomes shown and isVisible() confirms it is on
     * screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        if (visible && isVisible()) {
            refreshHomeData();
        }
    }

    /**
     * The two fetches run asynchronously, while refreshMenu fills the views from the cache right
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPendingCount();
        refreshMenu();
        loadMarquee();
    }

    public void loadMarquee() {
        // A non-empty list shows both the layout and the scrolling marquee. An empty list or a
        // failure hides both, and onNeedLogin leaves them as they are.
        RequestHelper.fetchUnAuthShops(new DefaultResponseSubscriber<List<?>>() {

            @Override
            public void onNeedLogin(String msg) {

            }

            @Override
            public void onFail(Response_Base<List<?>> response_base) {
                marqueeLayout.setVisibility(View.GONE);
                hideMarquee();
            }

            @Override
            public void onSuccess(Response_Base<List<?>> response_base) {
                List<?> list = response_base.getResultObject();
                if (!list.isEmpty()) {
                    Logger.logInfo("---显示跑马灯");
                    marqueeLayout.setVisibility(View.VISIBLE);
                    showMarquee();
                } else {
                    marqueeLayout.setVisibility(View.GONE);
                    hideMarquee();
                }
            }
        });
    }

    /**
     * Asks the server for the pending-signing count and shows the signing dialog when it is above
     * zero.
     */
    public void checkPendingCount() {
        // 获取待签约数量
        RequestHelper.fetchDefaultInfo(new DefaultResponseSubscriber<Object>() {
            @Override
            public void onNeedLogin(String msg) {

            }

            @Override
            public void onSuccess(Response_Base<Object> response_base) {
                // 如果count > 0 ,显示dialog
                Object result = response_base.getResultObject();
                // A Double result is truncated by intValue, so 3.0 gives 3 and 0.9 gives 0 with no
                // dialog. An Integer is used as is, and null or any other type leaves the count at
                // 0.
                int count = 0;
                if (result instanceof Double) {
                    count = ((Double) result).intValue();
                } else if (result instanceof Integer) {
                    count = ((Integer) result).intValue();
                }
                Logger.logInfo("---msg count = " + count);
                if (count > 0) {
                    showUnsignedDialog();
                }
            }

            @Override
            public void onFail(Response_Base<Object> response_base) {

            }
        });
    }
}
