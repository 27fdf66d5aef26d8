/*
 * Stores three strings: mm, a supplier mobile and a verify code. Each has a getter and a setter
 * that read or overwrite the field unchanged, and each is null until set.
 */
package com.yz.jdd.network.request;

public class Request_Magic {
  String mm;

  public String getMm() {
    return mm;
  }

  public String getSupplierMobile() {
    return supplierMobile;
  }

  public String getVerifyCode() {
    return verifyCode;
  }


  public  void setMm(String mm){
    this.mm = mm;
  }
  public void setSupplierMobile(String supplierMobile){
    this.supplierMobile = supplierMobile;

  }
  String supplierMobile;
  public void setVerifyCode(String verifyCode) {
    this.verifyCode = verifyCode;
  }
  String verifyCode;
}
