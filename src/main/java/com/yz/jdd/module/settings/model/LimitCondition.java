package com.yz.jdd.module.settings.model;

/**
 * One limit condition of the voice settings; only named as a list element type.
 */
public class LimitCondition {
}
