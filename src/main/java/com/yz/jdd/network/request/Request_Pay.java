/*
 * Holds the state of one payment as a bean: the values a cashier enters (auth code, shop, pay
 * type, amounts, table, member details), result values such as resultCode and payTime from the
 * sample comment, and refund details. Nearly every field is text with a plain getter and setter,
 * so amounts such as "16" or "20" are never parsed or checked here. The exceptions are two
 * booleans and a long. A field not yet set reads as null, false or 0.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;

/**
 * Implements Serializable with only String, boolean and long fields, and each of these serializes
 * by default.
 */
public class Request_Pay implements Serializable {


  /**
   * Both clientOrderId and orderId exist; nothing here ties them together, so each must be set on
   * its own.
   */
  private String clientOrderId;
  private String authCode;
  private String shopId;
  /**
   * payType, subPayType and currentPayType are three independent strings; setting one leaves the
   * others as they were.
   */
  private String payType;
  private String subPayType;

  /**
   * The amount fields are plain text: no relation among them, or with discountAmount and moling,
   * is enforced here, so callers keep the figures consistent themselves.
   */
  private String totalAmount;
  private String rechargeAmount;
  private String donateAmount;
  private String receiptAmount;//实收

  private String activityId;
  private String activityQrCode;
  private String moling;//抹零
  private String areaName;
  private String tableName;
  /**
   * tableName and tableNum are both kept as text; neither is derived from the other here.
   */
  private String tableNum;

  private String memberMobile;
  /**
   * The member details (mobile, card id, card amount, card password and checked flag) are
   * independent fields with no validation.
   */
  private String memberCardId;
  private String remark;


  private String code;
  /**
   * A primitive boolean, so it reads false until set and can never be null, unlike the string
   * fields.
   */
  private boolean invoiceStatus;
  private String orderId;
  private String discountAmount;//优惠金额
  private String hbfqNum;//花呗分期
  private String orderAmount;
  private String refundStatus;

  private String traceNo;
  private String gooodsAmount;
  private String yingShou;
  private String shiShou;

  private String memberCardAmount;
  private String posSn;
  private String from;
  //支付宝订单号
  private String thirdNo;
  /**
   * memberHasPwd : false orderSource : 6 orderAmount : 20 orderId : 8020160908107102 receiptAmount :
   * 16 voucherId : 99881 undiscountableAmount : 0 code : 200 takeFoodType : 0 payBefOrAftEat : 1
   * resultCode : 200 payResultMessage : 支付成功 payTime : 2016-09-08 16:37:47
   */

  private String memberHasPwd;//会员是否有密码
  /**
   * Stored as the text "0" or "1"; nothing here stops other values.
   */
  private String payBefOrAftEat;//0-先加工,后买单,1-先买单,后加工
  /**
   * resultCode and code are separate fields; the sample shows both as 200, and neither is set from
   * the other.
   */
  private String resultCode;
  private String payResultMessage;//支付结果
  /**
   * Times are kept as formatted text, as in the sample, and are never parsed into dates;
   * lastUpdateTime is the only numeric time-named field.
   */
  private String payTime;

  private String operatorName;
  private String refundReason;
  /**
   * Like payPassword and membercardPwd, held as a plain string and returned unchanged by its
   * getter.
   */
  private String refundPwd;
  private String refundFailReason;
  private String refundId;
  /**
   * Refund money is text like the other amounts, so it is never compared with orderAmount or
   * receiptAmount here.
   */
  private String refundMoney;
  private String takeFoodType;
  private String cancelResultTitle;

  private String orderType;
  private String templateId;
  /**
   * voucherId and voucherName are stored separately; setting the id does not look up or change the
   * name.
   */
  private String voucherId;
  private String voucherName;
  private String undiscountableAmount;
  private String membercardPwd;
  private String currentPayType;
  private String payPassword;
  /**
   * Text such as "6" in the sample; no range of allowed sources is checked.
   */
  private String orderSource;
  private String deductionAmount;
  private String orderTime;
  /**
   * Stays false until setMemberChecked is called.
   */
  private boolean memberChecked;
  private String dealType;//交易类型
  /**
   * A primitive long, 0 until set, and the only field that is neither a string nor a boolean.
   */
  private long lastUpdateTime;


  /**
   * Each getter returns the stored reference as it is; a field never set yields null, or false and
   * 0 for the primitives.
   */
  public String getActivityId() {
    return activityId;
  }

  public String getActivityQrCode() {
    return activityQrCode;
  }

  public String getAreaName() {
    return areaName;
  }

  public String getAuthCode() {
    return authCode;
  }

  public String getCancelResultTitle() {
    return cancelResultTitle;
  }

  public String getClientOrderId() {
    return clientOrderId;
  }

  public String getCode() {
    return code;
  }

  public String getCurrentPayType() {
    return currentPayType;
  }

  public String getDeductionAmount() {
    return deductionAmount;
  }

  public String getDiscountAmount() {
    return discountAmount;
  }

  public String getDonateAmount() {
    return donateAmount;
  }


  public String getFrom() {
    return from;
  }

  public String getGooodsAmount() {
    return gooodsAmount;
  }


  public String getHbfqNum() {
    return hbfqNum;
  }


  public boolean isInvoiceStatus() {
    return invoiceStatus;
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public String getMemberCardAmount() {
    return memberCardAmount;
  }

  public String getMemberCardId() {
    return memberCardId;
  }

  public boolean isMemberChecked() {
    return memberChecked;
  }

  public String getMemberHasPwd() {
    return memberHasPwd;
  }

  public String getMemberMobile() {
    return memberMobile;
  }

  public String getMembercardPwd() {
    return membercardPwd;
  }

  public String getMoling() {
    return moling;
  }

  public String getOperatorName() {
    return operatorName;
  }

  public String getOrderAmount() {
    return orderAmount;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getOrderSource() {
    return orderSource;
  }

  public String getOrderTime() {
    return orderTime;
  }

  public String getOrderType() {
    return orderType;
  }

  public String getPayBefOrAftEat() {
    return payBefOrAftEat;
  }

  public String getPayPassword() {
    return payPassword;
  }

  public String getPayResultMessage() {
    return payResultMessage;
  }

  public String getPayTime() {
    return payTime;
  }

  public String getPayType() {
    return payType;
  }

  public String getPosSn() {
    return posSn;
  }

  public String getReceiptAmount() {
    return receiptAmount;
  }

  /**
   * Reads receiveAmountFromPayGate, which is declared at the end of the class; Java allows a
   * method to use a field before its declaration.
   */
  public String getReceiveAmountFromPayGate() {
    return receiveAmountFromPayGate;
  }

  public String getRechargeAmount() {
    return rechargeAmount;
  }

  public String getRefundFailReason() {
    return refundFailReason;
  }

  public String getRefundId() {
    return refundId;
  }

  public String getRefundMoney() {
    return refundMoney;
  }

  public String getRefundPwd() {
    return refundPwd;
  }

  public String getRefundReason() {
    return refundReason;
  }

  public String getRefundStatus() {
    return refundStatus;
  }

  public String getRemark() {
    return remark;
  }

  public String getResultCode() {
    return resultCode;
  }

  public String getShiShou() {
    return shiShou;
  }

  public String getShopId() {
    return shopId;
  }

  public String getSubPayType() {
    return subPayType;
  }

  public String getTableName() {
    return tableName;
  }

  public String getTableNum() {
    return tableNum;
  }

  public String getTakeFoodType() {
    return takeFoodType;
  }

  public String getTemplateId() {
    return templateId;
  }

  public String getThirdNo() {
    return thirdNo;
  }

  public String getTotalAmount() {
    return totalAmount;
  }

  public String getTraceNo() {
    return traceNo;
  }

  public String getUndiscountableAmount() {
    return undiscountableAmount;
  }

  public String getVoucherId() {
    return voucherId;
  }

  public String getVoucherName() {
    return voucherName;
  }

  public String getYingShou() {
    return yingShou;
  }

  /**
   * Each setter overwrites its own field with the given value, null included, and never touches
   * any other field.
   */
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

  public void setCancelResultTitle(String cancelResultTitle) {
    this.cancelResultTitle = cancelResultTitle;
  }

  public void setClientOrderId(String clientOrderId) {
    this.clientOrderId = clientOrderId;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setCurrentPayType(String currentPayType) {
    this.currentPayType = currentPayType;
  }

  public void setDeductionAmount(String deductionAmount) {
    this.deductionAmount = deductionAmount;
  }

  public void setDiscountAmount(String discountAmount) {
    this.discountAmount = discountAmount;
  }

  public void setDonateAmount(String donateAmount) {
    this.donateAmount = donateAmount;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void setGooodsAmount(String gooodsAmount) {
    this.gooodsAmount = gooodsAmount;
  }

  public void setHbfqNum(String hbfqNum) {
    this.hbfqNum = hbfqNum;
  }

  /**
   * Takes a primitive boolean, so callers cannot clear the flag to null.
   */
  public void setInvoiceStatus(boolean invoiceStatus) {
    this.invoiceStatus = invoiceStatus;
  }

  /**
   * Accepts any long, including 0 or negative values, unchanged.
   */
  public void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public void setMemberCardAmount(String memberCardAmount) {
    this.memberCardAmount = memberCardAmount;
  }

  public void setMemberCardId(String memberCardId) {
    this.memberCardId = memberCardId;
  }

  public void setMemberChecked(boolean memberChecked) {
    this.memberChecked = memberChecked;
  }

  public void setMemberHasPwd(String memberHasPwd) {
    this.memberHasPwd = memberHasPwd;
  }

  public void setMemberMobile(String memberMobile) {
    this.memberMobile = memberMobile;
  }

  public void setMembercardPwd(String membercardPwd) {
    this.membercardPwd = membercardPwd;
  }

  public void setMoling(String moling) {
    this.moling = moling;
  }

  public void setOperatorName(String operatorName) {
    this.operatorName = operatorName;
  }

  public void setOrderAmount(String orderAmount) {
    this.orderAmount = orderAmount;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setOrderSource(String orderSource) {
    this.orderSource = orderSource;
  }

  public void setOrderTime(String orderTime) {
    this.orderTime = orderTime;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setPayBefOrAftEat(String payBefOrAftEat) {
    this.payBefOrAftEat = payBefOrAftEat;
  }

  public void setPayPassword(String payPassword) {
    this.payPassword = payPassword;
  }

  public void setPayResultMessage(String payResultMessage) {
    this.payResultMessage = payResultMessage;
  }

  public void setPayTime(String payTime) {
    this.payTime = payTime;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public void setPosSn(String posSn) {
    this.posSn = posSn;
  }

  public void setReceiptAmount(String receiptAmount) {
    this.receiptAmount = receiptAmount;
  }

  public void setReceiveAmountFromPayGate(String receiveAmountFromPayGate) {
    this.receiveAmountFromPayGate = receiveAmountFromPayGate;
  }

  public void setRechargeAmount(String rechargeAmount) {
    this.rechargeAmount = rechargeAmount;
  }

  public void setRefundFailReason(String refundFailReason) {
    this.refundFailReason = refundFailReason;
  }

  public void setRefundId(String refundId) {
    this.refundId = refundId;
  }

  public void setRefundMoney(String refundMoney) {
    this.refundMoney = refundMoney;
  }

  public void setRefundPwd(String refundPwd) {
    this.refundPwd = refundPwd;
  }

  public void setRefundReason(String refundReason) {
    this.refundReason = refundReason;
  }

  public void setRefundStatus(String refundStatus) {
    this.refundStatus = refundStatus;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public void setShiShou(String shiShou) {
    this.shiShou = shiShou;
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

  public void setTakeFoodType(String takeFoodType) {
    this.takeFoodType = takeFoodType;
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  public void setThirdNo(String thirdNo) {
    this.thirdNo = thirdNo;
  }

  public void setTotalAmount(String totalAmount) {
    this.totalAmount = totalAmount;
  }

  public void setTraceNo(String traceNo) {
    this.traceNo = traceNo;
  }

  public void setUndiscountableAmount(String undiscountableAmount) {
    this.undiscountableAmount = undiscountableAmount;
  }

  public void setVoucherId(String voucherId) {
    this.voucherId = voucherId;
  }

  public void setVoucherName(String voucherName) {
    this.voucherName = voucherName;
  }

  public void setYingShou(String yingShou) {
    this.yingShou = yingShou;
  }

  /**
   * Declared after the accessors that use it. It is separate from receiptAmount and shiShou, and
   * neither of those changes when this one is set.
   */
  private String receiveAmountFromPayGate;  // 实收金额

}
