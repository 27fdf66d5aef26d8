package com.yz.jdd.base.entity;

import java.io.Serializable;

/**
 * One sub-item of an order-type filter entry; only named as a list element type.
 */
public class SelectItem implements Serializable {
}
