/*
 * Feeds an expandable list of shops grouped by city, with a city header per group and one shop row
 * per child. A shop whose show flag is true has its row and divider collapsed, and a city's header
 * is hidden when none of its shops has that flag false. A shop's check flag picks its name color
 * and, unless hideCheckIcon was passed as true, shows the select icon. Rows are recycled through
 * holders stored in each view's tag, so binding reassigns text, colors and visibility on reused
 * widgets.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.entity.ShopListItem;

import java.util.List;

public class ShopListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list reference is stored as is; it and each group's shop list must not be null,
     * since counts call size() on them.
     */
    private List<ShopListItem.ResultObjectBean.PageDataBean> cityGroupList;
    private boolean hideCheckIcon;
    private String tag;

    /**
     * hideCheckIcon only stops checked shops from turning the select icon visible; their name
     * color still changes.
     */
    public ShopListAdapter(Context context, List<ShopListItem.ResultObjectBean.PageDataBean> cityGroupList, boolean hideCheckIcon, String tag) {
        this.context = context;
        this.cityGroupList = cityGroupList;
        this.hideCheckIcon = hideCheckIcon;
        this.tag = tag;

    }

    @Override
    public int getGroupCount() {
        return cityGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cityGroupList.get(groupPosition).getShops().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cityGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cityGroupList.get(groupPosition).getShops().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        //1.实现缓存
        GroupViewHolder holder;
        // A new row is inflated and its city text view cached in a holder set as the tag, which
        // later recycled rows read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list_partent, parent, false);
            holder = new GroupViewHolder();
            //2.绑定控件
            holder.cityText = convertView.findViewById(R.id.city_tv);
            convertView.setTag(holder);    //一定要设置tag标签 别忘记了
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // the city header is shown only when at least one of its shops is not hidden
        boolean isShowCity = false;
        // The scan stops at the first shop whose show flag is false: flags true then false set
        // isShowCity at i = 1. With all flags true, or no shops at all, the loop ends with
        // isShowCity still false and the header is hidden.
        for (int i = 0; i < cityGroupList.get(groupPosition).getShops().size(); i++) {
            if (!cityGroupList.get(groupPosition).getShops().get(i).isShow()) {
                isShowCity = true;
                break;
            }
        }
        if (isShowCity) {
            holder.cityText.setText(cityGroupList.get(groupPosition).getCityName());
            holder.cityText.setVisibility(View.VISIBLE);
        } else {
            holder.cityText.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class GroupViewHolder {
        TextView cityText;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //1.实现缓存
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list, parent, false);
            holder = new ChildViewHolder();
            //2.绑定控件
            holder.itemContainer = convertView.findViewById(R.id.allshop_layout);
            holder.dividerLine = convertView.findViewById(R.id.view_line);
            holder.shopNameText = convertView.findViewById(R.id.shop_name_tv);
            holder.selectIcon = convertView.findViewById(R.id.select_img);
            convertView.setTag(holder);    //一定要设置tag标签 别忘记了
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        //绑定控件
        holder.shopNameText.setText(cityGroupList.get(groupPosition).getShops().get(childPosition).getShopName());
        // A checked shop gets the blue name color and, when icons are allowed, a visible select
        // icon; an unchecked shop always gets the icon hidden and the name black.
        if (cityGroupList.get(groupPosition).getShops().get(childPosition).isCheck()) {
            if (!hideCheckIcon) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            }
            holder.shopNameText.setTextColor(Color.parseColor("#459dff"));
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.shopNameText.setTextColor(Color.parseColor("#000000"));

        }
        // A true show flag collapses both the shop's container and its divider, so the row takes
        // no space in the list.
        if (cityGroupList.get(groupPosition).getShops().get(childPosition).isShow()) {
            holder.itemContainer.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.itemContainer.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.VISIBLE);

        }
        // This runs after the show check so the last shop's divider stays GONE even when that
        // check made it visible: with 4 shops, childPosition 3 gives 3 + 1 == 4.
        if (childPosition + 1 == cityGroupList.get(groupPosition).getShops().size()) {
            holder.dividerLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's container, name, icon and divider so recycled rows skip the lookups.
     */
    static class ChildViewHolder {
        RelativeLayout itemContainer;
        TextView shopNameText;
        ImageView selectIcon;
        View dividerLine;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every shop row, hidden or not, report clicks.
        return true;
    }
}
