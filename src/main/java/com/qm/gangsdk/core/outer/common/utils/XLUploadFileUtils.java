package com.qm.gangsdk.core.outer.common.utils;

import com.google.gson.reflect.TypeToken;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpCallback;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpResult;
import com.qm.gangsdk.core.inner.manager.InnerGangUserManager;
import com.qm.gangsdk.core.outer.common.callback.DataCallBack;
import com.qm.gangsdk.core.outer.common.entity.XLUploadFileBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 描述：文件上传（multipart/form-data），每个文件一个名为 file 的部分，文件名为给定的 name；
 * 在后台线程上传，回调回到主线程。服务器状态 1 为成功，其他状态把 message 交给 onFail。
 */
public class XLUploadFileUtils {
    /**
     * 上传单个文件，成功时回调第一个（唯一的）结果
     */
    public static void uploadFile(String path, String name, final DataCallBack<XLUploadFileBean> callBack) {
        uploadFileList(Collections.singletonList(path), name, new DataCallBack<List<XLUploadFileBean>>() {
            @Override
            public void onSuccess(int status, String message, List<XLUploadFileBean> data) {
                callBack.onSuccess(status, message, data == null || data.isEmpty() ? null : data.get(0));
            }

            @Override
            public void onFail(String message) {
                callBack.onFail(message);
            }
        });
    }

    /**
     * 上传多个文件，结果按文件顺序
     */
    public static void uploadFileList(final List<String> paths, final String name, final DataCallBack<List<XLUploadFileBean>> callBack) {
        final String apikey = GangSDKCore.getInstance().getApiKey();
        final Integer userid = InnerGangUserManager.getInstance().getXlUserBean().getUserid();
        final String boundary = "----XLUpload" + UUID.randomUUID().toString().replace("-", "");
        XLHttpClient.execute(ApiService.UploadFileService, "multipart/form-data; boundary=" + boundary, new Callable<byte[]>() {
            @Override
            public byte[] call() throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                writeField(body, boundary, "apikey", apikey);
                if (userid != null) {
                    writeField(body, boundary, "userid", userid.toString());
                }
                for (String path : paths) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    body.write(Files.readAllBytes(Paths.get(path)));
                    write(body, "\r\n");
                }
                write(body, "--" + boundary + "--\r\n");
                return body.toByteArray();
            }
        }, new TypeToken<List<XLUploadFileBean>>() {
        }.getType(), new XLHttpCallback<List<XLUploadFileBean>>() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(XLHttpResult<List<XLUploadFileBean>> result) {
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

    private static void writeField(ByteArrayOutputStream body, String boundary, String key, String value) throws IOException {
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n");
    }

    private static void write(ByteArrayOutputStream body, String text) throws IOException {
        body.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
