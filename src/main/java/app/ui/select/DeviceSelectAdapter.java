/*
 * Binds a list of device entries to selectable rows for SelectDeviceActivity. An entry with a
 * non-empty ShopNameLin becomes a shop header row. Any other entry becomes a device row with a
 * type label from getTypeName, its SN and a checkbox. Ticking the box, directly or by tapping the
 * row, writes the state into the entry's selected field and hands the whole list to the activity's
 * setSelectSize. The list is held by reference, so selection state lives in the entries the
 * activity passed in.
 */
package app.ui.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.settings.SelectDeviceActivity;
import com.yz.jdd.module.settings.model.DeviceEntity;

import java.util.List;

public class DeviceSelectAdapter extends RecyclerView.Adapter<DeviceSelectAdapter.DeviceViewHolder> {

    private Context                    context;

    private List<DeviceEntity.DeviceList> devices;

    SelectDeviceActivity               activity;

    public DeviceSelectAdapter(Context context, List<DeviceEntity.DeviceList> devices) {
        super();
        this.context = context;
        this.devices = devices;
        // The context must be a SelectDeviceActivity or this cast throws ClassCastException; the
        // same object inflates rows and receives selection changes.
        this.activity = (SelectDeviceActivity)context;
    }
    @Override
    public DeviceSelectAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_select, viewGroup, false);
        return new DeviceSelectAdapter.DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceSelectAdapter.DeviceViewHolder viewHolder, int position) {
        final DeviceEntity.DeviceList device = devices.get(position);

        // A null or empty shop name marks a device row; otherwise the row is a shop header and
        // only the name view is shown, with the device layout and its checkbox hidden.
        if (TextUtils.isEmpty(device.ShopNameLin)){
            viewHolder.deviceLayout.setVisibility(View.VISIBLE);
            viewHolder.shopNameView.setVisibility(View.GONE);
            viewHolder.nameView.setText(getTypeName(device.machineToolType));
            viewHolder.snView.setText("设备SN:"+device.machineToolSn);

            // The box is seeded from the entry's stored flag, so a rebound row shows the selection
            // kept in the list rather than whatever the reused view last held.
            viewHolder.checkBox.setChecked(device.selected);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    device.selected = isChecked;
                    // The full list, not only this entry, goes to the activity after every change.
                    activity.setSelectSize(devices);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // performClick toggles the box and fires the listener above, so tapping
                    // anywhere on the row updates the entry the same way as tapping the box
                    // itself.
                    viewHolder.checkBox.performClick();
                }
            });
        }else {
            viewHolder.deviceLayout.setVisibility(View.GONE);

            viewHolder.shopNameView.setVisibility(View.VISIBLE);
            viewHolder.shopNameView.setText(device.ShopNameLin);
        }




    }

    @Override
    public void onViewRecycled(DeviceSelectAdapter.DeviceViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only hands a
        // recycled holder back to the same position and header and device layouts never swap.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return devices == null ? 0 : devices.size();
    }

    /**
     * Maps the numeric type to a fixed display label by exact comparison; any value without a
     * branch, for example 0 or 22, keeps the default label assigned first. Code 32 sits between 20
     * and 21 in the chain, but since each test is an exact match the order does not change the
     * result.
     */
    private String getTypeName(int type) {
        String name = "未知机具类型";
        if (type == 1) {
            name = "金员宝智能POS";
        } else if (type == 2) {
            name = "金员宝智能POS银联版";
        } else if (type == 3) {
            name = "扫码设备";
        } else if (type == 4) {
            name = "银员宝-云小盒";
        } else if (type == 5) {
            name = "小票打印机";
        } else if (type == 6) {
            name = "金员宝智慧盒子Wi-Fi版";
        } else if (type == 7) {
            name = "金员宝智慧盒子（Wi-Fi+4G）版";
        } else if (type == 8) {
            name = "【口碑版】POS基础版（不含卡）";
        } else if (type == 9) {
            name = "【口碑版】POS基础版（含卡）";
        } else if (type == 10) {
            name = "【口碑版】云小盒PLUS-Wi-Fi版";
        } else if (type == 11) {
            name = "【口碑版】云小盒";
        } else if (type == 12) {
            name = "【口碑版】小票打印机";
        } else if (type == 13) {
            name = "【口碑版】扫码枪";
        } else if (type == 14) {
            name = "一年流量卡";
        } else if (type == 15) {
            name = "【口碑版】一年流量卡";
        } else if (type == 16) {
            name = "【口碑版】云小盒PLUS（Wi-Fi+4G版）";
        } else if (type == 17) {
            name = "码先声\u0399";
        } else if (type == 18) {
            name = "码卡龙";
        } else if (type == 19) {
            name = "小程序";
        } else if (type == 20) {
            name = "快小盒";
        } else if (type == 32) {
            name = "快小盒4G";
        } else if (type == 21) {
            name = "码先声Ⅱ";
        }
        return name;
    }

    /**
     * Looks up the child views once per inflated item_device_select layout so each bind reuses
     * them instead of searching the view tree again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        CheckBox  checkBox;
        RelativeLayout deviceLayout;
        TextView  nameView;
        TextView  snView;
        TextView shopNameView;


        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceLayout = itemView.findViewById(R.id.rl_device);
            checkBox = (CheckBox)itemView.findViewById(R.id.select_device_check);
            nameView = (TextView)itemView.findViewById(R.id.select_device_name);
            snView = (TextView)itemView.findViewById(R.id.select_device_SN);
            shopNameView = itemView.findViewById(R.id.tv_shop_name);

        }
    }
}
