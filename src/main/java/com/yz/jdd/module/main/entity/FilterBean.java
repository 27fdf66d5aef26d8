/*
 * Holds four option lists whose elements share the Option fields; only OrderStateBean adds a field
 * of its own.
 */
package com.yz.jdd.module.main.entity;

import java.util.List;

/**
 * Order filter options (stored as JSON in the "order_condition" preference). The isSelect flags
 * are local screen state.
 */
public class FilterBean {
    private List<BizTypeBean> bizType;
    private List<PayTypeBean> payType;
    private List<OrderStateBean> orderState;
    private List<OrderSourceBean> orderSource;

    /**
     * Each getter returns the stored list itself, so changes made through it, such as setSelect on
     * an element, change this bean.
     */
    public List<BizTypeBean> getBizType() {
        return bizType;
    }

    public List<PayTypeBean> getPayType() {
        return payType;
    }

    public List<OrderStateBean> getOrderState() {
        return orderState;
    }

    public List<OrderSourceBean> getOrderSource() {
        return orderSource;
    }

    /** One option: the fields every option list shares. */
    public static class Option {
        private String id;
        private String name;
        /**
         * Starts false, and only setSelect changes it.
         */
        private boolean isSelect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * These kinds add nothing to Option; each gives its list a distinct element type.
     */
    public static class PayTypeBean extends Option {
    }

    public static class BizTypeBean extends Option {
    }

    public static class OrderStateBean extends Option {
        private String type;

        public String getType() {
            return type;
        }
    }

    public static class OrderSourceBean extends Option {
    }
}
