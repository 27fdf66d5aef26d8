/*
 * Holds one instalment option as two strings, a fee rate and an instalment count, with no parsing;
 * HuabeiService keeps a list of them.
 */
package com.yz.jdd.module.main.entity;

import java.io.Serializable;

public class HUABEIAMORTIZEBean implements Serializable{

    private String feeRate;
    private String hbfqNum;

    public String getFeeRate() {
        return feeRate;
    }

    public String getHbfqNum() {
        return hbfqNum;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public void setHbfqNum(String hbfqNum) {
        this.hbfqNum = hbfqNum;
    }
}
