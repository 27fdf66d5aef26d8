/*
 * Base of the server-talking models: it keeps the Context given by a subclass and turns a screen's
 * Request_Pay into the PayParams body of a pay request. A subclass calls buildRequest for a
 * payment and sends the object it returns. Each call builds a new PayParams, so changing the
 * result leaves the Request_Pay as it was.
 */
package mvp;

import android.content.Context;

import com.yz.jdd.network.request.PayParams;
import com.yz.jdd.network.request.Request_Pay;

/**
 * Base of the models: turns the screen's Request_Pay into the PayParams body the pay requests send.
 */
public class BaseModelImpl implements BaseModel {
    /**
     * Set once by the constructor for subclasses to use; this class never reads it.
     */
    protected Context context;

    public BaseModelImpl(Context context) {
        this.context = context;
    }

    /**
     * Copies every field of the payment that PayParams carries; unset fields stay null.
     */
    protected PayParams buildRequest(Request_Pay pay) {
        PayParams params = new PayParams();
        params.setAuthCode(pay.getAuthCode());
        params.setShopId(pay.getShopId());
        params.setPayType(pay.getPayType());
        params.setSubPayType(pay.getSubPayType());
        params.setOrderType(pay.getOrderType());
        params.setOrderId(pay.getOrderId());
        params.setClientOrderId(pay.getClientOrderId());
        params.setTemplateId(pay.getTemplateId());
        // Each value is passed over as it is, with no rounding or checks, so Moling and the amount
        // fields reach the server exactly as the screen set them.
        params.setMoling(pay.getMoling());
        params.setAreaName(pay.getAreaName());
        params.setTableName(pay.getTableName());
        params.setTableNum(pay.getTableNum());
        params.setTotalAmount(pay.getTotalAmount());
        params.setRechargeAmount(pay.getRechargeAmount());
        params.setDonateAmount(pay.getDonateAmount());
        params.setReceiptAmount(pay.getReceiptAmount());
        params.setUndiscountableAmount(pay.getUndiscountableAmount());
        params.setMemberMobile(pay.getMemberMobile());
        params.setMemberCardId(pay.getMemberCardId());
        params.setRemark(pay.getRemark());
        params.setHbfqNum(pay.getHbfqNum());
        params.setVoucherId(pay.getVoucherId());
        params.setActivityId(pay.getActivityId());
        params.setActivityQrCode(pay.getActivityQrCode());
        params.setPayPassword(pay.getPayPassword());
        return params;
    }
}
