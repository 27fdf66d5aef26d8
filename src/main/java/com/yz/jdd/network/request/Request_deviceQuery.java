/*
 * Public fields: an array of shop ids and a device type string.
 */
package com.yz.jdd.network.request;

public class Request_deviceQuery {

  /**
   * shopIdList : []
   * deviceType : 6
   */

  public String[] shopIdList;
  public String deviceType;
}
