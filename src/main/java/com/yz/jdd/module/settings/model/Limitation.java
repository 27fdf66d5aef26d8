package com.yz.jdd.module.settings.model;

import java.io.Serializable;

/**
 * One code (QR code id or device serial) in a limitation list; passed in a Bundle, so Serializable.
 */
public class Limitation implements Serializable {
    /**
     * There is no setter, so only deserialization fills this.
     */
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}
