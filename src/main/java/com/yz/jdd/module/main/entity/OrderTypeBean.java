/*
 * Pairs an order type's display name and id with a mutable selected flag.
 */
package com.yz.jdd.module.main.entity;

public class OrderTypeBean {
    private String typeName;
    private String typeId;
    private boolean isSelect;

    /**
     * All three values come from the constructor; there is no no-argument constructor.
     */
    public OrderTypeBean(String typeName, String typeId, boolean isSelect) {
        this.typeName = typeName;
        this.typeId = typeId;
        this.isSelect = isSelect;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Changes the flag in place, so every holder of this same bean sees the new selection.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
