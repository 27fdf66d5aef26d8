/*
 * Carries a list of PayQrCode entries along with their overall count, which is held as a string.
 * Both getters return their fields unchanged, including null.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.settings.model.PayQrCode;

import java.util.List;

public class Response_PayQrCode {
    private String dataAllCount;
    private List<PayQrCode> dataList;

    public String getDataAllCount() {
        return dataAllCount;
    }

    public List<PayQrCode> getDataList() {
        return dataList;
    }
}
