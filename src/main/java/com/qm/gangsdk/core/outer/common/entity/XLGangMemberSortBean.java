package com.qm.gangsdk.core.outer.common.entity;

import java.util.List;

/**
 * 描述：帮会成员排行，字段名即服务器 JSON 的 key
 */
public class XLGangMemberSortBean {
    private List<XLGangMemberInfoBean> memberlist;
    private int total;

    public List<XLGangMemberInfoBean> getMemberlist() {
        return memberlist;
    }

    public int getTotal() {
        return total;
    }
}
