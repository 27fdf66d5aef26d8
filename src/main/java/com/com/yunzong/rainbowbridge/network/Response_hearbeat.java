/*
 * An empty type with no fields and no declared methods.
 */
package com.com.yunzong.rainbowbridge.network;

public class Response_hearbeat {
}
