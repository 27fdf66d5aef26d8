/*
 * Holds one app-update description: where to download the full package or a patch, their MD5
 * values and sizes, the version strings and whether the update is forced. Every field is a String,
 * including the sizes and the force flag. The class only stores values and hands them back through
 * plain getters and setters.
 */
package com.yz.jdd.module.launch.model;

import java.io.Serializable;

/**
 * Serializable so an instance can travel as an Intent extra, as LaunchActivity does when it opens
 * the update download screen.
 */
public class AppVersion implements Serializable {
    String address; //"文件下载地址"
    String appHashcode;//"文件MD5值"
    String appSize;//"文件大小"
    String description;//"更新内容描述"
    /**
     * LaunchActivity treats only the exact string "true" as a forced update. Any other value,
     * including null, lets the update prompt be postponed for 24 hours.
     */
    String forceUpdate;//"是否强制升级"
    String hotfixAddress;//"补丁下载地址"
    String hotfixErrorAddress;
    String hotfixErrorHashcode;//"错误底层版本MD5"
    String hotfixHashcode;//"补丁MD5"
    String hotfixSize;//"补丁大小"
    String hotfixVersion;
    String version;


    public String getAddress() {
        return address;
    }

    public String getAppHashcode() {
        return appHashcode;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getDescription() {
        return description;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getHotfixAddress() {
        return hotfixAddress;
    }

    public String getHotfixErrorAddress() {
        return hotfixErrorAddress;
    }

    public String getHotfixErrorHashcode() {
        return hotfixErrorHashcode;
    }

    public String getHotfixHashcode() {
        return hotfixHashcode;
    }

    public String getHotfixSize() {
        return hotfixSize;
    }

    public String getHotfixVersion() {
        return hotfixVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppHashcode(String appHashcode) {
        this.appHashcode = appHashcode;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHotfixAddress(String hotfixAddress) {
        this.hotfixAddress = hotfixAddress;
    }

    public void setHotfixErrorAddress(String hotfixErrorAddress) {
        this.hotfixErrorAddress = hotfixErrorAddress;
    }

    public void setHotfixErrorHashcode(String hotfixErrorHashcode) {
        this.hotfixErrorHashcode = hotfixErrorHashcode;
    }

    public void setHotfixHashcode(String hotfixHashcode) {
        this.hotfixHashcode = hotfixHashcode;
    }

    public void setHotfixSize(String hotfixSize) {
        this.hotfixSize = hotfixSize;
    }

    public void setHotfixVersion(String hotfixVersion) {
        this.hotfixVersion = hotfixVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
