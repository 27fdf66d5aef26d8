/*
 * Lets the user pick one QR code or device SN from a list cached as JSON in shared preferences, or
 * pick the "all" row, and returns the choice with result code 2005 and the extras "id" and "name".
 * onCreate reads the current selection from the intent and parses the cached response with Gson.
 * It merges the response's QR code bindings with its POS serial numbers, keeps only entries that
 * have both an id and a name, marks the entry matching the incoming deviceId, and gives that
 * filtered list to the adapter. Both the list click and the all-row click set the result and
 * finish.
 */
package com.yz.jdd.module.main;

import app.adapter.QrcodeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.google.gson.Gson;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.network.response.Response_OrderTranscationParm;

import java.util.ArrayList;
import java.util.List;

import app.util2.SharedPrefs;
import common.StringUtils;

/**
 * Description: 选择设备SN/码ID
 */
public class ChooseDeviceSNActivity extends BaseActivity implements View.OnClickListener {

    TextView topBack;
    TextView topTitle;
    TextView topRight;
    ImageView selectImg;
    TextView allShopTv;
    RelativeLayout allShopLayout;

    ListView deviceListView;
    QrcodeAdapter deviceAdapter;
    Response_OrderTranscationParm orderResponse;
    List<Response_OrderTranscationParm.QrcodeBindModelsBean> allBindModels;
    List<Response_OrderTranscationParm.QrcodeBindModelsBean> availableModels;

    /**
     * The defaults "" and "全部" are overwritten in onCreate by the intent extras, which are null
     * when the caller omits them.
     */
    private String deviceId = "", deviceName = "全部";


    private void initViews() {
        topBack = (TextView) findViewById(R.id.top_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        topRight = (TextView) findViewById(R.id.top_right);

        selectImg = (ImageView) findViewById(R.id.select_img);
        allShopTv = (TextView) findViewById(R.id.allshop_tv);
        allShopLayout = (RelativeLayout) findViewById(R.id.allshop_layout);
        deviceListView = (ListView) findViewById(R.id.listView);

        topBack.setOnClickListener(this);
        allShopLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back: {
                finish();
            }
            break;

            case R.id.allshop_layout: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // Choosing the all row returns an empty id and the literal "全部" as the name, the
                // same pair the field defaults hold.
                intent.putExtra("id", "");
                intent.putExtra("name", "全部");
                // The bundle is empty, so putExtras adds nothing; the result carries only the two
                // extras set above.
                intent.putExtras(bundle);
                setResult(2005, intent);
                finish();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_sn);
        deviceName = getIntent().getStringExtra("deviceName");
        deviceId = getIntent().getStringExtra("deviceId");
        initViews();
        topTitle.setText("选择设备SN/码ID");

        String orderSearch = SharedPrefs.getString2(ChooseDeviceSNActivity.this, "order_condition_sn", "");
        // With nothing cached the method returns here, so the list gets no adapter and both model
        // lists stay null.
        if (StringUtils.isEmpty(orderSearch))
            return;
        Gson gson = new Gson();
        orderResponse = gson.fromJson(orderSearch, Response_OrderTranscationParm.class);

        allBindModels = new ArrayList<>();
        availableModels = new ArrayList<>();

        // POS serial numbers are appended only when the response has at least one QR code binding;
        // a null or empty binding list leaves the screen empty.
        if (orderResponse.getQrcodeBindModels()!=null&&orderResponse.getQrcodeBindModels().size() > 0) {

            allBindModels.addAll(orderResponse.getQrcodeBindModels());
            for (int i = 0; i < orderResponse.getPosSn().size(); i++) {
                allBindModels.add(new Response_OrderTranscationParm.QrcodeBindModelsBean(orderResponse.getPosSn().get(i), "设备SN", false));
            }


            // The check mark on the all row shows only when the incoming deviceName is exactly
            // "全部"; a null name hides it.
            if ("全部".equals(deviceName)) {
                selectImg.setVisibility(View.VISIBLE);
            } else {
                selectImg.setVisibility(View.GONE);
            }
            String qrcodeId;
            for (int i = 0; i < allBindModels.size(); i++) {
                // An entry missing either its id or its name is skipped, so it is neither shown
                // nor re-marked. Positions in availableModels therefore differ from those in
                // allBindModels.
                if (StringUtils.isEmpty(allBindModels.get(i).getQrcodeId()) || StringUtils.isEmpty(allBindModels.get(i).getQrcodeName()))
                    continue;
                qrcodeId = allBindModels.get(i).getQrcodeId();
                // An empty or null deviceId marks nothing; otherwise every shown entry whose id
                // equals it is flagged and all others are cleared.
                if (!StringUtils.isEmpty(deviceId) && deviceId.equals(qrcodeId)) {
                    allBindModels.get(i).setSelect(true);
                } else {
                    allBindModels.get(i).setSelect(false);
                }
                availableModels.add(allBindModels.get(i));
            }
            deviceAdapter = new QrcodeAdapter(this, availableModels);
            deviceListView.setAdapter(deviceAdapter);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // position indexes availableModels, the same list the adapter was built from,
                    // so the returned id and name match the tapped row.
                    intent.putExtra("id", availableModels.get(position).getQrcodeId());
                    intent.putExtra("name", availableModels.get(position).getQrcodeName());
                    intent.putExtras(bundle);
                    setResult(2005, intent);
                    finish();
                }
            });
        }

    }
}
