/*
 * Carries the filter and paging criteria for an order query, all as strings, and is marked
 * Serializable. It is built either by the fifteen-argument constructor or by the no-argument
 * constructor followed by setters. No value is parsed or checked here, so dates, page numbers and
 * ids pass through exactly as given. bizType is reachable only through its setter.
 */
package com.yz.jdd.module.main.entity;

import java.io.Serializable;

public class FilterParams implements Serializable{

    /**
     * Fields are package-private, so other classes in this package can read or write them directly
     * and bypass the accessors.
     */
    String startTime;
    String endTime;
    /**
     * Page number and page size are strings as well; a non-numeric or negative value is stored
     * unchanged, and any conversion happens elsewhere.
     */
    String currentPage;
    String pageSize;
    String shopId;
    String shopName;
    String payType;
    String orderStatus;
    String orderSource;
    String tradeType;
    String orderType;
    String deviceId;
    String operatorId;
    String deviceName;
    String operatorName;
    /**
     * bizType is not a constructor parameter, so it stays null after either constructor unless
     * setBizType is called.
     */
    String bizType;

    /**
     * Parameter order differs from field order: payType through orderType come before shopId and
     * shopName, then device and operator ids and names. Because every parameter is a String,
     * swapping two arguments still compiles, so callers must follow this exact order.
     */
    public FilterParams(String startTime, String endTime, String currentPage, String pageSize, String payType, String orderStatus, String orderSource, String tradeType, String orderType, String shopId, String shopName, String deviceId, String operatorId, String deviceName, String operatorName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.payType = payType;
        this.orderStatus = orderStatus;
        this.orderSource = orderSource;
        this.tradeType = tradeType;
        this.orderType = orderType;
        this.shopId = shopId;
        this.shopName = shopName;
        this.deviceId = deviceId;
        this.operatorId = operatorId;
        this.deviceName = deviceName;
        this.operatorName = operatorName;
    }


    /**
     * Leaves every field null; callers set only the criteria they need.
     */
    public FilterParams() {
    }

    public String getBizType() {
        return bizType;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getPayType() {
        return payType;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public String toString() {
        // Lists every field except shopName and bizType, so those two never appear in this text. A
        // null field prints as the word null.
        return "FilterParams{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", currentPage='" + currentPage + '\'' +
                ", pageSize='" + pageSize + '\'' +
                ", shopId='" + shopId + '\'' +
                ", payType='" + payType + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderSource='" + orderSource + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", orderType='" + orderType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", operatorId='" + operatorId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", operatorName='" + operatorName + '\'' +
                '}';
    }
}
