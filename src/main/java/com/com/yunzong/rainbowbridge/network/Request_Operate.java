/*
 * Write-only holder of one operation's outcome: id, status, reason, file path, batch id and type,
 * each set through its own setter.
 */
package com.com.yunzong.rainbowbridge.network;

/**
 * Result report of a server-driven operation (strategy callback).
 */
public class Request_Operate {
    String id;
    /**
     * Boxed so status can stay null when unset, while the int type defaults to 0.
     */
    Integer status;
    String reason;
    String filePath;
    String batchId;
    int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
