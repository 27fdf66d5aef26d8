package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the Getui pass-through message (com.igexin.sdk.message.GTTransmitMessage): the
 * bytes the merchant's server pushed to this device.
 */
public class GTTransmitMessage implements Serializable {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
