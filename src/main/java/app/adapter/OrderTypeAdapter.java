/*
 * Backs a popup list of order types, one row per entry, showing the type name and a check image
 * when the entry is selected. Rows are inflated from popu_order_type_item, with the name and image
 * views cached in a holder set as the view's tag and reused on recycling. Selection is read from
 * each entry at bind time, so the caller changes it on the shared list items.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.main.entity.OrderTypeBean;

import java.util.List;

public class OrderTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, since getCount and getView index it directly.
     */
    private List<OrderTypeBean> orderTypes;


    public OrderTypeAdapter(Context context,List<OrderTypeBean> orderTypes){
        this.context = context;
        this.orderTypes = orderTypes;
    }
    @Override
    public int getCount() {
        return orderTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return orderTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderTypeViewHolder orderTypeViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.popu_order_type_item,parent,false);
            orderTypeViewHolder=new OrderTypeViewHolder();

            orderTypeViewHolder.nameText = (TextView) convertView.findViewById(R.id.type_name);
            orderTypeViewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);

            convertView.setTag(orderTypeViewHolder);
        }
        else {
            orderTypeViewHolder= (OrderTypeViewHolder) convertView.getTag();
        }

        orderTypeViewHolder.nameText.setText(orderTypes.get(position).getTypeName());

        // Both branches set the image visibility and the text color, so a recycled row picks up
        // the right state; unselected rows hide the image with GONE, which also frees its space in
        // the layout.
        if(orderTypes.get(position).isSelect()){
            orderTypeViewHolder.selectImage.setVisibility(View.VISIBLE);
            orderTypeViewHolder.nameText.setTextColor(Color.parseColor("#459DFF"));
        }else{
            orderTypeViewHolder.selectImage.setVisibility(View.GONE);
            orderTypeViewHolder.nameText.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;

    }

     class OrderTypeViewHolder {
        TextView nameText;
        ImageView selectImage;
    }
}
