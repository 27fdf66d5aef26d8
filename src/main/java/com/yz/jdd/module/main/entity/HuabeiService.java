/*
 * Serializable wrapper around a list of instalment options. ShopsBean holds one per shop, and the
 * getter returns the stored list itself, possibly null.
 */
package com.yz.jdd.module.main.entity;

import java.io.Serializable;
import java.util.List;

public class HuabeiService implements Serializable {
    private List<HUABEIAMORTIZEBean> HUABEI_AMORTIZE;

    public List<HUABEIAMORTIZEBean> getHUABEI_AMORTIZE() {
        return HUABEI_AMORTIZE;
    }

    public void setHUABEI_AMORTIZE(List<HUABEIAMORTIZEBean> HUABEI_AMORTIZE) {
        this.HUABEI_AMORTIZE = HUABEI_AMORTIZE;
    }
}
