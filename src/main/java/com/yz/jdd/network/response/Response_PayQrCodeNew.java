/*
 * Groups a shop's id and name with its PayQrCode list in public fields.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.settings.model.PayQrCode;

import java.util.List;

public class Response_PayQrCodeNew {

    public List<PayQrCode> qrCodeList;
    public String shopId;
    public String shopName;
}
