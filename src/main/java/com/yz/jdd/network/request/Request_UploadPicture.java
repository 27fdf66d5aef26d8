/*
 * Holds a file string, a url string and an untyped data object.
 */
package com.yz.jdd.network.request;

public class Request_UploadPicture {

  private String file;


  private String url;
  private Object data;
}
