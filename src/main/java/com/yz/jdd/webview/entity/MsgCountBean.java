/*
 * Read-only message-centre data: an outer list of per-kind entries, each carrying title,
 * description, count, icon address and nextStip, reachable only through getters.
 */
package com.yz.jdd.webview.entity;

import java.util.List;

/**
 * Message-centre counts: one entry per message kind.
 */
public class MsgCountBean {
    /**
     * Nothing in this class assigns it, so until it is filled from outside, getAppMsgVoList
     * returns null rather than an empty list.
     */
    private List<AppMsgVoListBean> appMsgVoList;

    public List<AppMsgVoListBean> getAppMsgVoList() {
        return appMsgVoList;
    }

    public static class AppMsgVoListBean {
        private String title;
        private String desc;
        private int count;
        private String andrIconAddress;
        private String nextStip;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getCount() {
            return count;
        }

        public String getAndrIconAddress() {
            return andrIconAddress;
        }

        public String getNextStip() {
            return nextStip;
        }
    }
}
