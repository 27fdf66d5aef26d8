package com.yz.jdd.network.response;

import com.yz.jdd.base.entity.ExtInfo;
import com.yz.jdd.module.main.entity.MenuInfoBean;

import java.util.List;

/**
 * Login result. It holds the session credentials (rc, sessionId) and the permission lists used
 * after sign-in. The access, function and shop lists are raw Lists with no element type, so
 * callers must cast each element.
 */
public class Response_UserLogin {
    List accessList;//	是	array
    String deliveryType;//	是	string	配送方式
    String eInvoice;//	是	string	是否有电子小票权限
    List functionList;//	是	array
    /**
     * A primitive boolean reads as false when the response omits it.
     */
    boolean hasBindWaiMai;//	否	boolean	是否绑定外卖
    private ExtInfo.ServiceExtBean huabeiInfo;
    String machineToolType;//	是	string	机打类型
    MenuInfoBean menuInfo;
    String mobile;//	是	string	用户手机号
    String rc;//	是	string	令牌
    String regionId;//	是	string	国标
    String regionName;//	是	string	城市名称
    String roleName;//	是	string	角色名称
    String routerCode;//	是	string	路由码
    String sessionId;//	是	string	会话id
    String shopId;//	否	string	门店ID
    List shopList;
    String shopName;//	是	string	门店名称
    String supplierCode;
    String userId;//	是	string	用户id
    String userName;//	是	string	用户名
    /**
     * Primitive, so an absent value is indistinguishable from false.
     */
    boolean verificationFlag;//	是	boolean	是否验证，true-是，false-否

    public List getAccessList() {
        return accessList;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public List getFunctionList() {
        return functionList;
    }

    public ExtInfo.ServiceExtBean getHuabeiInfo() {
        return huabeiInfo;
    }

    public String getMachineToolType() {
        return machineToolType;
    }

    public MenuInfoBean getMenuInfo() {
        return menuInfo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRc() {
        return rc;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRouterCode() {
        return routerCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getShopId() {
        return shopId;
    }

    public List getShopList() {
        return shopList;
    }

    public String getShopName() {
        return shopName;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The getter is named geteInvoice after the field eInvoice.
     */
    public String geteInvoice() {
        return eInvoice;
    }

    public boolean isHasBindWaiMai() {
        return hasBindWaiMai;
    }

    public boolean isVerificationFlag() {
        return verificationFlag;
    }

    /**
     * The only mutable fields here are mobile and shopId, so these values can be replaced after
     * login.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
