/*
 * Feeds an expandable list where each group is one page entry showing a date and a count, and each
 * child is one order from that entry's order list. The list given to the constructor is read on
 * every call, so counts, header text and order rows all come from the same shared data. Rows use
 * the view holder pattern: a new row is inflated and its widgets looked up once, the holder is
 * kept as the view's tag, and recycled views reuse it. Each order row turns its status and pay
 * type into a label and an icon, and hides the divider under the last order of its group.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.network.response.Response_OrderList;

import java.util.List;

public class OrderListAdapter2 extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The caller's list reference is stored, not copied, so changes made to it by the caller
     * appear in later calls; it must not be null, since getGroupCount calls size() on it.
     */
    private List<Response_OrderList.ResultObjectBean.PageDataBean> pageDataList;


    public OrderListAdapter2(Context context, List<Response_OrderList.ResultObjectBean.PageDataBean> pageDataList) {
        this.context = context;
        this.pageDataList = pageDataList;
    }

    @Override
    public int getGroupCount() {
        return pageDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's order list must be non-null; an empty one gives a group with no child rows.
        return pageDataList.get(groupPosition).getOrderList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return pageDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return pageDataList.get(groupPosition).getOrderList().get(childPosition);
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
        // A null convertView means no recycled row is available, so the layout is inflated and the
        // widget lookups are done once and cached in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list_partent, parent, false);
            holder = new GroupViewHolder();
            //2.绑定控件
            holder.dateText = convertView.findViewById(R.id.date_tv);
            holder.countText = convertView.findViewById(R.id.count_tv);
            convertView.setTag(holder);    //一定要设置tag标签 别忘记了
        } else {
            // A recycled row carries the holder set as its tag when it was first inflated; without
            // that setTag this cast would get null and the next setText would throw.
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.dateText.setText(pageDataList.get(groupPosition).getDate());
        // The count is appended to a fixed label, so a count of 3 is shown after the label as the
        // digit 3.
        holder.countText.setText("统计笔数:" + pageDataList.get(groupPosition).getCount());
        return convertView;
    }

    /**
     * Caches the two header text views so a recycled group row skips findViewById.
     */
    static class GroupViewHolder {
        TextView dateText, countText;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //1.实现缓存
        ChildViewHolder holder;
        View view;
        if (convertView == null) {
            // The row is kept in the separate local view, which is either the new inflation or the
            // recycled convertView, and is what the method returns.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_order_list, parent, false);
            holder = new ChildViewHolder();
            //2.绑定控件
            holder.payTypeImage = view.findViewById(R.id.paytype_image);
            holder.shopNameText = view.findViewById(R.id.shop_name_tv);
            holder.tradeTimeText = view.findViewById(R.id.time_tv);
            holder.moneyText = view.findViewById(R.id.money_tv);
            holder.statusText = view.findViewById(R.id.state_tv);
            holder.dividerLine = view.findViewById(R.id.line);
            view.setTag(holder);    //一定要设置tag标签 别忘记了
        } else {
            view = convertView;
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Shop name, trade time and amount are all read from the order at the same group and child
        // position.
        holder.shopNameText.setText(pageDataList.get(groupPosition).getOrderList().get(childPosition).getShopName());
        holder.tradeTimeText.setText(pageDataList.get(groupPosition).getOrderList().get(childPosition).getTradeDate());
        holder.moneyText.setText(pageDataList.get(groupPosition).getOrderList().get(childPosition).getReceiveMoney());
        //绑定控件状态
        String status = pageDataList.get(groupPosition).getOrderList().get(childPosition).getOrderStatus() + "";
        switch (status) {
            case "1":
                status = "已收款";
                break;
            case "2":
                status = "已退款";
                break;
            case "3":
                status = "退款中";
                break;
            case "4":
                status = "撤销中";
                break;
            case "5":
                status = "已撤销";
                break;
            case "6":
                status = "外卖已完成";
                break;
            case "7":
                status = "外卖已退款";
                break;
            case "8":
                status = "预约点餐已取餐";
                break;
            case "9":
                status = "预约点餐已退款";
                break;
            case "10":
                status = "预约点餐待制作";
                break;
            case "11":
                status = "预约点餐待取餐";
                break;
            case "12":
                status = "收款失败";
                break;
            case "13":
                status = "收款异常";
                break;
            case "14":
                status = "已关单";
                break;
            // Any value with no case, such as "15" or the text "null", gets the fallback label, so
            // the status view is always overwritten on a reused row.
            default:
                status = "未知";
                break;
        }

        holder.statusText.setText(status);
        //判断是否要显示分割线
        if (pageDataList.get(groupPosition).getOrderList().size() - 1 == childPosition) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        // Only codes 0 to 5, 7 and 8 set an icon, and codes 0 and 5 share the same image. Other
        // codes clear the background a reused view last showed.
        String payType = pageDataList.get(groupPosition).getOrderList().get(childPosition).getPayType() + "";
        switch (payType) {

            case "0":
                holder.payTypeImage.setBackgroundResource(R.mipmap.wx);
                break;
            case "1":
                holder.payTypeImage.setBackgroundResource(R.mipmap.pay_xianjin);
                break;
            case "2":
                holder.payTypeImage.setBackgroundResource(R.mipmap.zfb);
                break;
            case "3":
                holder.payTypeImage.setBackgroundResource(R.mipmap.pay_vip);
                break;
            case "4":
                holder.payTypeImage.setBackgroundResource(R.mipmap.ylsk);
                break;
            case "5":
                holder.payTypeImage.setBackgroundResource(R.mipmap.wx);
                break;
            case "7":
                holder.payTypeImage.setBackgroundResource(R.mipmap.ysf);

                break;
            case "8":
                holder.payTypeImage.setBackgroundResource(R.mipmap.yezf);
                break;
            default:
                holder.payTypeImage.setBackgroundResource(0);
                break;

        }
        return view;
    }

    /**
     * Caches every widget of an order row so rebinding a recycled view only sets values.
     */
    static class ChildViewHolder {
        ImageView payTypeImage;
        TextView shopNameText;
        TextView tradeTimeText;
        TextView moneyText;
        TextView statusText;
        View dividerLine;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list accept clicks on any order row.
        return true;
    }
}
