/*
 * Supplies rows for a menu list, one per config entry, each with a title, a description and an
 * icon loaded from a remote address. Views from item_module_menu are inflated on first use, and
 * their children are cached in a holder kept as the view's tag; recycled rows are rebound from the
 * entry at the same position. Icons are fetched through Glide using the adapter's context.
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
import com.yz.jdd.module.main.entity.MenuInfoBean;

import java.util.List;

public class MenuAdapter extends BaseAdapter {




    private Context context;
    /**
     * Must be non-null because getCount reads its size directly. Entries may be null, and getView
     * then leaves the row as it was.
     */
    private List<MenuInfoBean.ConfigBean> menuConfigs;



    public MenuAdapter(Context context, List<MenuInfoBean.ConfigBean> menuConfigs){

        this.context = context;
        this.menuConfigs = menuConfigs;

    }
    @Override
    public int getCount() {
        return menuConfigs.size();
    }


    @Override
    public Object getItem(int position) {
        return menuConfigs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder menuItemViewHolder;

        if(convertView==null){
            LayoutInflater inflater=LayoutInflater.from(context);
            convertView= inflater.inflate(R.layout.item_module_menu,parent,false);
            menuItemViewHolder=new MenuItemViewHolder();

            menuItemViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            menuItemViewHolder.descText = (TextView) convertView.findViewById(R.id.tv_des);
            menuItemViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.img);
            menuItemViewHolder.bottomLine = convertView.findViewById(R.id.line);

            convertView.setTag(menuItemViewHolder);
        }
        else {
            menuItemViewHolder= (MenuItemViewHolder) convertView.getTag();
        }


        MenuInfoBean.ConfigBean configBean = menuConfigs.get(position);
        // A null entry skips all binding, so the row shows whatever the reused view held or the
        // layout's defaults.
        if(configBean != null){

            // Each field is written only when it is non-empty; an empty title or description
            // leaves the text view's current content in place.
            if(!TextUtils.isEmpty(configBean.title)){
                menuItemViewHolder.titleText.setText(configBean.title);
            }
            if(!TextUtils.isEmpty(configBean.desc)){
                menuItemViewHolder.descText.setText(configBean.desc);
            }

            if(!TextUtils.isEmpty(configBean.iosIcon)){
                Glide.with(context)
                        .load(configBean.iosIcon)

                        .into(menuItemViewHolder.iconImage);
            }
        }


        return convertView;

    }

    class MenuItemViewHolder{
        TextView titleText;
        TextView descText;
        ImageView iconImage;
        View bottomLine;
    }
}
