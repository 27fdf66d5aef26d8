/*
 * Read-only set of summary figures, all strings. With private fields and no setters or constructor
 * arguments, the values stay null unless filled by reflection.
 */
package com.yz.jdd.module.main.entity;

public class HomePageBean {

    private String income;
    private String newAddMemberAmount;
    private String orderAmt;
    private String orderCnt;
    private String payAmt;
    private String refundMoney;

    public String getIncome() {
        return income;
    }

    public String getNewAddMemberAmount() {
        return newAddMemberAmount;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getOrderCnt() {
        return orderCnt;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public String getRefundMoney() {
        return refundMoney;
    }
}
