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

    public static class PayTypeBean {
        private String id;
        private String name;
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

    public static class BizTypeBean {
        private String id;
        private String name;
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
     * type: "0" normal order state, "1" abnormal order state.
     */
    public static class OrderStateBean {
        private String id;
        private String name;
        private String type;
        private boolean isSelect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    public static class OrderSourceBean {
        private String id;
        private String name;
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
}
