/*
 * Holds a payment or order result as string fields and lets Android pass it between components as
 * a Parcelable. The Parcel constructor and writeToParcel move the same 24 fields in the same
 * order, and CREATOR calls that constructor to rebuild an object on the receiving side. A few
 * getters turn a null field into "0.00" or "" so callers get a usable value. The fields declared
 * after the getters are set only through setters and are left out of the parcel, so they come back
 * null after a round trip.
 */
package com.yz.jdd.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Response_Pay implements Parcelable {
    private String memberCardAmount;//	否	string	用户会员卡消费扣除的金额
    private String memberCardId;//	否	string	用户会员卡Id
    private String operatorId;//	是	string	用户id
    private String operatorName;//	否	string	操作员的名字
    private String orderId;//	是	string	订单号
    private String orderStatus;//	是	string	订单状态
    private String orderType;//	是	string	订单来源
    private String payStatus;//	是	string	支付状态
    private String payTime;
    private String payType;//	是	string	支付方式
    private String qrCode;//	是	string	付款二维码地址
    private String receiptAmount;//	否	string	实际收款金额
    private String subPayType;//	是	string	付款条码类型
    private String thirdOrderId;//	是	string	第三方单号
    private String thirdTradeNo;//	否	string	第三方订单号
    private String totalAmount;//	是	string	订单金额
    private String tradeNo;//	否	string	交易流水号
    private String discountAmount;//	否	string	优惠金额
    private String voucherId;//	否	string	券ID
    private String voucherName;//	否	string	券名称
    private String inputPayPwdNum;//	否	string	第几次输入错误密码
    private String activityQrCode;//	否	string	活动二维码
    private String goodsAmount;
    /**
     * Kept apart from goodsAmount: it has its own getter with no null default and its own slot,
     * the last one, in the parcel.
     */
    private String gooodsAmount;
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so adding, removing or reordering a field here without the same change there shifts
     * every later value into the wrong field.
     */
    protected Response_Pay(Parcel in) {
        memberCardAmount = in.readString();
        memberCardId = in.readString();
        operatorId = in.readString();
        operatorName = in.readString();
        orderId = in.readString();
        orderStatus = in.readString();
        orderType = in.readString();
        payStatus = in.readString();
        payTime = in.readString();
        payType = in.readString();
        qrCode = in.readString();
        receiptAmount = in.readString();
        subPayType = in.readString();
        thirdOrderId = in.readString();
        thirdTradeNo = in.readString();
        totalAmount = in.readString();
        tradeNo = in.readString();
        discountAmount = in.readString();
        voucherId = in.readString();
        voucherName = in.readString();
        inputPayPwdNum = in.readString();
        activityQrCode = in.readString();
        goodsAmount = in.readString();
        gooodsAmount = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel, and createFromParcel simply delegates to the protected constructor.
     */
    public static final Creator<Response_Pay> CREATOR = new Creator<Response_Pay>() {
        @Override
        public Response_Pay createFromParcel(Parcel in) {
            return new Response_Pay(in);
        }

        @Override
        public Response_Pay[] newArray(int size) {
            // The returned array has the requested length with every slot null.
            return new Response_Pay[size];
        }
    };

    public String getActivityQrCode() {
        return activityQrCode;
    }

    /**
     * deductionAmount is declared further down and has no null default, so this returns null until
     * setDeductionAmount is called.
     */
    public String getDeductionAmount() {
        return deductionAmount;
    }

    /**
     * Written only by setQrCodeExpired and not part of the parcel, so a copy made through CREATOR
     * has it null.
     */
    private String qrCodeExpired;

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getGoodsAmount() {
        // A null field becomes "0.00", so an unset amount reads as "0.00" and this never returns
        // null; an empty string is returned unchanged.
        return goodsAmount==null?"0.00":goodsAmount;
    }

    public String getGooodsAmount() {
        return gooodsAmount;
    }

    public String getInputPayPwdNum() {
        return inputPayPwdNum;
    }

    public String getMemberCardAmount() {
        // Same null rule as getGoodsAmount: null becomes "0.00" and any other value, "" included,
        // passes through.
        return memberCardAmount==null?"0.00":memberCardAmount;
    }

    public String getMemberCardId() {
        return memberCardId;
    }
    /**
     * Nothing in this class assigns memberMobile: it has no setter and no parcel slot.
     */
    public String getMemberMobile() {
        return memberMobile;
    }
    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Null is mapped to "" so callers can call equals or isEmpty on the result without a null
     * check; getOrderType does the same.
     */
    public String getOrderStatus() {
        return orderStatus==null?"":orderStatus;
    }

    public String getOrderType() {
        return orderType==null?"":orderType;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public String getOrderYingshou() {
        return orderYingshou;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayStatusDesc() {
        return payStatusDesc;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getQrCodeExpired() {
        return qrCodeExpired;
    }

    public String getReceiptAmount() {
        // Null becomes "0.00", the same rule as getGoodsAmount and getMemberCardAmount.
        return receiptAmount==null?"0.00":receiptAmount;
    }

    public String getReceiveAmountFromPayGate() {
        return receiveAmountFromPayGate;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getShiShou() {
        return shiShou;
    }

    public String getSubPayType() {
        return subPayType;
    }

    public String getThirdOrderId() {
        return thirdOrderId;
    }

    public String getThirdTradeNo() {
        return thirdTradeNo;
    }

    /**
     * Unlike the other amount getters, null becomes "" rather than "0.00", so code that parses
     * this as a number must handle the empty case, since Double.parseDouble("") throws
     * NumberFormatException.
     */
    public String getTotalAmount() {
        return totalAmount==null?"":totalAmount;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }
    /**
     * Of the setters below, only setGoodsAmount, setInputPayPwdNum, setPayType and setTotalAmount
     * write fields that go into the parcel; the values set through the other nine are lost when
     * the object passes through a Parcel.
     */
    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public void setInputPayPwdNum(String inputPayPwdNum) {
        this.inputPayPwdNum = inputPayPwdNum;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }

    public void setOrderYingshou(String orderYingshou) {
        this.orderYingshou = orderYingshou;
    }

    public void setPayStatusDesc(String payStatusDesc) {
        this.payStatusDesc = payStatusDesc;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setQrCodeExpired(String qrCodeExpired) {
        this.qrCodeExpired = qrCodeExpired;
    }

    public void setReceiveAmountFromPayGate(String receiveAmountFromPayGate) {
        this.receiveAmountFromPayGate = receiveAmountFromPayGate;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public void setShiShou(String shiShou) {
        this.shiShou = shiShou;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * These nine fields are ordinary instance fields even though they are declared after the
     * methods, and neither the Parcel constructor nor writeToParcel reads or writes any of them.
     */
    private String deductionAmount;//	否	string	平台代金券抵扣总金额
    private String memberMobile;//	否	string	会员手机
    private String orderTypeDesc;//	否	string	订单来源描述
    private String orderYingshou;//	否	string	应收金额
    private String payStatusDesc;//	否	string	支付状态描述
    private String receiveAmountFromPayGate;//	否	string	实收金额(从支付宝或微信回调来的金额)
    private String refundMoney;//	否	string	退款金额
    private String refundReason;//	否	string	退款原因
    private String shiShou;//	否	string	实收金额

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors; every value written is a String.
        return 0;
    }

    /**
     * Writes the 24 parceled fields in the same order the Parcel constructor reads them, null
     * values included. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberCardAmount);
        dest.writeString(memberCardId);
        dest.writeString(operatorId);
        dest.writeString(operatorName);
        dest.writeString(orderId);
        dest.writeString(orderStatus);
        dest.writeString(orderType);
        dest.writeString(payStatus);
        dest.writeString(payTime);
        dest.writeString(payType);
        dest.writeString(qrCode);
        dest.writeString(receiptAmount);
        dest.writeString(subPayType);
        dest.writeString(thirdOrderId);
        dest.writeString(thirdTradeNo);
        dest.writeString(totalAmount);
        dest.writeString(tradeNo);
        dest.writeString(discountAmount);
        dest.writeString(voucherId);
        dest.writeString(voucherName);
        dest.writeString(inputPayPwdNum);
        dest.writeString(activityQrCode);
        dest.writeString(goodsAmount);
        dest.writeString(gooodsAmount);
    }
}
