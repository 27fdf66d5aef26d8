/*
 * Holds three lists for an order query: operators with id and name, posSn strings and QR code
 * bindings. Each QR code binding also carries an isSelect flag with a setter, so selection state
 * travels with the binding. All lists are null until their setters run.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_OrderTranscationParm {

    private List<OperatorIdListBean> operatorIdList;

    /**
     * posSn holds only strings, with no nested structure.
     */
    private List<String> posSn;

    private List<QrcodeBindModelsBean> qrcodeBindModels;

    public List<OperatorIdListBean> getOperatorIdList() {
        return operatorIdList;
    }

    public List<String> getPosSn() {
        return posSn;
    }

    public List<QrcodeBindModelsBean> getQrcodeBindModels() {
        return qrcodeBindModels;
    }

    public void setOperatorIdList(List<OperatorIdListBean> operatorIdList) {
        this.operatorIdList = operatorIdList;
    }

    public void setPosSn(List<String> posSn) {
        this.posSn = posSn;
    }

    public void setQrcodeBindModels(List<QrcodeBindModelsBean> qrcodeBindModels) {
        this.qrcodeBindModels = qrcodeBindModels;
    }

    /**
     * The only constructor needs all three values, so no no-argument instance can be built in
     * plain code. isSelect can later be switched with setSelect.
     */
    public static class QrcodeBindModelsBean {

        private String qrcodeId;
        private String qrcodeName;
        /**
         * isSelect is a mutable flag stored on each binding. Toggling it changes the shared object
         * seen by every holder of the list.
         */
        private boolean isSelect;

        public QrcodeBindModelsBean(String qrcodeId, String qrcodeName, boolean isSelect) {
            this.qrcodeId = qrcodeId;
            this.qrcodeName = qrcodeName;
            this.isSelect = isSelect;
        }

        public String getQrcodeId() {
            return qrcodeId;
        }

        public String getQrcodeName() {
            return qrcodeName;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setQrcodeId(String qrcodeId) {
            this.qrcodeId = qrcodeId;
        }

        public void setQrcodeName(String qrcodeName) {
            this.qrcodeName = qrcodeName;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * Holds an operator id and name as strings, both null until set.
     */
    public static class OperatorIdListBean {

        private String operatorId;
        private String operatorName;

        public String getOperatorId() {
            return operatorId;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }
    }
}
