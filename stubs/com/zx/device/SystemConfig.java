/*
 * Stand-in for the device SDK's SystemConfig (com.zx.device), which its native code fills in.
 * Only used as a type.
 */
package com.zx.device;

public class SystemConfig {
}
