package com.yz.jdd.module.settings.model;

import java.util.List;

/**
 * The devices of one shop, as answered by the device query.
 */
public class DeviceEntity {
    public String shopName;
    public List<DeviceList> deviceList;

    /**
     * One device; a row with only ShopNameLin set is used as the shop header of the list.
     */
    public static class DeviceList {
        /**
         * Null on ordinary device rows. A row with only this set is the shop header.
         */
        public String ShopNameLin;
        public int machineToolType;
        public String machineToolSn;
        public boolean selected;
    }
}
