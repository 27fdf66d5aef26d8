/*
 * Holds several push ids, a general push id, longitude and latitude as text, and a POS serial
 * number. Each has only a setter, so the values are write-only and stay null until set.
 */
package com.yz.jdd.network.request;

//登陆后,上传消息id
public class Request_Update {
  String getuiPushId;
  String jigPushId;
  String aliPushId;
  String pushId;
  String lon;
  String lat;
  private String posSn;

  public void setAliPushId(String aliPushId) {
    this.aliPushId = aliPushId;
  }

  public void setGetuiPushId(String getuiPushId) {
    this.getuiPushId = getuiPushId;
  }

  public void setJigPushId(String jigPushId) {
    this.jigPushId = jigPushId;
  }
  public void setLat(String lat){
    this.lat = lat;
  }
  public void setLon(String lon){
    this.lon = lon;
  }

  public void setPosSn(String posSn) {
    this.posSn = posSn;
  }

  public void setPushId(String pushId){
    this.pushId = pushId;
  }
}
