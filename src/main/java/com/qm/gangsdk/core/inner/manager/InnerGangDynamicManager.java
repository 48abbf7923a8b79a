/*
 * Wraps the server endpoints for dynamics, which cover listing, comments, publishing, deleting,
 * support, top, report and hide, in callback-style methods. Each request method builds a parameter
 * map, posts it through the shared encrypted HTTP client and translates the reply the same way.
 * Status 1 goes to onSuccess with the server's status, message and result, any other status goes
 * to onFail with the server message, and a transport exception goes to onFail with the exception
 * message. publishDynamic is the only multi-step flow: it uploads pictures, then the sound file,
 * then passes the resulting URLs to publishDynamicCore. Callbacks are called without null checks,
 * so every caller must supply a DataCallBack.
 */
package com.qm.gangsdk.core.inner.manager;

import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.XLHttpEncryptedClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLDynamicBean;
import com.qm.gangsdk.core.outer.common.entity.XLDynamicCommentBean;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;
import com.qm.gangsdk.core.outer.common.utils.StringUtils;
import com.qm.gangsdk.core.outer.common.utils.XLUploadFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerGangDynamicManager {
    private static volatile InnerGangDynamicManager mInstance = null;
    /**
     * Reassigned to the encrypted client singleton before every request, so it only ever holds the
     * client used by the latest call.
     */
    private XLHttpClient mClient = null;

    public static InnerGangDynamicManager getInstance() {
        if (mInstance == null) {
            synchronized (InnerGangDynamicManager.class) {
                if (mInstance == null) {
                    mInstance = new InnerGangDynamicManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Requests one user's dynamics by sending that id as targetuserid; size and endTime go through
     * unchanged as the paging parameters size and endtime.
     */
    public void getUserDynamicList(int userid, int size, String endTime, final DataCallBack<List<XLDynamicBean>> dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("targetuserid", userid);
        params.put("size", size);
        params.put("endtime", endTime);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryUserActionListService, params, new XLHttpCallback<List<XLDynamicBean>>() {
            @Override
            public void onSuccess(XLHttpResult<List<XLDynamicBean>> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Same paging scheme as getUserDynamicList, but no user or gang id is placed in the
     * parameters, only size and endtime.
     */
    public void getGangDynamicList(int size, String endTime, final DataCallBack<List<XLDynamicBean>> dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("size", size);
        params.put("endtime", endTime);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryConsortiaActionListService, params, new XLHttpCallback<List<XLDynamicBean>>() {
            @Override
            public void onSuccess(XLHttpResult<List<XLDynamicBean>> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Pages through the comments of the dynamic identified by actionId, using the same size and
     * endtime pair as the list requests.
     */
    public void getDynamicCommentList(int actionId, int size, String endTime, final DataCallBack<List<XLDynamicCommentBean>> dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);
        params.put("size", size);
        params.put("endtime", endTime);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.QueryActionCommentListService, params, new XLHttpCallback<List<XLDynamicCommentBean>>() {
            @Override
            public void onSuccess(XLHttpResult<List<XLDynamicCommentBean>> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * refuserid is a primitive int, so it is always sent, even when the comment replies to nobody
     * in particular.
     */
    public void commentDynamic(int actionId, String comment, int refuserid, final DataCallBack<XLDynamicCommentBean> dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);
        params.put("comment", comment);
        params.put("refuserid", refuserid);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.CommentActionService, params, new XLHttpCallback<XLDynamicCommentBean>() {
            @Override
            public void onSuccess(XLHttpResult<XLDynamicCommentBean> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Uses a raw DataCallBack, so whatever the server returns as result is passed on as a plain
     * Object.
     */
    public void deleteComment(int commentId, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentid", commentId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.DeleteCommentService, params, new XLHttpCallback<Object>() {
            @Override
            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Chooses one of three paths. With pictures, it uploads them as "android.png", then uploads
     * the sound file, if any, as "android.mp3", then publishes. With only a sound file, it uploads
     * it and publishes with a null picture list. With neither, it publishes directly. Example:
     * pictures [p1, p2] and sound s lead to three requests in order: the picture upload, the sound
     * upload, then the publish with both picture URLs joined by StringUtils.transSplitString and
     * the URL of the first sound result.
     */
    public void publishDynamic(final String content, String soundfile, final int soundtime, List<String> picfilelist, final DataCallBack publishDataCallBack) {
        if (picfilelist != null && !picfilelist.isEmpty()) {
            // Shared by both callbacks: the picture callback fills it before starting the sound
            // upload, and the sound callback reads it when it builds piclist.
            final List<String> imgUrlList = new ArrayList<>();
            // 音频
            DataCallBack soundfileDataCallBack = new DataCallBack<List<XLUploadFileBean>>() {
                @Override
                public void onSuccess(int status, String message, List<XLUploadFileBean> result) {
                    String soundUrl = null;
                    // A null or empty upload result is not an error; the dynamic is still
                    // published, with a null sound URL.
                    if (result != null && !result.isEmpty()) {
                        soundUrl = result.get(0).getUrl();
                    }

                    String piclist = StringUtils.transSplitString(imgUrlList);
                    publishDynamicCore(content, soundUrl, soundtime, piclist, publishDataCallBack);
                }

                @Override
                public void onFail(String message) {
                    // The upload error message is replaced by a fixed voice-upload failure text,
                    // and the images uploaded just before are not published.
                    publishDataCallBack.onFail("语音上传失败");
                }
            };

            DataCallBack picfileDataCallBack = new DataCallBack<List<XLUploadFileBean>>() {
                @Override
                public void onSuccess(int status, String message, List<XLUploadFileBean> result) {
                    // The upload helper can report onSuccess with a status other than 1; that is
                    // treated as failure with a fixed multi-image upload message.
                    if (status == 1) {
                        // URLs are collected in the order the upload result lists them, and that
                        // order becomes the order in the published picture string.
                        for (XLUploadFileBean fileBean : result) {
                            imgUrlList.add(fileBean.getUrl());
                        }

                        if (!StringUtils.isEmpty(soundfile)) {
                            List<String> soundFileList = new ArrayList<>();
                            soundFileList.add(soundfile);
                            XLUploadFileUtils.uploadFileList(soundFileList, "android.mp3", soundfileDataCallBack);
                        } else {
                            publishDynamicCore(content, null, soundtime, StringUtils.transSplitString(imgUrlList), publishDataCallBack);
                        }
                    } else {
                        publishDataCallBack.onFail("多图上传失败");
                    }
                }

                @Override
                public void onFail(String message) {
                    // Unlike the status check above, an upload error keeps the helper's own
                    // message.
                    publishDataCallBack.onFail(message);
                }
            };

            XLUploadFileUtils.uploadFileList(picfilelist, "android.png", picfileDataCallBack);
        } else {
            // In this branch no pictures were given, so every publish path here sends a null
            // piclist.
            if (!StringUtils.isEmpty(soundfile)) {
                DataCallBack soundfileDataCallBack = new DataCallBack<List<XLUploadFileBean>>() {
                    @Override
                    public void onSuccess(int status, String message, List<XLUploadFileBean> result) {
                        String soundUrl = null;
                        if (result != null && !result.isEmpty()) {
                            soundUrl = result.get(0).getUrl();
                        }

                        publishDynamicCore(content, soundUrl, soundtime, null, publishDataCallBack);
                    }

                    @Override
                    public void onFail(String message) {
                        publishDataCallBack.onFail("语音上传失败");
                    }
                };

                List<String> soundFileList = new ArrayList<>();
                soundFileList.add(soundfile);
                XLUploadFileUtils.uploadFileList(soundFileList, "android.mp3", soundfileDataCallBack);
            } else {
                publishDynamicCore(content, null, soundtime, null, publishDataCallBack);
            }
        }
    }

    /**
     * Public, so it can be called directly with URLs that are already hosted. soundtime is always
     * sent, even when soundurl is null, and piclist goes into the request under the key picurl.
     */
    public void publishDynamicCore(String content, String soundurl, int soundtime, String piclist, final DataCallBack publishDataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("soundurl", soundurl);
        params.put("soundtime", soundtime);
        params.put("picurl", piclist);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.PublishActionService, params, new XLHttpCallback<Object>() {
            @Override
            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    publishDataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    publishDataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                publishDataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Deletes the dynamic identified by actionId; the reply's result is passed through untyped.
     */
    public void deleteDynamic(int actionId, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.DeleteActionService, params, new XLHttpCallback<Object>() {
            @Override

            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * The boolean is sent as 1 for support and 0 to withdraw it, so one endpoint handles both
     * directions.
     */
    public void supportDynamic(int actionId, boolean issupport, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);
        params.put("issupport", issupport ? 1 : 0);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.SupportActionService, params, new XLHttpCallback<Object>() {
            @Override
            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Sends only actionId; the reply is reported through the shared status-1 rule.
     */
    public void topDynamic(int actionId, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.UpActionTopService, params, new XLHttpCallback<Object>() {
            @Override
            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Sends actionId to the warn endpoint; the outcome follows the same status handling as the
     * other requests.
     */
    public void reportDynamic(int actionId, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.WarnActionService, params, new XLHttpCallback<Object>() {
            @Override

            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }

    /**
     * Sends actionId to the hide endpoint; a non-1 status is reported as onFail with the server's
     * message.
     */
    public void hideDynamic(int actionId, final DataCallBack dataCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionid", actionId);

        mClient = XLHttpEncryptedClient.getInstance();
        mClient.post(ApiService.HideActionService, params, new XLHttpCallback<Object>() {
            @Override
            public void onSuccess(XLHttpResult<Object> response) {
                if (response.status == 1) {
                    dataCallBack.onSuccess(response.status, response.message, response.result);
                } else {
                    dataCallBack.onFail(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                dataCallBack.onFail(e.getMessage());
            }

            @Override
            public void onBefore() {

            }
        });
    }
}
