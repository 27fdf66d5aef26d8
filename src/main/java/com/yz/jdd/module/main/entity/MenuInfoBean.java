/*
 * Describes menu and advertisement configuration for two tabs, using only public fields. tab0
 * holds single entries, menu and ad lists and an alertAd, while tab3 holds its menu as a list of
 * lists. Each entry is a ConfigBean.
 */
package com.yz.jdd.module.main.entity;

import java.util.List;

public class MenuInfoBean{

    public TabHome tab0;
    public TabMine tab3;

    /**
     * These nested classes are inner, not static, so creating one needs an enclosing instance,
     * e.g. outer.new ConfigBean().
     */
    public class TabHome {
        public ConfigBean news;
        public ConfigBean store;
        public AlertAd alertAd;

        public List<ConfigBean> menuList;
        public List<ConfigBean> adList;
    }


    public class AlertAd {

        public String id;
        public int period;
        public int width;
        public int height;

        public List<ConfigBean> adMenuItems;
    }

    public class TabMine {
        public List< List<ConfigBean>> menuList;
    }

    public class  ConfigBean{

        public String title;
        public String desc;

        public String androidIcon;
        public String iosIcon;

        public boolean hasTitle;
        public String target;

        public String imgUrl;
        public String backUrl;
        public String router;

        public String moduleName;
    }

}
