/*
 * Binds pay QR codes to selectable rows for SelectCodeActivity, showing a coloured type tag with
 * the name, the code ID and the bound cashier. Selection lives in each PayQrCode through
 * setSelected. Every change, from the box or a tap on the row, sends the whole list to the
 * activity's setSelectSize. The context passed in must be a SelectCodeActivity, since the
 * constructor casts it.
 */
package app.ui.select;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.module.settings.SelectCodeActivity;
import com.yz.jdd.module.settings.model.PayQrCode;

import java.util.List;

public class QrCodeSelectAdapter extends RecyclerView.Adapter<QrCodeSelectAdapter.QrCodeViewHolder> {

    private Context            context;

    private List<PayQrCode>    qrCodes;

    SelectCodeActivity         activity;

    public QrCodeSelectAdapter(Context context, List<PayQrCode> qrCodes) {
        super();
        this.context = context;
        this.qrCodes = qrCodes;
        this.activity = (SelectCodeActivity)context;
    }
    @Override
    public QrCodeSelectAdapter.QrCodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_code_select, viewGroup, false);
        return new QrCodeSelectAdapter.QrCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QrCodeSelectAdapter.QrCodeViewHolder viewHolder, int position) {
        final PayQrCode qrCode = qrCodes.get(position);
        // A null or empty name stays an empty string, so the tag added below never joins with the
        // text "null".
        String qrcodeName = "";
        if(!TextUtils.isEmpty(qrCode.getQrcodeName())){
            qrcodeName = qrCode.getQrcodeName();
        }

        // Types "1" and "3" get the same red tag and "2" a blue one, written as HTML font markup
        // that Html.fromHtml renders; any other type shows the bare name.
        if ("1".equals(qrCode.getQrcodeType())) {
            qrcodeName = "<font color=\"#FF3B30\">[基础码] </font>" + qrcodeName;;
        } else if ("2".equals(qrCode.getQrcodeType())) {
            qrcodeName = "<font color=\"#459DFF\">[小程序码] </font>"+qrcodeName;
        } else if ("3".equals(qrCode.getQrcodeType())) {
            qrcodeName = "<font color=\"#FF3B30\">[基础码] </font>" + qrcodeName;;
        }
        viewHolder.nameView.setText(Html.fromHtml(qrcodeName));
        // A missing ID or cashier falls back to a placeholder label instead of leaving the field
        // blank.
        viewHolder.idView.setText(TextUtils.isEmpty(qrCode.getQrcodeId()) ? "码ID:--" : "码ID:"+qrCode.getQrcodeId());
        viewHolder.cashierView.setText(TextUtils.isEmpty(qrCode.getCashierName()) ? "收银员:未绑定" : "收银员:"+qrCode.getCashierName());

        // The old listener is cleared first because a reused holder still carries the listener of
        // the item it showed before; otherwise setChecked would flip that earlier item's selection
        // and report it to the activity.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(qrCode.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                qrCode.setSelected(isChecked);
                activity.setSelectSize(qrCodes);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegating to the checkbox makes a row tap toggle it and run the same listener.
                viewHolder.checkBox.performClick();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only recycled for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return qrCodes == null ? 0 : qrCodes.size();
    }

    public class QrCodeViewHolder extends RecyclerView.ViewHolder {
        CheckBox  checkBox;
        TextView  nameView;
        TextView  idView;
        TextView  cashierView;

        public QrCodeViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox)itemView.findViewById(R.id.select_code_check);
            nameView = (TextView)itemView.findViewById(R.id.select_code_name);
            idView = (TextView)itemView.findViewById(R.id.select_code_id);
            cashierView = (TextView)itemView.findViewById(R.id.select_code_cashier);
        }
    }
}
