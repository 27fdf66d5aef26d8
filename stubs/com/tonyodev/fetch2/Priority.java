/*
 * Stand-in for Fetch 2's request priority (com.tonyodev.fetch2.Priority).
 */
package com.tonyodev.fetch2;

/**
 * No LOW here, unlike the library's Priority.
 */
public enum Priority {
    NORMAL,
    HIGH
}
