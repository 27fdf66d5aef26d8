/*
 * Stand-in for Fetch 2's download error (com.tonyodev.fetch2.Error): NONE while nothing failed,
 * REQUEST_NOT_SUCCESSFUL for an HTTP answer other than 2xx, UNKNOWN for any other failure
 * (network, file).
 */
package com.tonyodev.fetch2;

/**
 * Three values only; the library's Error has many more.
 */
public enum Error {
    NONE,
    REQUEST_NOT_SUCCESSFUL,
    UNKNOWN
}
