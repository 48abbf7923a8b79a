/*
 * post builds the body from the caller's params plus apikey and userid, calls onBefore, and then
 * execute encodes and sends it on a shared pool thread. The answer is parsed into an XLHttpResult
 * using the callback's generic argument as the type, and onSuccess or onError is posted to the
 * main looper. Subclasses only choose encodeBody and contentType, so the encrypted and plain
 * clients share one path. send and parse are public and static, so a caller can reuse them with
 * its own body and type.
 */
package com.qm.gangsdk.core.inner.common.http.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.ApiService;
import com.qm.gangsdk.core.inner.common.utils.JsonUtil;
import com.qm.gangsdk.core.inner.manager.InnerGangUserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：网络请求客户端。请求在后台线程发送，回调回到主线程。
 * 每个请求都带上 init 时的 apikey 和已登录用户的 userid。
 */
public abstract class XLHttpClient {
    /**
     * A cached pool runs each concurrent request on its own thread, so the order in which answers
     * arrive is not tied to the order requests were made.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread post was
     * called from.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 请求体的编码（加密或明文）
     */
    protected abstract String encodeBody(String json);

    protected abstract String contentType();

    public void post(final String service, Map params, final XLHttpCallback callback) {
        final Map<String, Object> body = new HashMap<>();
        if (params != null) {
            body.putAll(params);
        }
        // apikey and userid are put after the caller's params, so they overwrite any keys of the
        // same name the caller passed; userid comes from the user manager's current bean.
        body.put("apikey", GangSDKCore.getInstance().getApiKey());
        body.put("userid", InnerGangUserManager.getInstance().getXlUserBean().getUserid());
        // onBefore runs synchronously here, before anything is queued.
        callback.onBefore();
        execute(service, contentType(), new Callable<byte[]>() {
            @Override
            public byte[] call() {
                // Encoding happens inside the Callable on the pool thread, so the encryption cost
                // and any errors stay off the caller's thread and end in onError.
                return encodeBody(new JSONObject(body).toString()).getBytes(StandardCharsets.UTF_8);
            }
        }, resultType(callback), callback);
    }

    /**
     * 在后台线程生成请求体并发送，应答按 type 解析后在主线程回调；任何异常交给 onError
     */
    public static void execute(final String service, final String contentType, final Callable<byte[]> body, final Type type, final XLHttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure in building the body, in the network, from a non-200 code or from
                    // a malformed answer all lands in the single catch below.
                    final XLHttpResult result = parse(send(service, contentType, body.call()), type);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送请求体并返回服务器应答的文本，非 200 应答抛出 IOException
     */
    public static String send(String service, String contentType, byte[] body) throws IOException {
        // The URL is HOST followed directly by the service name.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiService.HOST + service).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 15 seconds to connect and 30 to read; a timeout throws and reaches onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // Only 200 is accepted; for example, 204 and 500 both throw before any body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + service);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop stops when read returns -1 at end of stream, and read never returns 0 for
            // this non-empty buffer.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so it happens on both success and exception.
            connection.disconnect();
        }
    }

    /**
     * 回调的类型参数，原始类型时为 Object
     */
    static Type resultType(Object callback) {
        // Walks up from the callback's class, so a subclass of an implementing class still finds
        // the argument; for each class only the interfaces it declares directly are checked.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == XLHttpCallback.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        // A raw callback falls back to Object, and Gson then yields maps, lists, strings or
        // doubles.
        return Object.class;
    }

    /**
     * 解析应答：status、message，result 按类型解析，String 类型时取原始 JSON 文本
     */
    public static XLHttpResult parse(String answer, Type type) {
        // The answer must be a JSON object; any other text throws, which execute turns into
        // onError.
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        XLHttpResult result = new XLHttpResult();
        // A missing status reads as 0, and a missing or null message reads as null.
        result.status = json.has("status") ? json.get("status").getAsInt() : 0;
        result.message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : null;
        JsonElement element = json.get("result");
        // A missing or null result leaves result.result null.
        if (element != null && !element.isJsonNull()) {
            if (type == String.class) {
                // For String, a primitive gives its plain text while an object or array keeps its
                // JSON; for example, {"a":1} stays as that text.
                result.result = element.isJsonPrimitive() ? element.getAsString() : element.toString();
            } else {
                result.result = JsonUtil.GSON.fromJson(element, type);
            }
        }
        return result;
    }
}
