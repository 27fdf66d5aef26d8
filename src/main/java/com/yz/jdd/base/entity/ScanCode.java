/*
 * Holds a scan result: qrCode, barCode and cardNumbe strings plus an int error. It has setters
 * only, so reads come from same-package code.
 */
package com.yz.jdd.base.entity;

public class ScanCode {
    String qrCode;
    String barCode;
    String cardNumbe;
    int error;

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setCardNumbe(String cardNumbe) {
        this.cardNumbe = cardNumbe;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
