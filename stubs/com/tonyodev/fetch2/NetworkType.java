package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch 2's allowed network type (com.tonyodev.fetch2.NetworkType): ALL, any network.
 */
public enum NetworkType {
    ALL
}
