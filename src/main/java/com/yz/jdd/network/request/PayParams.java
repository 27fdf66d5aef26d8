/*
 * Collects the inputs of a payment as plain strings: a caller creates one with the no-argument
 * constructor, then fills in whichever values apply through the setters. Each setter overwrites
 * its field as given, with no parsing, trimming or check, so a value such as "12.50" stays exactly
 * as passed in. Of the twenty-five fields, only the remark and the shop id can be read back
 * through the class itself.
 */
package com.yz.jdd.network.request;

public class PayParams {
  private String authCode;
  private String shopId;
  private String payType;
  private String orderType;
  private String orderId;
  private String templateId;
  private String moling;
  private String areaName;
  private String tableName;
  private String subPayType;
  /**
   * Money values are held as text, so nothing here rejects an empty, negative or malformed amount;
   * a caller that needs arithmetic must parse them itself.
   */
  private String totalAmount;
  private String rechargeAmount;
  private String memberMobile;
  private String memberCardId;
  private String remark;
  private String clientOrderId;
  private String receiptAmount;
  private String hbfqNum;
  private String tableNum;

  private String voucherId;
  private String undiscountableAmount;
  private String activityId;

  private String donateAmount;
  private String activityQrCode;
  private String payPassword;

  /**
   * Leaves every field null; any value never set stays null.
   */
  public PayParams() {
  }

  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public void setActivityQrCode(String activityQrCode) {
    this.activityQrCode = activityQrCode;
  }

  public void setAreaName(String areaName) {
    this.areaName = areaName;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public void setClientOrderId(String clientOrderId) {
    this.clientOrderId = clientOrderId;
  }

  public void setDonateAmount(String donateAmount) {
    this.donateAmount = donateAmount;
  }

  public void setHbfqNum(String hbfqNum) {
    this.hbfqNum = hbfqNum;
  }

  public void setMemberCardId(String memberCardId) {
    this.memberCardId = memberCardId;
  }

  public void setMemberMobile(String memberMobile) {
    this.memberMobile = memberMobile;
  }

  public void setMoling(String moling) {
    this.moling = moling;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setPayPassword(String payPassword) {
    this.payPassword = payPassword;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public void setReceiptAmount(String receiptAmount) {
    this.receiptAmount = receiptAmount;
  }

  public void setRechargeAmount(String rechargeAmount) {
    this.rechargeAmount = rechargeAmount;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setShopId(String shopId) {
    this.shopId = shopId;
  }

  public void setSubPayType(String subPayType) {
    this.subPayType = subPayType;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setTableNum(String tableNum) {
    this.tableNum = tableNum;
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  public void setTotalAmount(String totalAmount) {
    this.totalAmount = totalAmount;
  }

  public void setUndiscountableAmount(String undiscountableAmount) {
    this.undiscountableAmount = undiscountableAmount;
  }

  public void setVoucherId(String voucherId) {
    this.voucherId = voucherId;
  }

  /**
   * This getter and getShopId are the only ways to read stored values; the other fields have
   * setters but no accessors.
   */
  public String getRemark() {
    return remark;
  }

  public String getShopId() {
    return shopId;
  }

}
