package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch 2's callback type (com.tonyodev.fetch2core.Func): receives one result.
 */
public interface Func<T> {

    void call(T result);
}
