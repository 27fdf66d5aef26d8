/*
 * Stand-in for the Getui notification message (com.igexin.sdk.message.GTNotificationMessage): the
 * text of a notification shown by the push service.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {

    private final String content;

    public GTNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
