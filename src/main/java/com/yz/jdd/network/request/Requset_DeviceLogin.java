/*
 * Collects the details sent with a device login request: device identity, the several push ids,
 * location, network and version info, and a map of h5Module entries. Callers fill it one field at
 * a time through setters. It has no getters, so its values are read through serialization,
 * reflection or same-package access. type and platform start at "1"; every other field stays null
 * until its setter runs.
 */
package com.yz.jdd.network.request;

import java.io.Serializable;
import java.util.Map;

public class Requset_DeviceLogin implements Serializable {

    private String getuiPushId;
    private String jigPushId;
    /**
     * type and platform keep the default "1" unless setType or setPlatform replaces them. Passing
     * null to either setter clears the default rather than restoring it.
     */
    String type = "1",
            platform = "1",
            pushId,
            aliPushId,
            imei,
            appVersion,
            sysVersion,
            deviceModel;

    String networkType;
    String guid;
    String lat;
    String lon;
    String hotfixVersion;
    String firstTime;
    /**
     * setH5Module keeps the caller's map reference without copying it, so later edits to that map
     * show up in this request.
     */
    Map<String,String> h5Module;

    public void setAliPushId(String aliPushId) {
        this.aliPushId = aliPushId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setGetuiPushId(String getuiPushId) {
        this.getuiPushId = getuiPushId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setH5Module(Map<String,String> h5Module) {
        this.h5Module = h5Module;
    }

    public void setHotfixVersion(String hotfixVersion) {
        this.hotfixVersion = hotfixVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setJigPushId(String jigPushId) {
        this.jigPushId = jigPushId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setType(String type) {
        this.type = type;
    }
}
