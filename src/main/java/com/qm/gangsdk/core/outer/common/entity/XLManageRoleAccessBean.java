package com.qm.gangsdk.core.outer.common.entity;

import java.util.List;

/**
 * 描述：帮会的角色与各角色的权限
 */
public class XLManageRoleAccessBean {
    private List<Role> rolelist;

    public List<Role> getRolelist() {
        return rolelist;
    }

    public static class Role {
        private int roleid;
        private String rolename;
        private String accesslist;

        public int getRoleid() {
            return roleid;
        }

        public String getRolename() {
            return rolename;
        }

        public String getAccesslist() {
            return accesslist;
        }
    }
}
