/*
 * Holds one page of trade records, with a next-page number, a total count and the records of that
 * page. Each record is a PageDataBean of string fields with getters and setters. The same record
 * type is also used inside Response_CashierOrderList and Response_FilterCashierTotal, so all three
 * share one record shape.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_CashierLiuShuiList {


    /**
     * nextPage and totalCount are primitive ints, so a value that is never set reads as 0 rather
     * than null, while pageData stays null.
     */
    private int nextPage;
    private List<PageDataBean> pageData;

    private int totalCount;

    public int getNextPage() {
        return nextPage;
    }

    public List<PageDataBean> getPageData() {
        return pageData;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setPageData(List<PageDataBean> pageData) {
        this.pageData = pageData;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Also used as the element type of Response_CashierOrderList.PageDataBean.orderList and
     * Response_FilterCashierTotal.DataListBean.pageData, so a change to a field here changes all
     * three.
     */
    public static class PageDataBean {
        /**
         * encourageDeductionAmount : 0
         * encourageRefundAmount : 0
         * orderId : 201902121126515055094572110
         * orderStatus : 1
         * orderType : PAY
         * payAmount : 1
         * payType : 3
         * refundAmount : 0.00
         * shopId : 3601
         * shopName : 测试门店
         * tradeDate : 2019-02-12 11:26:51
         * tradeType : 1
         */

        private String encourageDeductionAmount;
        /**
         * Every amount is kept as text, and the sample mixes "1" with "0.00", so formatting
         * differs from value to value. Parse an amount before doing arithmetic or comparing values
         * numerically.
         */
        private String encourageRefundAmount;
        /**
         * orderId has to stay a string. The sample id has 27 digits, and a long holds at most 19
         * (9223372036854775807), so a numeric type would overflow.
         */
        private String orderId;
        private String orderStatus;
        private String orderType;
        private String payAmount;
        private String payType;
        private String refundAmount;
        /**
         * shopId is a string even though the sample value 3601 is numeric, so comparisons between
         * ids are text comparisons.
         */
        private String shopId;
        private String shopName;
        /**
         * tradeDate is unparsed text. The sample carries a date and a time to the second, so
         * sorting or comparing needs either parsing or that fixed layout.
         */
        private String tradeDate;
        private String tradeType;

        public String getEncourageDeductionAmount() {
            return encourageDeductionAmount;
        }

        public String getEncourageRefundAmount() {
            return encourageRefundAmount;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public String getPayType() {
            return payType;
        }

        public String getRefundAmount() {
            return refundAmount;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getTradeDate() {
            return tradeDate;
        }

        public String getTradeType() {
            return tradeType;
        }

        public void setEncourageDeductionAmount(String encourageDeductionAmount) {
            this.encourageDeductionAmount = encourageDeductionAmount;
        }

        public void setEncourageRefundAmount(String encourageRefundAmount) {
            this.encourageRefundAmount = encourageRefundAmount;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setPayAmount(String payAmount) {
            this.payAmount = payAmount;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setRefundAmount(String refundAmount) {
            this.refundAmount = refundAmount;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        public void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }
    }
}
