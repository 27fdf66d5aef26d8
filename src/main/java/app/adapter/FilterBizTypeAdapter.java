/*
 * Feeds a list widget with one row per biz type from the filter data, each row showing the item's
 * name in a selected or unselected style. A row is inflated from item_filter once, and its name
 * TextView is cached in a holder stored as the view's tag so reused rows skip the lookup. The
 * adapter reads the caller's list directly, so selection changes made to those items show up when
 * rows are next bound.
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

public class FilterBizTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller and must be non-null, since getCount calls size on it without a
     * check.
     */
    private List<FilterBean.BizTypeBean> bizTypes;


    public FilterBizTypeAdapter(Context context,List<FilterBean.BizTypeBean> bizTypes){
        this.context = context;
        this.bizTypes = bizTypes;
    }
    @Override
    public int getCount() {
        return bizTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return bizTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterItemViewHolder filterItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.item_filter,parent,false);
            filterItemViewHolder=new FilterItemViewHolder();

            filterItemViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);

            convertView.setTag(filterItemViewHolder);
        }
        else {
            filterItemViewHolder= (FilterItemViewHolder) convertView.getTag();
        }

        filterItemViewHolder.nameText.setText(bizTypes.get(position).getName());

        // Both branches set background and text color, so a recycled row never keeps the style of
        // the item it showed before.
        if(bizTypes.get(position).isSelect()){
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
