package com.yz.jdd.network.request;

/**
 * User-centre request body (SMS code, code check, password reset, phone change).
 */
public class Requset_usercenter {
    /**
     * Which fields are used depends on the call; fields not set stay null.
     */
    String phoneNum;
    String password;
    String verifyCode;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
