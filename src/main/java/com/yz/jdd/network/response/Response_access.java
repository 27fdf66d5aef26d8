/*
 * Holds two string lists of access and function entries, each returned as stored and possibly
 * null.
 */
package com.yz.jdd.network.response;

import java.util.List;

public class Response_access {
    private List<String> accessList;
    private List<String> functionList;

    public List<String> getAccessList() {
        return accessList;
    }

    public List<String> getFunctionList() {
        return functionList;
    }
}
