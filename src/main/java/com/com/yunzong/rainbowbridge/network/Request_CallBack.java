/*
 * Serializable holder for one broadcast callback report, sent alone or in a list by
 * BridgeObservable. The default Gson converter writes every non-transient field by its field name,
 * whether private or package-private. Fields are filled through setters; only the two
 * begin-play-time values can be read back.
 */
package com.com.yunzong.rainbowbridge.network;

import java.io.Serializable;

public class Request_CallBack implements Serializable {
    String orderId;
    /**
     * The int fields default to 0, so an unset result, channel or platform is sent as 0; unset
     * String fields are null and default Gson omits them.
     */
    int broadcastResult;
    int firstChannel;
    private String beginPlayTime;
    private String endPlayTime;

    /**
     * Not transient, so it is serialized next to the string form beginPlayTime.
     */
    private long beginPlayTimeLong;

    private String broadcastTime;
    String guid;
    String achievedTime;

    int platform;
    String networkType;

    String reason;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setBroadcastResult(int broadcastResult) {
        this.broadcastResult = broadcastResult;
    }

    public void setFirstChannel(int firstChannel) {
        this.firstChannel = firstChannel;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setBroadcastTime(String broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setBeginPlayTimeLong(long beginPlayTimeLong) {
        this.beginPlayTimeLong = beginPlayTimeLong;
    }

    public long getBeginPlayTimeLong() {
        return beginPlayTimeLong;
    }

    public void setBeginPlayTime(String beginPlayTime) {
        this.beginPlayTime = beginPlayTime;
    }

    public void setEndPlayTime(String endPlayTime) {
        this.endPlayTime = endPlayTime;
    }

    public void setAchievedTime(String achievedTime) {
        this.achievedTime = achievedTime;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBeginPlayTime() {
        return beginPlayTime;
    }
}
