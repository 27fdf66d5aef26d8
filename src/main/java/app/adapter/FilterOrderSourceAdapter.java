/*
 * Binds order-source filter options to a list widget, one row per option, each with its name and a
 * selected or normal look. A row view is inflated from item_filter only when none is offered for
 * reuse; its name view is then kept in a holder set as the tag, so recycled rows skip the lookup.
 * Options are read from the caller's list at bind time, so toggling an option's select flag there
 * shows on the next bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.entity.FilterBean;

import java.util.List;

public class FilterOrderSourceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null; getCount, getItem and getView all index it directly.
     */
    private List<FilterBean.OrderSourceBean> orderSources;


    public FilterOrderSourceAdapter(Context context,List<FilterBean.OrderSourceBean> orderSources){
        this.context = context;
        this.orderSources = orderSources;
    }
    @Override
    public int getCount() {
        return orderSources.size();
    }

    @Override
    public Object getItem(int position) {
        return orderSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterOrderSourceAdapter.FilterItemViewHolder filterItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.item_filter,parent,false);
            filterItemViewHolder=new FilterOrderSourceAdapter.FilterItemViewHolder();

            filterItemViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);

            convertView.setTag(filterItemViewHolder);
        }
        else {
            filterItemViewHolder= (FilterOrderSourceAdapter.FilterItemViewHolder) convertView.getTag();
        }

        filterItemViewHolder.nameText.setText(orderSources.get(position).getName());

        // Background and text color are set in both branches, so a recycled row always matches
        // this option's state.
        if(orderSources.get(position).isSelect()){
            filterItemViewHolder.nameText.setBackgroundResource(R.mipmap.select_bg);
            filterItemViewHolder.nameText.setTextColor(Color.parseColor("#FF3D33"));

        }else{
            filterItemViewHolder.nameText.setBackgroundResource(R.drawable.listview_bg);
            filterItemViewHolder.nameText.setTextColor(Color.parseColor("#121F33"));

        }

        return convertView;

    }

    class FilterItemViewHolder {
        TextView nameText;
    }

}
