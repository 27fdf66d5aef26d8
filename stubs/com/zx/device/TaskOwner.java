/*
 * Stand-in for the device SDK's TaskOwner (com.zx.device), the owner handed to its tasks. Only
 * used as a type.
 */
package com.zx.device;

public class TaskOwner {
}
