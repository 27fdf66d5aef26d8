/*
 * Pairs one page of trade records with a block of totals. DataListBean has the same layout as
 * Response_CashierLiuShuiList, with ints for paging and shared record objects for the page.
 * TotalGatherModelBean keeps income, refund and received amounts and counts as strings. Both
 * nested beans are reached through getDataList and getTotalGatherModel and are null until set.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_FilterCashierTotal {
    /**
     * dataList : {"nextPage":0,"pageData":[],"totalCount":0}
     * totalGatherModel : {"realReceiveAmount":null,"incomeCnt":0,"refundCnt":0,"refundAmount":0,"incomeAmount":"0.00"}
     */

    private DataListBean dataList;
    private TotalGatherModelBean totalGatherModel;

    public DataListBean getDataList() {
        return dataList;
    }

    public TotalGatherModelBean getTotalGatherModel() {
        return totalGatherModel;
    }

    public void setDataList(DataListBean dataList) {
        this.dataList = dataList;
    }

    public void setTotalGatherModel(TotalGatherModelBean totalGatherModel) {
        this.totalGatherModel = totalGatherModel;
    }

    /**
     * DataListBean has the same fields as Response_CashierLiuShuiList, but it is a separate type,
     * so an instance of one cannot be passed where the other is expected.
     */
    public static class DataListBean {
        /**
         * nextPage : 0
         * pageData : []
         * totalCount : 0
         */

        private int nextPage;
        /**
         * nextPage and totalCount default to 0 when absent. The sample shows 0 alongside an empty
         * pageData.
         */
        private int totalCount;
        private List<Response_CashierLiuShuiList.PageDataBean> pageData;

        public int getNextPage() {
            return nextPage;
        }

        public List<Response_CashierLiuShuiList.PageDataBean> getPageData() {
            return pageData;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setNextPage(int nextPage) {
            this.nextPage = nextPage;
        }

        public void setPageData(List<Response_CashierLiuShuiList.PageDataBean> pageData) {
            this.pageData = pageData;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }

    /**
     * Counts and amounts here are strings, unlike the int counts in DataListBean. The sample shows
     * realReceiveAmount as null, refundAmount as 0 and incomeAmount as "0.00", so readers must
     * handle null and mixed formats before parsing.
     */
    public static class TotalGatherModelBean {
        /**
         * realReceiveAmount : null
         * incomeCnt : 0
         * refundCnt : 0
         * refundAmount : 0
         * incomeAmount : 0.00
         */

        private String realReceiveAmount;
        /**
         * incomeCnt and refundCnt are strings, so they have to be converted before any arithmetic,
         * for example before adding them to get a total count.
         */
        private String incomeCnt;
        private String refundCnt;
        private String refundAmount;
        private String incomeAmount;

        public String getIncomeAmount() {
            return incomeAmount;
        }

        public String getIncomeCnt() {
            return incomeCnt;
        }

        public String getRealReceiveAmount() {
            return realReceiveAmount;
        }

        public String getRefundAmount() {
            return refundAmount;
        }

        public String getRefundCnt() {
            return refundCnt;
        }

        public void setIncomeAmount(String incomeAmount) {
            this.incomeAmount = incomeAmount;
        }

        public void setIncomeCnt(String incomeCnt) {
            this.incomeCnt = incomeCnt;
        }

        public void setRealReceiveAmount(String realReceiveAmount) {
            this.realReceiveAmount = realReceiveAmount;
        }

        public void setRefundAmount(String refundAmount) {
            this.refundAmount = refundAmount;
        }

        public void setRefundCnt(String refundCnt) {
            this.refundCnt = refundCnt;
        }
    }
}
