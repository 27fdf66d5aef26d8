/*
 * Holds the result of a device login: an autoLogin string, a guid, the logged-in user, menu info,
 * app version data, a list of H5Module entries, a machineToolType string and a sessionId. Values
 * are read through getters and there are no setters.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.launch.model.H5Module;
import com.yz.jdd.module.main.entity.MenuInfoBean;

import java.util.List;

public class Response_DeviceLogin {
    String autoLogin;
    String guid;
    /**
     * The user details arrive as a nested Response_UserLogin, which stays null if absent.
     */
    Response_UserLogin user;
    MenuInfoBean menuInfo;
    AppVersion appVersion;
    List<H5Module> h5Module;
    /**
     * machineToolType is public, so code can read or assign it directly without going through
     * getMachineToolType.
     */
    public String machineToolType;

    String sessionId;

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public String getAutoLogin() {
        return autoLogin;
    }

    public String getGuid() {
        return guid;
    }

    public List<H5Module> getH5Module() {
        return h5Module;
    }

    public String getMachineToolType() {
        return machineToolType;
    }

    public MenuInfoBean getMenuInfo() {
        return menuInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Response_UserLogin getUser() {
        return user;
    }


}
