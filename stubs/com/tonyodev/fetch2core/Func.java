/*
 * Stand-in for Fetch 2's callback type (com.tonyodev.fetch2core.Func): receives one result.
 */
package com.tonyodev.fetch2core;

public interface Func<T> {

    void call(T result);
}
