/*
 * Reply envelope handed back to web pages, holding a command name, code, message, payload and
 * success flag.
 */
package com.yz.jdd.webview;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class H5PostCallBack {
    @Expose
    private String cmd;
    @Expose
    private String code;
    @Expose
    private String msg;
    @Expose
    private Object resultObject;
    @Expose
    private boolean success;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public String toJSON() {
        // serializeNulls keeps unset fields as JSON nulls, so all five keys appear.
        // disableHtmlEscaping leaves characters such as < and > as they are.
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(this);
    }


}
