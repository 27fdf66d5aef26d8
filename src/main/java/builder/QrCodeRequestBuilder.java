package builder;

import android.content.Context;

import com.yz.jdd.network.request.PayParams;
import com.yz.jdd.network.request.Request_Pay;

import mvp.BaseModelImpl;

/**
 * Builds the body of a QR-code order (the customer scans the merchant's code).
 */
public class QrCodeRequestBuilder extends BaseModelImpl {

    public QrCodeRequestBuilder(Context context) {
        super(context);
    }

    /**
     * The payment as PayParams, without what belongs to a scan of the customer's code: the auth
     * code and the bar-code pay type, which the wallet that scans the QR code decides.
     */
    public PayParams build(Request_Pay pay) {
        PayParams params = buildRequest(pay);
        // Cleared after buildRequest, so whatever it filled in for a bar-code scan is not sent.
        params.setAuthCode(null);
        params.setPayType(null);
        params.setSubPayType(null);
        return params;
    }
}
