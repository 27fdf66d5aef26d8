/*
 * Adds nothing; subclasses implement ResponseSubscriber's three callbacks directly.
 */
package com.yz.jdd.network;

public abstract class DefaultResponseSubscriber<T> extends ResponseSubscriber<T> {

}
