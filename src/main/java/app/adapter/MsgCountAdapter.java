/*
 * Lists message categories, each row showing a title, a description, an unread-count badge and an
 * icon. Rows come from msg_count_item; the first inflation caches the four child views in a holder
 * stored as the tag, and recycled rows are rebound from the message at the same position. A null
 * message list yields an empty list widget.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.bumptech.glide.Glide;
import com.yz.jdd.webview.entity.MsgCountBean;

import java.util.List;

public class MsgCountAdapter extends BaseAdapter {

    private Context context;

    private List<MsgCountBean.AppMsgVoListBean> messages;


    public MsgCountAdapter(Context context, List<MsgCountBean.AppMsgVoListBean> messages){
        this.context = context;
        this.messages = messages;
    }
    @Override
    public int getCount() {
        // Returning 0 for a null list means the widget never asks getView or getItem for any
        // position in that case.
        return messages != null ? messages.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgItemViewHolder msgItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.msg_count_item,parent,false);
            msgItemViewHolder=new MsgItemViewHolder();

            msgItemViewHolder.countText = (TextView) convertView.findViewById(R.id.tv_message_count);
            msgItemViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            msgItemViewHolder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            // The icon view is looked up with the app id image, so the row
            // layout has to contain a view with that id.
            msgItemViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(msgItemViewHolder);
        }
        else {
            msgItemViewHolder= (MsgItemViewHolder) convertView.getTag();
        }

        msgItemViewHolder.titleText.setText(messages.get(position).getTitle());
        msgItemViewHolder.contentText.setText(messages.get(position).getDesc());

        // The badge is hidden for zero or negative counts and capped at three characters: a count
        // of 7 shows "7", while 100 or 150 show "99+".
        int count = messages.get(position).getCount();
        if(count > 0){
            msgItemViewHolder.countText.setVisibility(View.VISIBLE);
            if(count > 99){
                msgItemViewHolder.countText.setText("99+");
            }else{
                // Concatenating with an empty string produces a String, so setText treats the
                // count as text and not as a resource id.
                msgItemViewHolder.countText.setText(""+count);
            }

        }else{
            msgItemViewHolder.countText.setVisibility(View.GONE);
        }

        // Without an icon address the image view is not touched, so a reused row keeps its
        // previous icon.
        if(!TextUtils.isEmpty(messages.get(position).getAndrIconAddress())){
            Glide.with(context)
                    .load(messages.get(position).getAndrIconAddress())

                    .into(msgItemViewHolder.iconImage);
        }

        return convertView;

    }

    class MsgItemViewHolder{
        TextView countText;
        TextView titleText;
        TextView contentText;
        ImageView iconImage;
    }
}
