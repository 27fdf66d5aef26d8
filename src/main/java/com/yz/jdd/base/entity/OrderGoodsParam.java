/*
 * Serializable bean describing one goods line of an order: ids, name, spec and spec property,
 * batch number and a full-discount marker. Quantity and price are kept as strings, so callers
 * parse them themselves. The only flag is the boolean hasGoodsVoucher, read through
 * isHasGoodsVoucher. Every field has a plain getter and setter with no checks, so nulls and any
 * text pass through unchanged. toString prints every field for logging.
 */
package com.yz.jdd.base.entity;

import java.io.Serializable;

public class OrderGoodsParam implements Serializable {
    private String orderGoodsId;
    private String goodsId;
    private String goodsName;
    /**
     * Stored as text, not a number, so a value such as "2" must be parsed before doing arithmetic
     * and may hold non-numeric text.
     */
    private String quantity;
    private String goodsPrice;
    private String specId;
    private String specName;
    private String specPropertyId;
    private String specPropertyName;
    /**
     * A primitive, so it defaults to false rather than null when never set.
     */
    private boolean hasGoodsVoucher;
    private String subOrderBatchNo;
    private String joinFullDiscount;

    /**
     * The only constructor takes no arguments, so every String field starts null and
     * hasGoodsVoucher starts false until a setter runs.
     */
    public OrderGoodsParam() {

    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getJoinFullDiscount() {
        return joinFullDiscount;
    }

    public String getOrderGoodsId() {
        return orderGoodsId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSpecId() {
        return specId;
    }

    public String getSpecName() {
        return specName;
    }

    public String getSpecPropertyId() {
        return specPropertyId;
    }

    public String getSpecPropertyName() {
        return specPropertyName;
    }

    public String getSubOrderBatchNo() {
        return subOrderBatchNo;
    }

    public boolean isHasGoodsVoucher() {
        return hasGoodsVoucher;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setHasGoodsVoucher(boolean hasGoodsVoucher) {
        this.hasGoodsVoucher = hasGoodsVoucher;
    }

    public void setJoinFullDiscount(String joinFullDiscount) {
        this.joinFullDiscount = joinFullDiscount;
    }

    public void setOrderGoodsId(String orderGoodsId) {
        this.orderGoodsId = orderGoodsId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setSpecPropertyId(String specPropertyId) {
        this.specPropertyId = specPropertyId;
    }

    public void setSpecPropertyName(String specPropertyName) {
        this.specPropertyName = specPropertyName;
    }

    public void setSubOrderBatchNo(String subOrderBatchNo) {
        this.subOrderBatchNo = subOrderBatchNo;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and unset ones print as 'null'; the boolean
        // is unquoted. With only goodsId set to "g1", the output starts
        // OrderGoodsParam{orderGoodsId='null', goodsId='g1' and shows hasGoodsVoucher=false.
        return "OrderGoodsParam{" +
                "orderGoodsId='" + orderGoodsId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", quantity='" + quantity + '\'' +
                ", goodsPrice='" + goodsPrice + '\'' +
                ", specId='" + specId + '\'' +
                ", specName='" + specName + '\'' +
                ", specPropertyId='" + specPropertyId + '\'' +
                ", specPropertyName='" + specPropertyName + '\'' +
                ", hasGoodsVoucher=" + hasGoodsVoucher +
                ", subOrderBatchNo='" + subOrderBatchNo + '\'' +
                ", joinFullDiscount='" + joinFullDiscount + '\'' +
                '}';
    }
}
