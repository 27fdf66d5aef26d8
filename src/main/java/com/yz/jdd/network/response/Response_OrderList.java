/*
 * Wraps an order list reply in an envelope of msg, code, success and resultObject. resultObject
 * nests three levels: a page holder, per-date groups with a count and a pay amount, and single
 * orders inside each group. Every level has plain getters and setters, except that the group's
 * orders field is reached through getOrderList/setOrderList, and each order also offers
 * getReceiveMoney/setReceiveMoney as aliases for payAmount.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_OrderList {

    /**
     * msg : 请求成功
     * code : 200
     * resultObject : {"totalCount":1,"pageData":[{"date":"2016-12","count":2,"payAmt":"1.02","dataList":{"incomeAmount":"1.02","incomeCnt":2}}],"nextPage":0}
     * success : true
     */

    private String msg;
    /**
     * code is a string although the sample value 200 is numeric, so success checks against it
     * compare text.
     */
    private String code;
    private ResultObjectBean resultObject;
    /**
     * success is a primitive boolean, so it reads false unless it is set.
     */
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public ResultObjectBean getResultObject() {
        return resultObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResultObject(ResultObjectBean resultObject) {
        this.resultObject = resultObject;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * totalCount and nextPage are stored as ints, but their getters return double.
     */
    public static class ResultObjectBean {
        /**
         * totalCount : 1.0
         * pageData : [{"date":"2016-12","count":2,"payAmt":"1.02","dataList":{"incomeAmount":"1.02","incomeCnt":2}}]
         * nextPage : 0
         */

        private int totalCount;
        private int nextPage;
        private List<PageDataBean> pageData;

        /**
         * The int is widened on return, so a stored 3 comes back as 3.0. Cast the result to int
         * before using it as a page index or in an integer comparison.
         */
        public double getNextPage() {
            return nextPage;
        }

        public List<PageDataBean> getPageData() {
            return pageData;
        }

        /**
         * Widened the same way, so a total count of 1 reads as 1.0, matching the sample.
         */
        public double getTotalCount() {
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
         * Each group holds an int count, a date string, a payAmt string and a list of orders. In
         * the sample, date is a year-month value.
         */
        public static class PageDataBean {


            /**
             * count : 2
             * date : 2016-12
             * orders : [{"shopName":"测试门店","orderType":"10","shopId":4,"orderId":"20161215171337871","tradeDate":"2016-12-15","payAmount":"0.01"},{"shopName":"测试门店","orderType":"10","shopId":4,"orderId":"20161215171335410","tradeDate":"2016-12-15","payAmount":"1.01"}]
             * payAmt :
             */

            private int count;
            private String date;
            /**
             * payAmt may be empty, as in the sample, so it needs to be checked before parsing.
             */
            private String payAmt;
            /**
             * The field is named orders, which matches the sample's key, but its accessors are
             * getOrderList and setOrderList.
             */
            private List<OrderListBean> orders;

            public int getCount() {
                return count;
            }

            public String getDate() {
                return date;
            }

            /**
             * Returns the orders list itself, so changes made by the caller alter this group.
             */
            public List<OrderListBean> getOrderList() {
                return orders;
            }

            public String getPayAmt() {
                return payAmt;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setOrderList(List<OrderListBean> orders) {
                this.orders = orders;
            }

            public void setPayAmt(String payAmt) {
                this.payAmt = payAmt;
            }

            /**
             * One order. Names, ids, dates and amounts are strings; orderStatus, payStatus and
             * payType are ints.
             */
            public static class OrderListBean {
                /**
                 * shopName : 测试门店
                 * orderType : 10
                 * shopId : 4
                 * orderId : 20161215171337871
                 * tradeDate : 2016-12-15
                 * payAmount : 0.01
                 */

                private String shopName;
                /**
                 * The int fields orderStatus, payStatus and payType read 0 when never set.
                 */
                private int orderStatus;
                private String orderType;
                /**
                 * shopId is a string while the sample value 4 is numeric, so lookups by shop
                 * compare text.
                 */
                private String shopId;
                private String orderId;
                private String tradeDate;
                /**
                 * payAmount is the single stored amount. Both setPayAmount and setReceiveMoney
                 * write to it.
                 */
                private String payAmount;
                private int payStatus;
                private int payType;

                public String getShopName() {
                    return shopName;
                }

                public int getOrderStatus() {
                    return orderStatus;
                }

                public String getOrderType() {
                    return orderType;
                }

                public String getShopId() {
                    return shopId;
                }

                public String getOrderId() {
                    return orderId;
                }

                public String getTradeDate() {
                    return tradeDate;
                }

                public String getPayAmount() {
                    return payAmount;
                }

                public int getPayStatus() {
                    return payStatus;
                }

                public int getPayType() {
                    return payType;
                }

                public void setShopName(String shopName) {
                    this.shopName = shopName;
                }

                public void setOrderStatus(int orderStatus) {
                    this.orderStatus = orderStatus;
                }

                public void setOrderType(String orderType) {
                    this.orderType = orderType;
                }

                public void setShopId(String shopId) {
                    this.shopId = shopId;
                }

                public void setOrderId(String orderId) {
                    this.orderId = orderId;
                }

                public void setTradeDate(String tradeDate) {
                    this.tradeDate = tradeDate;
                }

                public void setPayAmount(String payAmount) {
                    this.payAmount = payAmount;
                }

                public void setPayStatus(int payStatus) {
                    this.payStatus = payStatus;
                }

                public void setPayType(int payType) {
                    this.payType = payType;
                }

                // The received money is the same value as payAmount
                public String getReceiveMoney() {
                    return payAmount;
                }

                /**
                 * Writes payAmount, so it overwrites whatever setPayAmount stored, and the reverse
                 * holds too; the last call wins.
                 */
                public void setReceiveMoney(String payAmount) {
                    this.payAmount = payAmount;
                }
            }
        }
    }
}
