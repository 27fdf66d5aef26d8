/*
 * Stand-in for the Getui command receipt (com.igexin.sdk.message.GTCmdMessage): the number of the
 * push-service command that completed.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + "}";
    }
}
