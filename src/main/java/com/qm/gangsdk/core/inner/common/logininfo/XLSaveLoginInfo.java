/*
 * Value holder for the game user id and nickname that InnerUserLoginInfoManager stores as JSON.
 */
package com.qm.gangsdk.core.inner.common.logininfo;

/**
 * 描述：本地保存的登录信息
 */
public class XLSaveLoginInfo {
    private String gameuserid;
    private String nickname;

    public XLSaveLoginInfo(String gameuserid, String nickname) {
        this.gameuserid = gameuserid;
        this.nickname = nickname;
    }
}
