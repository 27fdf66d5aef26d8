package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch 2's request priority (com.tonyodev.fetch2.Priority).
 */
public enum Priority {
    NORMAL,
    HIGH
}
