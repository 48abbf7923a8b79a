/*
 * Sends gang queries and changes to server endpoints and hands each reply back through a
 * DataCallBack. Each request method builds a parameter map and posts it. A reply with status 1
 * goes to onSuccess with its status, message and result; any other status, or an exception, goes
 * to onFail. Three methods also change shared SDK state on success: createGang stores the new gang
 * id on the user, connects the websocket and starts the online countdown; dissolveGang undoes
 * those steps; gameConfig caches the game config and seeds the online-time task entity. The class
 * also holds a lazily loaded game config and an in-memory tips list.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.config.XLGameConfigEntity;
import com.qm.gangsdk.core.inner.common.helper.GameConfigEntityHelper;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.XLHttpUnEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.task.TaskOnlineCountDown;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLGangInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangLogBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberInfoBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangMemberSortBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangRecommendBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTaskListBean;
import com.qm.gangsdk.core.outer.common.entity.XLGangTipsBean;
import com.qm.gangsdk.core.outer.common.entity.XLManageRoleAccessBean;
import com.qm.gangsdk.core.outer.common.entity.XLMemberApplyListBean;
import com.qm.gangsdk.core.outer.common.entity.XLTaskOnlineTimeEntity;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadImageBean;
import com.qm.gangsdk.core.outer.common.entity.XLUserBean;
import com.qm.gangsdk.core.outer.common.utils.XLUploadFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerGangGroupManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance works: a thread that
     * reads a non-null value also sees the constructor's writes, not a half-built object.
     */
    protected static volatile InnerGangGroupManager mInstance = null;
    /**
     * Each request method reassigns this from XLHttpEncryptedClient.getInstance() just before
     * posting and reads it again on the next line. Between calls it holds only the client that the
     * latest request used.
     */
    private XLHttpClient mClient = null;
    /**
     * Stays null until getGameConfigEntity or setGameConfigEntity fills it. Both of those methods
     * load it through GameConfigEntityHelper, so it mirrors what the helper has stored.
     */
    private XLGameConfigEntity gameConfigEntity;
    /**
     * Starts as an empty list. setTipsEntityList may replace it with the caller's own list, or
     * with null, which is why clearTipsEntityList checks for null.
     */
    private List<XLGangTipsBean> tipsEntityList = new ArrayList();

    /**
     * The first null check skips the lock once the instance exists. The second check, made inside
     * the lock, stops two threads that both saw null from each building an instance.
     */
    public static InnerGangGroupManager getInstance() {
        if (null == mInstance) {
            synchronized (InnerGangGroupManager.class) {
                if (null == mInstance) {
                    mInstance = new InnerGangGroupManager();
                }
            }
        }

        return mInstance;
    }

    public XLGameConfigEntity getGameConfigEntity() {
        // Loads from the helper only while the cache is null. If the helper returns null, the
        // cache stays null and the next call asks the helper again.
        if(gameConfigEntity == null){
            gameConfigEntity = GameConfigEntityHelper.getGameConfigEntity();
        }
        return gameConfigEntity;
    }

    /**
     * Saves the raw string through the helper first and then reads the entity back, so the cached
     * object is whatever the helper parses from the string it just stored.
     */
    public void setGameConfigEntity(String gameConfigEntityStr) {
        GameConfigEntityHelper.saveGameConfigEntity(gameConfigEntityStr);
        this.gameConfigEntity = GameConfigEntityHelper.getGameConfigEntity();
    }

    public List<XLGangTipsBean> getTipsEntityList() {
        // Returns the stored list itself, not a copy, so callers that change it change the
        // manager's state.
        return tipsEntityList;
    }

    public void setTipsEntityList(List<XLGangTipsBean> tipsEntityList) {
        this.tipsEntityList = tipsEntityList;
    }

    /**
     * Empties the list in place, so any holder of the reference from getTipsEntityList sees it
     * empty too. It does nothing when setTipsEntityList has stored null.
     */
    public void clearTipsEntityList(){
        if(tipsEntityList != null)
            tipsEntityList.clear();
    }

    /**
     * Public, so code can build instances besides the singleton. Such an instance has its own
     * config cache and tips list but uses the same shared HTTP client singletons.
     */
    public InnerGangGroupManager() {
    }

    /**
     * Paged, sorted listing. page, size and sorttype are sent unchanged under keys of the same
     * names; their ranges are left to the server.
     */
    public void getGangList(int page, int size, int sorttype, final DataCallBack<List<XLGangListBean>> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("page", page);
        jsonParams.put("size", size);
        jsonParams.put("sorttype", sorttype);

        mClient = XLHttpEncryptedClient.getInstance();
        // The reply comes only through this callback. onBefore is empty, so nothing happens before
        // the request goes out.
        mClient.post(ApiService.QueryConsortiaSortedService, jsonParams, new XLHttpCallback<List<XLGangListBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangListBean>> result) {
                // Only status 1 counts as success. Any other value, for example 0 or -1, goes to
                // onFail with the server's message, and the result is not passed on.
                if (result.status == 1) {
                    dataCallBack.onSuccess(result.status, result.message, result.result);
                } else {
                    dataCallBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures of the request itself, as opposed to error replies, reach the caller
                // only as the exception's message text, which can be null.
                dataCallBack.onFail(e.getMessage());
            }
        });

    }

    /**
     * Sends an empty map, so the request carries no parameters of its own. The recommendations
     * come back as a list of a type different from getGangList's.
     */
    public void getGangRecommendList(final DataCallBack<List<XLGangRecommendBean>> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaRecommendService, jsonParams, new XLHttpCallback<List<XLGangRecommendBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangRecommendBean>> result) {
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
     * key is sent as given, with page and size. The reply is parsed into the same list type as
     * getGangList, so both results can feed the same display code.
     */
    public void searchGang(String key, int page, int size, final DataCallBack<List<XLGangListBean>> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("key", key);
        jsonParams.put("page", page);
        jsonParams.put("size", size);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaInfoByIdOrNameService, jsonParams, new XLHttpCallback<List<XLGangListBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangListBean>> result) {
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
     * The id goes out under the key consortiaid, the same name that createGang later reads back
     * from the result through getConsortiaid.
     */
    public void getGangInfo(int gangId, final DataCallBack<XLGangInfoBean> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("consortiaid", gangId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaInfoByIdService, jsonParams, new XLHttpCallback<XLGangInfoBean>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLGangInfoBean> result) {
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
     * Sends no parameters. Each returned item is a pending application, which
     * acceptAppilcationOfUser later acts on by its application id.
     */
    public void getMemberApplicationList(final DataCallBack<List<XLMemberApplyListBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaApplicationService, jsonParams, new XLHttpCallback<List<XLMemberApplyListBean>>() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(XLHttpResult<List<XLMemberApplyListBean>> result) {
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
     * Posts to the same service as getMemberList but fixes sorttype at 3. It parses the reply as
     * one XLGangMemberSortBean instead of a list, so it is not interchangeable with getMemberList
     * even when that method is called with sorttype 3.
     */
    public void getGangMembers(int page, int size, final DataCallBack<XLGangMemberSortBean> callBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("page", page);
        jsonParams.put("size", size);
        // The value 3 is fixed here; callers cannot choose another sort order through this method.
        jsonParams.put("sorttype", 3);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserSortedService, jsonParams, new XLHttpCallback<XLGangMemberSortBean>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLGangMemberSortBean> result) {
                if (result.status == 1) {
                    callBack.onSuccess(result.status, result.message, result.result);
                } else {
                    callBack.onFail(result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                callBack.onFail(e.getMessage());
            }
        });

    }

    /**
     * Same service as getGangMembers. Here the caller picks sorttype, and the reply is read as a
     * plain list of member beans.
     */
    public void getMemberList(int page, int size, int sorttype, final DataCallBack<List<XLGangMemberInfoBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("page", page);
        jsonParams.put("size", size);
        jsonParams.put("sorttype", sorttype);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserSortedService, jsonParams, new XLHttpCallback<List<XLGangMemberInfoBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangMemberInfoBean>> result) {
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
     * nickname is sent unchanged with page and size. The reply uses the same member bean list as
     * getMemberList.
     */
    public void searchGangMember(String nickname, int page, int size, final DataCallBack<List<XLGangMemberInfoBean>> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("nickname", nickname);
        jsonParams.put("page", page);
        jsonParams.put("size", size);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserByNicknameService, jsonParams, new XLHttpCallback<List<XLGangMemberInfoBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangMemberInfoBean>> result) {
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
     * No page number is sent, only endtime and size. The caller has to supply the endtime value
     * that sets where the listing starts.
     */
    public void getGangMuteMembersList(String endtime, int size, final DataCallBack<List<XLGangMemberInfoBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("endtime", endtime);
        jsonParams.put("size", size);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserSpeakBlacklistService, jsonParams, new XLHttpCallback<List<XLGangMemberInfoBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangMemberInfoBean>> result) {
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
     * Sends no parameters. The task ids and types in the result are what dealTask expects.
     */
    public void getGangTaskList(final DataCallBack<List<XLGangTaskListBean>> dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryTaskService, jsonParams, new XLHttpCallback<List<XLGangTaskListBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangTaskListBean>> result) {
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
     * Takes size before endtime, the reverse of getGangMuteMembersList. Callers that pass the two
     * values positionally must watch the order.
     */
    public void getGangLogList(int size, String endtime, final DataCallBack<List<XLGangLogBean>> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("size", size);
        jsonParams.put("endtime", endtime);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaActionService, jsonParams, new XLHttpCallback<List<XLGangLogBean>>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLGangLogBean>> result) {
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
     * Sends no parameters. The returned roles and access data are what updateGangRoleName and
     * updateGangAccess change.
     */
    public void getGangRoleAndAccess(final DataCallBack<XLManageRoleAccessBean> dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaPositionInfoService, jsonParams, new XLHttpCallback<XLManageRoleAccessBean>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLManageRoleAccessBean> result) {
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
     * fileUrl is sent directly as iconurl, without the upload step that updateGangIcon performs.
     */
    public void createGang(String gangName, String fileUrl, String announcement, final DataCallBack<XLGangInfoBean> dataCallBack) {

        // 创建字典参数
        Map<String, Object> jsonParams = new HashMap<>();
        // Reads the current user's id, so the user manager must already hold a user bean. If
        // getXlUserBean returns null, this line throws before any request is sent.
        jsonParams.put("creatorid", GangSDKCore.getInstance().userManager().getXlUserBean().getUserid());
        jsonParams.put("consortianame", gangName);
        jsonParams.put("iconurl", fileUrl);
        jsonParams.put("declaration", announcement);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.CreateConsortiaService, jsonParams, new XLHttpCallback<XLGangInfoBean>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<XLGangInfoBean> result) {
                // On success the order matters: the new gang id is saved on the user bean first,
                // then the websocket connects and the countdown starts, and only then is the
                // caller notified, so the callback already sees the updated user.
                if (result.status == 1) {
                    XLUserBean xlUserBean = GangSDKCore.getInstance().userManager().getXlUserBean();
                    // Assumes the success reply carries a result object. A null result here would
                    // throw inside the callback, and the caller would get no notification.
                    xlUserBean.setConsortiaid(result.result.getConsortiaid());
                    GangSDKCore.getInstance().userManager().setXlUserBean(xlUserBean);
                    //websocket等信息同帮会
                    GangSDKCore.getInstance().websocketManager().connect(ApiService.HOSTPOMELO,
                            GangSDKCore.getInstance().userManager().getXlUserBean().getUserid().toString());
                    // Starts the online-time countdown only after creation succeeds. dissolveGang
                    // cancels it again.
                    TaskOnlineCountDown.getInstance().startOnlineTimeCountDown();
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
     * Uses raw callback types, so the reply's result is passed to the caller untyped and
     * unchecked.
     */
    public void updateGangName(String newGangName, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("consortianame", newGangName);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ModifyConsortiaNameService, jsonParams, new XLHttpCallback() {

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
     * Works in two steps. The file at fileUrl is uploaded first under the fixed name android.png,
     * and only the URL that the upload returns is posted as the new icon. If the upload fails, the
     * second request is never made.
     */
    public void updateGangIcon(String fileUrl, final DataCallBack dataCallBack) {
        XLUploadFileUtils.uploadFile(fileUrl, "android.png", new DataCallBack<XLUploadFileBean>() {

            @Override
            public void onSuccess(int code, String message, XLUploadFileBean result) {
                // A successful upload with a null result is still treated as a failure, and the
                // upload's own message is reported.
                if (null != result) {
                    // 创建字典参数
                    Map<String, Object> jsonParams = new HashMap<>();
                    jsonParams.put("iconurl", result.getUrl());

                    // This assignment happens inside the upload callback, so mClient changes only
                    // after the upload finishes, not when updateGangIcon is called.
                    mClient = XLHttpEncryptedClient.getInstance();
                    mClient.post(ApiService.ModifyConsortiaIconService, jsonParams, new XLHttpCallback<XLUploadImageBean>() {

                        @Override
                        public void onBefore() {

                        }

                        // This result parameter hides the upload result from the enclosing
                        // callback. Inside this method, result means the icon request's reply.
                        @Override
                        public void onSuccess(XLHttpResult<XLUploadImageBean> result) {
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
                } else {
                    // message here is the upload callback's message parameter, not a message from
                    // the icon request.
                    dataCallBack.onFail(message);
                }
            }

            @Override
            public void onFail(String error) {
                // Upload errors are passed through unchanged, so callers cannot tell them apart
                // from errors in the icon request.
                dataCallBack.onFail(error);
            }
        });

    }

    /**
     * The new text goes out under the key content, the same key that publishGangTips uses for a
     * different service.
     */
    public void updateGangDeclaration(String content, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("content", content);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ModifyConsortiaDeclarationService, jsonParams, new XLHttpCallback() {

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
     * roleid selects the role and rolename is its new name; both are sent unchanged.
     */
    public void updateGangRoleName(int roleId, String roleName, final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("roleid", roleId);
        jsonParams.put("rolename", roleName);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ModifyConsortiaPositionNameService, jsonParams, new XLHttpCallback() {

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
     * The whole access list is sent as one string under accesslist; its format is built by the
     * caller and not checked here.
     */
    public void updateGangAccess(String accessList, final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("accesslist", accessList);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ModifyConsortiaPositionAccessService, jsonParams, new XLHttpCallback() {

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
     * Sends only the content. The tips list held by this manager is not updated here; callers that
     * keep it must refresh it themselves.
     */
    public void publishGangTips(String content, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("content", content);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.PublishAnnouncementService, jsonParams, new XLHttpCallback() {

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
     * The amount goes out as a string and is not parsed or checked, so a non-numeric value reaches
     * the server unchanged.
     */
    public void donateToGang(String contributeNum, final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("contributenum", contributeNum);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ContributeService, jsonParams, new XLHttpCallback() {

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
     * Sends no parameters; whether the level can rise is decided by the server's reply.
     */
    public void improveGangLevel(final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ConsortiaUpLevelService, jsonParams, new XLHttpCallback() {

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
     * isneedapprove is sent as an int without any check of its range.
     */
    public void changeGangApproveSwitch(int isneedapprove, final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("isneedapprove", isneedapprove);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.SetJoinConsortiaIsNeedApproveService, jsonParams, new XLHttpCallback() {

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
     * status is sent with the application id and decides what the server does with the
     * application; no value is checked here.
     */
    public void acceptAppilcationOfUser(int applicationid, int status, final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("applicationid", applicationid);
        jsonParams.put("status", status);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ConsortiaApplicationApproveService, jsonParams, new XLHttpCallback() {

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
     * tasktype and taskid are sent together and are expected to match an entry from
     * getGangTaskList.
     */
    public void dealTask(int tasktype, int taskid, final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("tasktype", tasktype);
        jsonParams.put("taskid", taskid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.ProcessTaskService, jsonParams, new XLHttpCallback() {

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
     * Sends no parameters. The gang to dissolve is not named in the request.
     */
    public void dissolveGang(final DataCallBack dataCallBack){
        Map<String, Object> jsonParams = new HashMap<>();
        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.DissolvedConsortiaService, jsonParams, new XLHttpCallback() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult result) {
                // The teardown runs in reverse order to createGang. The user id is read for the
                // websocket disconnect before the gang id is cleared, and the caller is told last,
                // once local state no longer shows a gang.
                if (result.status == 1) {
                    //退出websocket、帮会等信息
                    GangSDKCore.getInstance().websocketManager().disGangConnect(GangSDKCore.getInstance().userManager().getXlUserBean().getUserid().toString());
                    //清除聊天缓存.
                    GangSDKCore.getInstance().chatManager().clearMessagesGangCache();
                    // The gang id is set to null on the stored user bean rather than by making a
                    // new bean, so the user's other fields are kept.
                    XLUserBean xlUserBean = GangSDKCore.getInstance().userManager().getXlUserBean();
                    xlUserBean.setConsortiaid(null);
                    GangSDKCore.getInstance().userManager().setXlUserBean(xlUserBean);
                    // The countdown is cancelled before its entity is cleared, so it cannot run
                    // again with the old entity after the clear.
                    TaskOnlineCountDown.getInstance().cancelOnlineTimeCountDowntime();
                    TaskOnlineCountDown.getInstance().clearTaskOnlineTimeEntity();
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
     * Sends no parameters and reads the reply's result as a raw String, which is then parsed
     * through setGameConfigEntity.
     */
    public void gameConfig(final DataCallBack dataCallBack) {
        Map<String, Object> jsonParams = new HashMap<>();
        // Unlike every other request here, this one uses the unencrypted client. It posts through
        // it directly and leaves the shared mClient alone, so a request running at the same time
        // on another thread still posts through the encrypted client.
        XLHttpUnEncryptedClient.getInstance().post(ApiService.QueryGameConfigService, jsonParams, new XLHttpCallback<String>() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<String> result) {
                if (result.status == 1) {
                    // Stores and re-reads the config first, so the getGameConfigEntity call on the
                    // following lines sees the new values rather than an older cache.
                    setGameConfigEntity(result.result);
                    // Seeds the online-time entity only when none exists or its speak_task_num is
                    // 0 or less. A stored count of 2 is kept; a stored 0 is replaced by a new
                    // entity built from the config's speak_task_num.
                    if (TaskOnlineCountDown.getInstance().getTaskOnlineTimeEntity() == null ||
                            TaskOnlineCountDown.getInstance().getTaskOnlineTimeEntity().getSpeak_task_num() <= 0) {
                        // Reads the config through GangSDKCore's groupManager() instead of this
                        // object. It also assumes the config and its gameconfig part are non-null;
                        // a null there would throw inside the callback, and the caller would get
                        // no notification.
                        TaskOnlineCountDown.getInstance().saveTaskOnlineTimeEntity(
                                new XLTaskOnlineTimeEntity(GangSDKCore.getInstance().groupManager().getGameConfigEntity().getGameconfig().getSpeak_task_num()));
                    }
                    // The caller receives the raw config string, not the parsed entity.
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
}
