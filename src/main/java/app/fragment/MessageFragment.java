/*
 * Shows a list of message counts, first from cached JSON under "pref_msg_count" and then from each
 * "event_backlog_responese" event on RxBus. Whenever the fragment is shown, or resumes while
 * visible, it posts "event_backlog_change" with an empty payload. A tapped row opens a web view at
 * that row's next-step route.
 */
package app.fragment;

import app.adapter.MsgCountAdapter;
import bus.BusEvent;
import bus.RxBus;
import rx.functions.Action1;
import lifecycle.ActivityEvent;
import common.StringUtils;
import app.util2.Logger;
import app.util2.SharedPrefs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.activity.BaseFragment;
import com.yz.jdd.webview.Router;
import com.yz.jdd.webview.entity.MsgCountBean;

import java.util.List;

public class MessageFragment extends BaseFragment implements OnClickListener {

    private Context context;
    ListView listView;
    MsgCountAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = view.findViewById(R.id.listView);
        // 先用缓存数据显示
        String json = SharedPrefs.getString2(getActivity(), "pref_msg_count", "");
        if (!StringUtils.isEmpty(json)) {
            showMessages(new Gson().fromJson(json, MsgCountBean.class).getAppMsgVoList());
        }
        // 设置数据源
        RxBus.with(this)
                .setEvent("event_backlog_responese")
                .setEndEvent(ActivityEvent.DESTROY)
                .onNext(new Action1<BusEvent<?>>() {
                    @Override
                    public void call(BusEvent<?> event) {
                        // The event data is cast to a JSON String and empty strings are ignored.
                        // The subscription built above ends at the DESTROY lifecycle event.
                        String json = (String) event.getData();
                        if (!StringUtils.isEmpty(json)) {
                            MsgCountBean bean = new Gson().fromJson(json, MsgCountBean.class);
                            showMessages(bean.getAppMsgVoList());
                        }
                    }
                })
                .create();
        // 返回
        return view;
    }

    /**
     * Each call replaces both the adapter and the click listener. The listener indexes the same
     * list given to that adapter, so positions match its rows.
     */
    public void showMessages(List<MsgCountBean.AppMsgVoListBean> rsList) {
        adapter = new MsgCountAdapter(context, rsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Router.startWebView(context, rsList.get(position).getNextStip());
            }
        });
    }

    // fragment显示时触发刷新
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change from hidden to shown posts a request; hiding posts nothing.
        if (!hidden) {
            Logger.logWarn("dbg onHiddenChanged 为隐藏触发刷新");
            RxBus.getInstance().post("event_backlog_change", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 可见时触发刷新
        if (isVisible()) {
            // The isVisible() check keeps a hidden fragment from requesting data on resume.
            Logger.logWarn("dbg  onResume 可见触发刷新");
            RxBus.getInstance().post("event_backlog_change", "");
        }
    }
}
