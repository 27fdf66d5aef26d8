/*
 * Read-only profile of a user: account id, affiliation and its name, code, mobile, name,
 * onjobStatus, role id and name, and shop id and name, all strings. No setter or constructor fills
 * the private fields, so they stay null unless set by reflection, and any getter may therefore
 * return null.
 */
package com.yz.jdd.module.main.entity;

public class UserInfoBean {

    private String accountId;
    private String affiliation;
    private String affiliationName;
    private String code;
    private String mobile;
    private String name;
    private String onjobStatus;
    private String roleId;
    private String roleName;
    private String shopId;
    private String shopName;

    public String getAccountId() {
        return accountId;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public String getAffiliationName() {
        return affiliationName;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOnjobStatus() {
        return onjobStatus;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }
}
