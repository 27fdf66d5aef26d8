/*
 * Models a paged response that lists shops grouped by city. A code, message and success flag wrap
 * a ResultObjectBean holding paging numbers and a list of PageDataBean, and each PageDataBean
 * pairs a city name with its ShopsBean entries. A shop may also carry a HuabeiService with
 * instalment options. Getters return the stored lists and arrays themselves, so changes made
 * through them alter the bean.
 */
package com.yz.jdd.module.main.entity;

import java.io.Serializable;
import java.util.List;

public class ShopListItem implements Serializable {

    private String code;
    private String msg;
    /**
     * success is a primitive, so it reads false when never set, while code, msg and resultObject
     * stay null.
     */
    private boolean success;
    private ResultObjectBean resultObject;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultObjectBean getResultObject() {
        return resultObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultObject(ResultObjectBean resultObject) {
        this.resultObject = resultObject;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Nested classes here are static, unlike those in MenuInfoBean, so they can be created without
     * an outer ShopListItem.
     */
    public static class ResultObjectBean implements Serializable {

        /**
         * Paging values are doubles; an unset one reads 0.0, and converting to int truncates, e.g.
         * 2.0 becomes 2.
         */
        private double nextPage;
        private double totalCount;
        /**
         * Null when unset; each entry groups the shops of one city.
         */
        private List<PageDataBean> pageData;

        public double getNextPage() {
            return nextPage;
        }

        public List<PageDataBean> getPageData() {
            return pageData;
        }

        public double getTotalCount() {
            return totalCount;
        }

        public void setNextPage(double nextPage) {
            this.nextPage = nextPage;
        }

        public void setPageData(List<PageDataBean> pageData) {
            this.pageData = pageData;
        }

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public static class PageDataBean implements Serializable {

            private String cityName;
            private List<ShopsBean> shops;

            public String getCityName() {
                return cityName;
            }

            public List<ShopsBean> getShops() {
                return shops;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public void setShops(List<ShopsBean> shops) {
                this.shops = shops;
            }

            public static class ShopsBean implements Serializable {

                /**
                 * auditStatus is a double defaulting to 0.0 when absent.
                 */
                private double auditStatus;
                private String branchShopName;
                private String mainShopName;
                private String shopId;
                private String shopName;
                /**
                 * Both flags are plain booleans defaulting to false; setCheck and setShow change
                 * them in place on this shared bean.
                 */
                private boolean check;
                private boolean isShow;
                /**
                 * This array declaration is equivalent to int[] payTypes. getPayTypes returns the
                 * array itself, so writing into the result changes the bean.
                 */
                private int payTypes[];
                /**
                 * Null when the shop has no instalment data; see HuabeiService for the list it
                 * wraps.
                 */
                private HuabeiService huabeiService;



                public double getAuditStatus() {
                    return auditStatus;
                }

                public String getBranchShopName() {
                    return branchShopName;
                }

                public HuabeiService getHuabeiService() {
                    return huabeiService;
                }

                public String getMainShopName() {
                    return mainShopName;
                }

                public int[] getPayTypes() {
                    return payTypes;
                }

                public String getShopId() {
                    return shopId;
                }

                public String getShopName() {
                    return shopName;
                }

                public boolean isCheck() {
                    return check;
                }

                public boolean isShow() {
                    return isShow;
                }

                public void setAuditStatus(double auditStatus) {
                    this.auditStatus = auditStatus;
                }

                public void setBranchShopName(String branchShopName) {
                    this.branchShopName = branchShopName;
                }

                public void setCheck(boolean check) {
                    this.check = check;
                }

                public void setHuabeiService(HuabeiService huabeiService) {
                    this.huabeiService = huabeiService;
                }

                public void setMainShopName(String mainShopName) {
                    this.mainShopName = mainShopName;
                }

                public void setPayTypes(int[] payTypes) {
                    this.payTypes = payTypes;
                }

                public void setShopId(String shopId) {
                    this.shopId = shopId;
                }

                public void setShopName(String shopName) {
                    this.shopName = shopName;
                }

                /**
                 * Writes the field isShow, so the accessor pair is isShow/setShow.
                 */
                public void setShow(boolean show) {
                    isShow = show;
                }

                @Override
                public String toString() {
                    // Omits payTypes and huabeiService, so neither pay types nor instalment
                    // options appear in this text; null strings print as null.
                    return "ShopsBean{" +
                            "auditStatus=" + auditStatus +
                            ", branchShopName='" + branchShopName + '\'' +
                            ", mainShopName='" + mainShopName + '\'' +
                            ", shopId='" + shopId + '\'' +
                            ", shopName='" + shopName + '\'' +
                            ", check=" + check +
                            ", isShow=" + isShow +
                            '}';
                }
            }
        }
    }
}
