/*
 * Builds the profile tab: a card with the employee's name and a masked phone number, and below it
 * a menu built from cached JSON config. onCreateView binds the views, then starts loadUserInfo and
 * loadMenuConfig. loadUserInfo's network callback fills the card and keeps userInfo.
 * loadMenuConfig adds rows to menuLayout at once. Each menu row opens a settings screen, runs the
 * sales-manager lookup in callSalesManager, or hands a route to Router. Every helper uses the
 * context saved in onAttach, which the fragment lifecycle runs before onCreateView.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util2.Logger;
import app.util2.SharedPrefs;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.MyApplication;
import com.yz.jdd.base.activity.BaseFragment;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.module.main.entity.MenuInfoBean;
import com.yz.jdd.module.main.entity.UserInfoBean;
import com.yz.jdd.module.settings.SettingsActivity;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.response.Response_BdInfo;
import com.yz.jdd.webview.Router;

import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host from onAttach; every helper below uses it for display density, inflation, preferences
     * and routing.
     */
    private Context context;
    private TextView jobText, phoneText;
    private ConstraintLayout myCard;
    private LinearLayout menuLayout;
    /**
     * Null until fetchEmployeeInfo succeeds with a non-null result; onClick picks the card's
     * destination by whether it is set.
     */
    private UserInfoBean userInfo;
    public MenuInfoBean menuInfo;

    ScrollView menuScroll;
    /**
     * Taken from tab3.menuList of the cached config; each inner list becomes a run of rows, and
     * the first row of each run gets extra top space.
     */
    private List<List<MenuInfoBean.ConfigBean>> menuGroups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        jobText = view.findViewById(R.id.tv_my_job);
        phoneText = view.findViewById(R.id.tv_my_phone);
        myCard = view.findViewById(R.id.cl_my);
        myCard.setOnClickListener(this);
        menuLayout = view.findViewById(R.id.ll_mineMenu);
        menuScroll = view.findViewById(R.id.sv_mineMenu);
        // Both loads start on every new view, so the menu is rebuilt from the cache and the
        // employee info is requested again; menu rows are in place before the request can return.
        loadUserInfo();
        loadMenuConfig();
        return view;
    }

    private void addPrivacyItem(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The cast truncates toward zero: density 2 gives (int)(-1.5) = -1 and density 3 gives
        // (int)(-2.5) = -2. The result is a negative margin of about 1dp that pulls this row up
        // over the one above it.
        int noLineSpace = (int) (-1 * context.getResources().getDisplayMetrics().density + 0.5f);
        params.topMargin = noLineSpace;

        View privacyItem = View.inflate(context, R.layout.item_mine_menu, null);
        privacyItem.setLayoutParams(params);
        TextView txt = privacyItem.findViewById(R.id.tv_item_mine_menu_txt);
        // Label reads "View privacy policy"; it shares the row layout used by the config-driven
        // menu items.
        txt.setText("查看隐私协议");

        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://merweb.shop.example/browser/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // ACTION_VIEW on an https URI lets the system choose a browser; requireActivity
                // throws if the fragment is no longer attached when the row is tapped.
                requireActivity().startActivity(intent);
            }
        });

        menuLayout.addView(privacyItem);
    }

    private void addUserAgreementItem(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Same negative 1dp margin as addPrivacyItem, so this row also overlaps the last menu row
        // by about a pixel or two.
        int noLineSpace = (int) (-1 * context.getResources().getDisplayMetrics().density + 0.5f);
        params.topMargin = noLineSpace;

        View agreementItem = View.inflate(context, R.layout.item_mine_menu, null);
        agreementItem.setLayoutParams(params);
        TextView txt = agreementItem.findViewById(R.id.tv_item_mine_menu_txt);
        // Label reads "View user agreement"; loadMenuConfig adds this row just before the privacy
        // row.
        txt.setText("查看用户协议");

        agreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://merweb.shop.example/OrderZHK.html#/ZHKSign");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                requireActivity().startActivity(intent);
            }
        });

        menuLayout.addView(agreementItem);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void addMenuItems(List<MenuInfoBean.ConfigBean> group) {

        // A null or empty group adds nothing, not even the larger top spacing of a first row.
        if (group == null || group.isEmpty()) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // At density 2 this is (int)(20 + 0.5) = 20px before the first row of each group, which is
        // what visually separates consecutive groups.
        int firstLineTopSpace = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        int noLineSpace = (int) (-1 * context.getResources().getDisplayMetrics().density + 0.5f);
        int index = 0;
        // Each pass sets the topMargin and gives the item its own copy of params, so the first
        // item keeps its spacing when a group has more than one entry.
        for (MenuInfoBean.ConfigBean configBean : group) {

            // index counts rows within this group only, so every group starts again with the
            // larger spacing and continues with the 1dp overlap.
            if(index == 0){
                params.topMargin = firstLineTopSpace;
            }else{
                params.topMargin = noLineSpace;
            }
            final String title = configBean.title;
            View item = View.inflate(context, R.layout.item_mine_menu, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(params));
            TextView txt = item.findViewById(R.id.tv_item_mine_menu_txt);
            txt.setText(title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows are told apart by title alone. An exact "语音播报" (voice broadcast) title
                    // opens SettingsActivity. Any title containing "销售经理" (sales manager) runs the
                    // lookup. Every other row opens its configured router in a web view, so
                    // renaming a title in the config changes what its row does.
                    if ("语音播报".equals(title)) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        startActivity(intent);
                    } else if (title.contains("销售经理")) {
                        callSalesManager();
                    } else {
                        Router.startWebView(context, configBean.router);
                    }
                }
            });
            menuLayout.addView(item);
            index++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadUserInfo() {

        // Failure and need-login are ignored, which leaves the card texts as inflated and userInfo
        // null, so a card tap then goes to the web detail page.
        RequestHelper.fetchEmployeeInfo(new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
            }

            @Override
            public void onSuccess(Response_Base response) {
                if (response.getResultObject() == null) {
                    return;
                }
                // The result is cast to UserInfoBean; its role id is kept in preferences under
                // "roleId" before the card is filled.
                userInfo = (UserInfoBean) response.getResultObject();
                SharedPrefs.putString(context, "roleId", userInfo.getRoleId());
                // jobText and phoneText were bound in onCreateView before this request started.
                showUserInfo(userInfo);
            }

            @Override
            public void onNeedLogin(String msg) {

            }
        });

    }

    private void loadMenuConfig() {
        // The JSON comes from preferences under pref_menuinfo, read through the application
        // context. An empty value means no menu at all, including no agreement or privacy row.
        String menu = SharedPrefs.getString2(MyApplication.application, "pref_menuinfo", "");
        Logger.logDebug("--- menu=" + menu);
        if (TextUtils.isEmpty(menu)) {
            return;
        }
        Gson gson = new Gson();
        // Gson maps the JSON onto MenuInfoBean; only its tab3 section is used below.
        menuInfo = gson.fromJson(menu, MenuInfoBean.class);
        // A config without the tab3 section has no menu for this screen.
        if (menuInfo == null || menuInfo.tab3 == null) {
            return;
        }
        menuGroups = menuInfo.tab3.menuList;
        if (menuGroups == null || menuGroups.isEmpty()) {
            return;
        }
        // Groups are added in list order. The agreement row and then the privacy row always come
        // last, and they appear only when menuList has at least one entry.
        for (List<MenuInfoBean.ConfigBean> menuGroup : menuGroups) {
            addMenuItems(menuGroup);
        }
        addUserAgreementItem();
        addPrivacyItem();
    }

    private void callSalesManager() {

        // Looks up the sales manager on tap; the result decides between the phone dialer and a web
        // page.
        RequestHelper.fetchBdInfo(new DefaultResponseSubscriber() {
            @Override
            public void onFail(Response_Base response) {
                // Shows the server's message when there is one; otherwise a fallback toast saying
                // there is no sales manager and to contact customer service.
                if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                    showToast(response.getMsg());
                } else {
                    showToast("暂无销售经理,请联系客服");
                }
            }

            @Override
            public void onSuccess(Response_Base response) {
                Response_BdInfo bdInfo = (Response_BdInfo) response.getResultObject();
                if (bdInfo == null) {
                    return;
                }
                // With bdFlag set, the manager's mobile goes into ACTION_DIAL, which opens the
                // dialer with the number filled in but does not place the call; an empty mobile
                // does nothing. Without the flag, the server's router is opened, falling back to a
                // fixed relative contact-page path.
                if (bdInfo.isBdFlag()) {
                    String phone = bdInfo.getBdMobile();
                    if (!TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } else {
                    String url = bdInfo.getRouter();
                    if (TextUtils.isEmpty(url)) {
                        url = "vuepages/index.html#/concat";
                    }
                    Router.startWebView(context, url);
                }
            }

            @Override
            public void onNeedLogin(String msg) {

            }
        });
    }

    private void showUserInfo(UserInfoBean userInfo) {

        // The employee name is shown in the job text field.
        jobText.setText(userInfo.getName());
        if (!TextUtils.isEmpty(userInfo.getMobile())) {
            StringBuilder phoneNum = new StringBuilder(userInfo.getMobile());
            // Characters 3 to 6 are replaced, so "01234567890" becomes "012****7890". With fewer
            // than seven characters, replace clamps the end to the length and everything after the
            // third character becomes ****.
            phoneNum.replace(3, 7, "****");
            phoneText.setText(phoneNum.toString());
        } else {
            phoneText.setText("");
        }

    }

    @Override
    public void onClick(View view) {

        // The card is the only view registered with this listener.
        if (view.getId() == R.id.cl_my) {
            if (userInfo == null) {
                String url = "vuepages/index.html#/myDetail";
                Router.startWebView(context, url);
            } else {
                // With userInfo present, its fields go to the native person-info screen, and an
                // empty code is passed as "".
                Router.startPersonInfo(context, userInfo.getAffiliationName(),
                        TextUtils.isEmpty(userInfo.getCode()) ? "" : userInfo.getCode(),
                        userInfo.getMobile(), userInfo.getName(), userInfo.getRoleName());
            }
        }
    }

}
