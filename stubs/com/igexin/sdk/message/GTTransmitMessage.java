/*
 * Stand-in for the Getui pass-through message (com.igexin.sdk.message.GTTransmitMessage): the
 * bytes the merchant's server pushed to this device.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
