/*
 * Stand-in for Fetch 2's allowed network type (com.tonyodev.fetch2.NetworkType): ALL, any network.
 */
package com.tonyodev.fetch2;

/**
 * Only ALL; the library also offers WIFI_ONLY and others.
 */
public enum NetworkType {
    ALL
}
