package com.yz.jdd.module.settings.model;

/**
 * A payment QR code of a shop; selected is local list state, not sent by the server.
 */
public class PayQrCode {
    private String qrcodeId;
    private String qrcodeName;
    private String qrcodeType;
    private String cashierName;
    private String payQrcodeUrl;
    /**
     * Starts false on every new object and changes only through setSelected, so a freshly read
     * list has nothing selected.
     */
    private boolean selected;

    public String getQrcodeId() {
        return qrcodeId;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getPayQrcodeUrl() {
        return payQrcodeUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
