/*
 * Backs a popup list of bound QR codes, each row showing the code's name, its id and a check image
 * when selected. The first call for a row inflates popu_order_trascation_item and caches its three
 * views in a holder kept as the tag, and later calls reuse them. Entries come from the caller's
 * list, and each entry's selected flag decides the row's style at bind time.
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
import com.yz.jdd.network.response.Response_OrderTranscationParm;

import java.util.List;

public class QrcodeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, as getCount calls size on it directly.
     */
    private List<Response_OrderTranscationParm.QrcodeBindModelsBean> qrcodeModels;


    public QrcodeAdapter(Context context, List<Response_OrderTranscationParm.QrcodeBindModelsBean> qrcodeModels){
        this.context = context;
        this.qrcodeModels = qrcodeModels;
    }
    @Override
    public int getCount() {
        return qrcodeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return qrcodeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QrcodeItemViewHolder qrcodeItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.popu_order_trascation_item,parent,false);
            qrcodeItemViewHolder=new QrcodeItemViewHolder();

            qrcodeItemViewHolder.nameText = (TextView) convertView.findViewById(R.id.type_name);
            qrcodeItemViewHolder.idText = (TextView) convertView.findViewById(R.id.type_id);
            qrcodeItemViewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);

            convertView.setTag(qrcodeItemViewHolder);
        }
        else {
            qrcodeItemViewHolder= (QrcodeItemViewHolder) convertView.getTag();
        }

        qrcodeItemViewHolder.nameText.setText(qrcodeModels.get(position).getQrcodeName());
        // Only the name changes color with selection; the id keeps the color the layout gives it.
        qrcodeItemViewHolder.idText.setText(qrcodeModels.get(position).getQrcodeId());

        // Both outcomes set visibility and color, so reused rows never carry the previous entry's
        // selection; GONE removes the check image from the layout entirely.
        if(qrcodeModels.get(position).isSelect()){
            qrcodeItemViewHolder.selectImage.setVisibility(View.VISIBLE);
            qrcodeItemViewHolder.nameText.setTextColor(Color.parseColor("#459DFF"));
        }else{
            qrcodeItemViewHolder.selectImage.setVisibility(View.GONE);
            qrcodeItemViewHolder.nameText.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;

    }

    class QrcodeItemViewHolder {
        TextView nameText;
        TextView idText;
        ImageView selectImage;
    }
}
