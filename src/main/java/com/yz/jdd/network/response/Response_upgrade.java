/*
 * Pairs an AppVersion with a list of H5Module entries, and both getters return their fields as
 * stored, including null.
 */
package com.yz.jdd.network.response;

import com.yz.jdd.module.launch.model.AppVersion;
import com.yz.jdd.module.launch.model.H5Module;

import java.util.List;

public class Response_upgrade {
    AppVersion appVersion;
    List<H5Module> h5Modules;

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public List<H5Module> getH5Modules() {
        return h5Modules;
    }
}
