package com.yz.jdd.webview.entity;

/**
 * User data handed to H5 pages by the getUserInfo handler.
 */
public class UserInfo {
    /**
     * Has no getter; serialisation reads the field directly.
     */
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
