/*
 * Exposes a boolean flag and two strings (a mobile value and a router value) through getters only;
 * the flag defaults to false when never set.
 */
package com.yz.jdd.network.response;

public class Response_BdInfo {

    boolean bdFlag;
    String bdMobile, router;

    public String getBdMobile() {
        return bdMobile;
    }

    public String getRouter() {
        return router;
    }

    public boolean isBdFlag() {
        return bdFlag;
    }
}
