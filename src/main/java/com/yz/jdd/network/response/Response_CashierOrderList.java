/*
 * Holds a paged list in which each entry sums up one date: receipt and refund counts and amounts
 * as strings, an isMore flag, an untyped dataList and a list of trade records shared with
 * Response_CashierLiuShuiList. Entries are built through a five-string constructor and then
 * completed with setters.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_CashierOrderList {


    /**
     * The ints default to 0 and pageData to null when no values are supplied.
     */
    private int nextPage;
    private int totalCount;
    private List<PageDataBean> pageData;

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
     * The only constructor takes five strings, so no no-argument instance can be built in plain
     * code. It leaves isMore false and dataList and orderList null until their setters run.
     */
    public static class PageDataBean {

        private boolean isMore;
        private String date;
        private String receiptCnt;//笔数
        private String refundAmt;
        private String refundCnt;
        private String receiptAmt;
        /**
         * dataList is typed Object, so a reader must check and cast its runtime type before use.
         */
        private Object dataList;
        private List<Response_CashierLiuShuiList.PageDataBean> orderList;

        /**
         * The parameter order (receiptCnt, receiptAmt, refundCnt, refundAmt, date) differs from
         * the field order. Because all five are strings, swapping two arguments still compiles,
         * and the values end up in the wrong fields.
         */
        public PageDataBean(String receiptCnt, String receiptAmt, String refundCnt, String refundAmt, String date) {
            this.receiptCnt = receiptCnt;
            this.receiptAmt = receiptAmt;
            this.refundCnt = refundCnt;
            this.refundAmt = refundAmt;
            this.date = date;
        }

        public Object getDataList() {
            return dataList;
        }

        public String getDate() {
            return date;
        }

        public List<Response_CashierLiuShuiList.PageDataBean> getOrderList() {
            return orderList;
        }

        public String getReceiptAmt() {
            return receiptAmt;
        }

        public String getReceiptCnt() {
            return receiptCnt;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCnt() {
            return refundCnt;
        }

        /**
         * The getter isMore and the setter setMore both work on the field isMore.
         */
        public boolean isMore() {
            return isMore;
        }

        public void setDataList(Object dataList) {
            this.dataList = dataList;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMore(boolean more) {
            isMore = more;
        }

        public void setOrderList(List<Response_CashierLiuShuiList.PageDataBean> orderList) {
            this.orderList = orderList;
        }

        public void setReceiptAmt(String receiptAmt) {
            this.receiptAmt = receiptAmt;
        }

        public void setReceiptCnt(String receiptCnt) {
            this.receiptCnt = receiptCnt;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCnt(String refundCnt) {
            this.refundCnt = refundCnt;
        }
    }
}
