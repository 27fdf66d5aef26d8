/*
 * Presents order-state filter choices as rows, each showing the choice's name, with a distinct
 * background and text color when it is selected. Each row comes from item_filter; the first bind
 * caches its name TextView in a holder stored as the view tag, and later binds of that view read
 * the holder back. The choices list belongs to the caller, and each bind reads the current select
 * flag from it.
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

public class FilterOrderStateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Required non-null: size and get are called on it directly.
     */
    private List<FilterBean.OrderStateBean> orderStates;


    public FilterOrderStateAdapter(Context context,List<FilterBean.OrderStateBean> orderStates){
        this.context = context;
        this.orderStates = orderStates;
    }
    @Override
    public int getCount() {
        return orderStates.size();
    }

    @Override
    public Object getItem(int position) {
        return orderStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterOrderStateAdapter.FilterItemViewHolder filterItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.item_filter,parent,false);
            filterItemViewHolder=new FilterOrderStateAdapter.FilterItemViewHolder();

            filterItemViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);

            convertView.setTag(filterItemViewHolder);
        }
        else {
            filterItemViewHolder= (FilterOrderStateAdapter.FilterItemViewHolder) convertView.getTag();
        }

        filterItemViewHolder.nameText.setText(orderStates.get(position).getName());

        // The selected branch uses select_bg and the other uses listview_bg; setting both style
        // properties in each branch keeps recycled rows from showing a previous state.
        if(orderStates.get(position).isSelect()){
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
