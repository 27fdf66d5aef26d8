/*
 * Carries the fields of a self-registration request through setters only; any field not set stays
 * null.
 */
package com.yz.jdd.network.request;

/**
 * Self-registration request body.
 */
public class Request_UserRegister {
    /**
     * Package-private, so classes in this package can read them without getters.
     */
    String account;
    String password;
    String verifyCode;
    String invitationCode;
    /**
     * The coordinates are held as strings, so callers format them before setting.
     */
    String lon;
    String lat;
    String guid;
    String networkType;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
