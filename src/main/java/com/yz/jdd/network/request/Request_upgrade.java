/*
 * Holds app and hotfix version strings, a platform, a map from module name to version, and a type
 * that defaults to "1" until setType changes it. setH5Module stores the caller's map itself, not a
 * copy.
 */
package com.yz.jdd.network.request;

import java.util.Map;

public class Request_upgrade {

  /**
   * appVersion : 3.1.8 type : 1 platform : YH
   */
  String type = "1";
  String platform;

  /**
   * hotfixVersion : 0.0.1 h5Module : {"test":"0.0.0"}
   */

  String appVersion;
  Map<String,String> h5Module;
  String hotfixVersion;

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setH5Module(Map<String,String> h5Module) {
    this.h5Module = h5Module;
  }

  public void setHotfixVersion(String hotfixVersion) {
    this.hotfixVersion = hotfixVersion;
  }

  public void setPlatform(String platform){
    this.platform = platform;
  }
  public void setType(String type) {
    this.type = type;
  }
}
