/*
 * Drives an expandable list of cashier orders grouped by day. Each group row shows the date along
 * with receipt and refund counts and amounts, and each child row shows one order with its shop
 * name, time, signed amount, allowance note and pay-type icon. Groups are the page data entries,
 * and children are the entries of each group's order list. Views at both levels are inflated on
 * first use, with their children cached in static holders kept as view tags. Taps on a child's
 * load-more area or its other area go to an OrderPageListener, which must be set through
 * setListener before the user can tap.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.network.response.Response_CashierOrderList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util2.Logger;
import common.StringUtils;
import app.listener.OrderPageListener;

public class OrderListAdapter extends BaseExpandableListAdapter {


    private Context context;
    /**
     * Held by reference and read on every call; it must be non-null, and each entry's position
     * serves as its group id.
     */
    private List<Response_CashierOrderList.PageDataBean> orders;
    /**
     * The click handlers call it directly, so it has to be set before any child row is tapped.
     */
    private OrderPageListener listener;



    public OrderListAdapter(Context context, List<Response_CashierOrderList.PageDataBean> orders) {
        this.context = context;
        this.orders = orders;
    }
    public void setListener(OrderPageListener listener){
        this.listener = listener;
    }


    /**
     * Indexes the group's order list directly, unlike getChildrenCount, which treats a null list
     * as zero children.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return orders.get(groupPosition).getOrderList().get(childPosition);
    }

    /**
     * A group whose order list is null reports zero children, so the widget never asks for child
     * views under it.
     */
    public int getChildrenCount(int groupPosition) {
        if (orders.get(groupPosition).getOrderList() != null)
            return orders.get(groupPosition).getOrderList().size();
        return 0;
    }


    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    public int getGroupCount() {
        return orders.size();
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            // Inflates with the parent's context rather than the stored one; the stored context is
            // still used for the arrow drawables.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_cashier_order_list_partent, parent, false);
            groupViewHolder = new GroupViewHolder();

            groupViewHolder.receiptCntText = (TextView) convertView.findViewById(R.id.receiptCnt_tv);
            groupViewHolder.receiptAmtText = (TextView) convertView.findViewById(R.id.receiptAmt_tv);
            groupViewHolder.refundCntText = (TextView) convertView.findViewById(R.id.refundCnt_tv);
            groupViewHolder.refundAmtText = (TextView) convertView.findViewById(R.id.refundAmt_tv);
            groupViewHolder.dateText = (TextView) convertView.findViewById(R.id.date_tv);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }


        // The group date is compared as text with today's date formatted "yyyy-MM-dd".
        String date = orders.get(groupPosition).getDate();
        // A new formatter is built on each bind, and it uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String today = simpleDateFormat.format(curDate);
        // A null date fails this check and goes to the plain branch, which sets it as is.
        if (date != null && date.equals(today)) {
            groupViewHolder.dateText.setText(date + " 今天");
        } else {
            groupViewHolder.dateText.setText(date);
        }

        Drawable drawableUp = context.getResources().getDrawable(R.mipmap.order_up);
        Drawable drawableDown = context.getResources().getDrawable(R.mipmap.order_down);

        // The arrow on the right of the date follows the expanded state: order_up when open and
        // order_down when collapsed. The other three compound-drawable sides are cleared.
        if (isExpanded) {
            groupViewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUp, null);
        } else {
            groupViewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
        }

        groupViewHolder.receiptCntText.setText(orders.get(groupPosition).getReceiptCnt());
        groupViewHolder.receiptAmtText.setText(orders.get(groupPosition).getReceiptAmt());
        groupViewHolder.refundCntText.setText(orders.get(groupPosition).getRefundCnt());
        groupViewHolder.refundAmtText.setText(orders.get(groupPosition).getRefundAmt());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        ChildViewHolder childViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_order_list, parent, false);
            childViewHolder = new ChildViewHolder();

            childViewHolder.payTypeImage = (ImageView) convertView.findViewById(R.id.paytype_image);
            childViewHolder.shopNameText = (TextView) convertView.findViewById(R.id.shop_name_tv);
            childViewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            childViewHolder.moneyText = (TextView) convertView.findViewById(R.id.money_tv);
            childViewHolder.stateText = (TextView) convertView.findViewById(R.id.state_tv);
            childViewHolder.bottomLine = convertView.findViewById(R.id.line);
            childViewHolder.loadMoreLayout = (LinearLayout) convertView.findViewById(R.id.load_more);
            childViewHolder.otherLayout = (LinearLayout) convertView.findViewById(R.id.othr_layout);
            childViewHolder.topLine = convertView.findViewById(R.id.line_top);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }


        // The top line shows only when there is exactly one group and this is its first child;
        // with two or more groups it stays hidden on every child.
        if (orders.size() == 1 && childPosition == 0) {
            childViewHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.topLine.setVisibility(View.GONE);
        }

        // Each field reads the order afresh through the group's order list, so childPosition must
        // lie within that list.
        childViewHolder.shopNameText.setText(orders.get(groupPosition).getOrderList().get(childPosition).getShopName());
        childViewHolder.timeText.setText(orders.get(groupPosition).getOrderList().get(childPosition).getTradeDate());
        String type = orders.get(groupPosition).getOrderList().get(childPosition).getTradeType();
        // A null trade type throws here. Codes other than "0" and "1" change neither the amount
        // text nor the note.
        switch (type) {
            case "0":

                // For trade type "0" the pay amount gets a plus sign, so "12.50" becomes "+12.50",
                // shown in this branch's own text color.
                String payAmount = orders.get(groupPosition).getOrderList().get(childPosition).getPayAmount();
                // An empty amount clears the text a recycled row last showed.
                if (!StringUtils.isEmpty(payAmount)) {
                    childViewHolder.moneyText.setText("+" + payAmount);
                    childViewHolder.moneyText.setTextColor(Color.parseColor("#333333"));
                } else {
                    childViewHolder.moneyText.setText("");
                }

                // The allowance note appears only when a deduction amount is present; otherwise
                // the state text is hidden, so a reused row drops its old note.
                String deduction = orders.get(groupPosition).getOrderList().get(childPosition).getEncourageDeductionAmount();
                if(!StringUtils.isEmpty(deduction)){
                    childViewHolder.stateText.setVisibility(View.VISIBLE);
                    childViewHolder.stateText.setText("含津贴 " + deduction);
                }else{
                    childViewHolder.stateText.setVisibility(View.GONE);
                }

                break;
            case "1":
                // Trade type "1" mirrors the "0" branch using the refund amount: "3.00" shows as
                // "-3.00" in a different color, and the note uses the allowance refund amount.
                String refundAmount = orders.get(groupPosition).getOrderList().get(childPosition).getRefundAmount();
                if (!StringUtils.isEmpty(refundAmount)) {
                    childViewHolder.moneyText.setText("-" + refundAmount);
                    childViewHolder.moneyText.setTextColor(Color.parseColor("#EE3A31"));
                } else {
                    childViewHolder.moneyText.setText("");
                }

                String refund = orders.get(groupPosition).getOrderList().get(childPosition).getEncourageRefundAmount();
                if(!StringUtils.isEmpty(refund)){
                    childViewHolder.stateText.setVisibility(View.VISIBLE);
                    childViewHolder.stateText.setText("含津贴 " + refund);
                }else{
                    childViewHolder.stateText.setVisibility(View.GONE);
                }

                break;
        }

        // The divider under a row is hidden on the last child of its group; in a group of 3
        // orders, child 2 has no bottom line.
        if (orders.get(groupPosition).getOrderList().size() - 1 == childPosition) {
            childViewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            childViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        String paytype = orders.get(groupPosition).getOrderList().get(childPosition).getPayType();
        // Pay types "0" and "5" share the same icon; "6" and unmatched codes have none, so a
        // recycled row's old icon is cleared. A null code throws.
        switch (paytype) {
            case "0":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.wx);
                break;
            case "1":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.pay_xianjin);
                break;
            case "2":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.zfb);
                break;
            case "3":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.pay_vip);
                break;
            case "4":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.ylsk);
                break;
            case "5":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.wx);
                break;
            case "7":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.ysf);
                break;
            case "8":
                childViewHolder.payTypeImage.setBackgroundResource(R.mipmap.yezf);
                break;
            default:
                childViewHolder.payTypeImage.setBackgroundResource(0);
                break;
        }


        // Load more appears only on the group's last child, and only when the group's isMore flag
        // is set.
        if (orders.get(groupPosition).isMore() && isLastChild) {
            childViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.loadMoreLayout.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind so that they capture this row's group and child
        // positions, not those of the item a recycled view showed before.
        childViewHolder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logWarn("mytag -------load_more----");
                // true marks a load-more tap; the other area passes false with the same positions.
                listener.layoutOnClick(true,groupPosition,childPosition);
            }
        });

        childViewHolder.otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logWarn("mytag ------othr_layout-----");
                listener.layoutOnClick(false,groupPosition,childPosition);
            }
        });


        return convertView;
    }

    /**
     * Every child can be selected, which lets the list widget report clicks on child rows.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Static, so it holds no reference to the adapter; there is one per group view, stored as its
     * tag.
     */
    static class GroupViewHolder {
        TextView receiptCntText;
        TextView receiptAmtText;
        TextView refundCntText;
        TextView refundAmtText;
        TextView dateText;
    }

    /**
     * Caches the child row's views; every field is set once at inflation and reused when the row
     * is recycled.
     */
    static class ChildViewHolder {
        ImageView payTypeImage;
        TextView shopNameText;
        TextView timeText;
        TextView moneyText;
        TextView stateText;
        View bottomLine;
        LinearLayout loadMoreLayout;
        LinearLayout otherLayout;
        View topLine;

    }

}
