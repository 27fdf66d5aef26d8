/*
 * Wraps extra order data: a list of order-type menus, read-only here, and a nested service bean.
 * That bean carries a list of HUABEIAMORTIZEBean entries under the field HUABEI_AMORTIZE, with a
 * getter and setter.
 */
package com.yz.jdd.base.entity;

import com.yz.jdd.module.main.entity.HUABEIAMORTIZEBean;

import java.util.List;

public class ExtInfo {

    /**
     * No setter exists and the field is package-private, so only same-package code can fill it;
     * until then the getter returns null.
     */
    List<OrderListSelectMenu> orderListSelectMenu;
    private ServiceExtBean serviceExt;


    public List<OrderListSelectMenu> getOrderListSelectMenu() {
        return orderListSelectMenu;
    }

    public ServiceExtBean getServiceExt() {
        return serviceExt;
    }

    public void setServiceExt(ServiceExtBean serviceExt) {
        this.serviceExt = serviceExt;
    }

    public static class ServiceExtBean {

        private List<HUABEIAMORTIZEBean> HUABEI_AMORTIZE;

        public List<HUABEIAMORTIZEBean> getHUABEI_AMORTIZE() {
            return HUABEI_AMORTIZE;
        }

        public void setHUABEI_AMORTIZE(List<HUABEIAMORTIZEBean> HUABEI_AMORTIZE) {
            this.HUABEI_AMORTIZE = HUABEI_AMORTIZE;
        }
    }
}
