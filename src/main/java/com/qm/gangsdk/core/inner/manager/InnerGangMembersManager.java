/*
 * Sends gang-member administration requests as encrypted POSTs, one ApiService endpoint per
 * method: looking up a member, inviting one by nickname, handing over ownership, changing a role,
 * muting, unmuting and kicking. Every method builds a new parameter map, fetches the client from
 * XLHttpEncryptedClient into the shared mClient field, and posts with an anonymous XLHttpCallback.
 * A reply with status 1 goes to the caller's onSuccess with status, message and payload. Any other
 * status sends only the server message to onFail, and an exception sends its message to onFail.
 * Apart from mClient, nothing local is changed.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;

import java.util.HashMap;
import java.util.Map;

public class InnerGangMembersManager {

    /**
     * Lazily created singleton. The volatile keyword lets the double-checked creation in
     * getInstance hand a fully built object to other threads.
     */
    protected static volatile InnerGangMembersManager mInstance;
    /**
     * Every request method overwrites this at its start, so it only holds the client of the latest
     * call. No method reads it before assigning it.
     */
    private XLHttpClient mClient = null;

    /**
     * The first test outside the lock skips locking once the instance exists. The second test
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static InnerGangMembersManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerGangMembersManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerGangMembersManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Looks up one member by numeric user id. On status 1 the payload, parsed as
     * XLGangMemberInfoBean, goes to the callback unchanged.
     */
    public void getGangMemberInfo(int targetuserid, final DataCallBack<XLGangMemberInfoBean> callback){
        Map<String, Object> param = new HashMap<>();
        param.put("targetuserid", targetuserid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserInfoByIdService, param, new XLHttpCallback<XLGangMemberInfoBean>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLGangMemberInfoBean> result) {
                // Only status 1 counts as success. For example, a reply with status 0 and message
                // "x" reaches the caller as onFail("x"), and its payload is dropped.
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // Only the exception's message is passed on, so the caller gets the same onFail
                // form as for a refused request.
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Invites a player chosen by nickname rather than by id. The reply payload is passed through
     * untyped.
     */
    public void inviteMember(String nickname, final DataCallBack callback){
        Map<String, Object> param = new HashMap<>();
        param.put("nickname", nickname);
        // The operator id is read from the user bean of the user manager reached through
        // GangSDKCore at the moment of the call. That bean must already describe the current user.
        param.put("operatorid", GangSDKCore.getInstance().userManager().getXlUserBean().getUserid());
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ConsortiaVisitService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }

    /**
     * Only the target id is sent. Unlike inviteMember and kickOutMember, no operatorid is added
     * here.
     */
    public void transferGangOwner(int targetuserid, final DataCallBack dataCallBack){
        Map<String, Object> param = new HashMap<>();
        param.put("targetuserid", targetuserid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ChangeChairmanPositionService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }
        });
    }

    /**
     * Both ids are put into the map as given; roleid gets no range check in this method.
     */
    public void modifyMemberRole(int targetuserid, int roleid, final DataCallBack dataCallBack){
        Map<String, Object> param = new HashMap<>();
        param.put("targetuserid", targetuserid);
        param.put("roleid", roleid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ModifyUserPositionService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }
        });
    }


    /**
     * keepseconds and reason are sent unchecked, so a zero, negative or null value reaches the
     * endpoint exactly as passed.
     */
    public void muteMember(int targetuserid, int keepseconds, String reason, final DataCallBack callback){
        Map<String, Object> param = new HashMap<>();
        param.put("targetuserid", targetuserid);
        param.put("reason", reason);
        param.put("keepseconds", keepseconds);
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.AddUserToSpeakBlacklistService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }


    /**
     * Takes the target id as a String, unlike the int ids of the other methods, and puts it into
     * the map unchanged.
     */
    public void cancelMuteMember(String targetuserid, final DataCallBack dataCallBack){
        Map<String, Object> param = new HashMap<>();
        param.put("targetuserid", targetuserid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.RemoveUserSpeakBlacklistService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }
        });
    }


    /**
     * The user to remove goes under the key kickuserid, not targetuserid. operatorid is added the
     * same way as in inviteMember.
     */
    public void kickOutMember(int kickuserid, String reason, final DataCallBack callback){
        Map<String, Object> param = new HashMap<>();
        param.put("kickuserid", kickuserid);
        param.put("reason", reason);
        param.put("operatorid", GangSDKCore.getInstance().userManager().getXlUserBean().getUserid());
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.KickConsortiaService, param, new XLHttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                if (result.status == 1) {
                    callback.onSuccess(result.status, result.message, result.result);
                } else {
                    callback.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFail(e.getMessage());
            }
        });
    }

}
