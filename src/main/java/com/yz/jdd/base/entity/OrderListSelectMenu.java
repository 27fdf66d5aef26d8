/*
 * Serializable menu entry for one order type: the type code, its description, a selection flag and
 * a list of SelectItem choices, each with a getter and setter.
 */
package com.yz.jdd.base.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListSelectMenu implements Serializable {
    String orderType;   //订单类型
    /**
     * The boolean getter and setter are isSelect and setSelect, not isIsSelect, and the flag
     * defaults to false.
     */
    boolean isSelect;   //是否选中
    String orderTypeDesc;
    /**
     * Null until setSelectItemList is called, so callers must check before iterating.
     */
    List<SelectItem> selectItemList;

    public OrderListSelectMenu() {

    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public List<SelectItem> getSelectItemList() {
        return selectItemList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSelectItemList(List<SelectItem> selectItemList) {
        this.selectItemList = selectItemList;
    }
}
