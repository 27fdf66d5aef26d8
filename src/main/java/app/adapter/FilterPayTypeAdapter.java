/*
 * Shows pay-type filter options in a list, one row per option, with the name styled by whether the
 * option is selected. Rows are inflated from item_filter once and recycled, and the name view is
 * found through a holder kept as the view tag. The adapter reads the caller's list directly, so
 * marking options selected there changes their style when rows rebind.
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

public class FilterPayTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null; every count and lookup goes straight to it.
     */
    private List<FilterBean.PayTypeBean> payTypes;


    public FilterPayTypeAdapter(Context context,List<FilterBean.PayTypeBean> payTypes){
        this.context = context;
        this.payTypes = payTypes;
    }
    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes.get(position);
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

        filterItemViewHolder.nameText.setText(payTypes.get(position).getName());

        // Each branch sets both background and text color, so no recycled row keeps the look of
        // the option it showed before; for example, a row reused from a selected option loses
        // select_bg when it is bound to an unselected one.
        if(payTypes.get(position).isSelect()){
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
