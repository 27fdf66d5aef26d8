/*
 * Declares no fields or methods, so it carries no data of its own.
 */
package com.yz.jdd.network.response;

public class Response_getOrderRefund{
}
