package com.qm.gangsdk.core.outer.common.utils.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 描述：通过 android.util.Log 打印。有参数时消息用 String.format 格式化；Json、XML 缩进后打印。
 */
final class LoggerPrinter implements Printer {
    /**
     * logcat 单条上限约 4000 字节，超长分段打印
     */
    private static final int CHUNK_SIZE = 4000;
    private static final int JSON_INDENT = 2;

    /**
     * 未 init 时也可打印：默认 tag 与默认设置
     */
    private String tag = "GANG";
    private Settings settings = new Settings();
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<>();

    @Override
    public Settings init(String tag) {
        this.tag = tag;
        this.settings = new Settings();
        return settings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        if (tag != null) {
            localTag.set(tag);
        }
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().length() == 0) {
            d("Empty/Null json content");
            return;
        }
        try {
            json = json.trim();
            if (json.startsWith("{")) {
                d(new JSONObject(json).toString(JSON_INDENT));
            } else if (json.startsWith("[")) {
                d(new JSONArray(json).toString(JSON_INDENT));
            } else {
                e(null, "Invalid Json");
            }
        } catch (JSONException e) {
            e(null, e.getMessage() + "\n" + json);
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (Exception e) {
            e(null, e.getMessage() + "\n" + xml);
        }
    }

    @Override
    public void clear() {
        settings = null;
        tag = null;
    }

    private synchronized void log(int priority, Throwable throwable, String message, Object... args) {
        String logTag = localTag.get();
        Integer methodCount = localMethodCount.get();
        localTag.remove();
        localMethodCount.remove();
        if (logTag == null) {
            logTag = tag;
        }
        if (methodCount == null) {
            methodCount = settings == null ? 0 : settings.getMethodCount();
        }

        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(args == null || args.length == 0 ? message : String.format(message, args));
        }
        if (throwable != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(Log.getStackTraceString(throwable));
        }
        if (sb.length() == 0) {
            sb.append("Empty/NULL log message");
        }
        appendMethods(sb, methodCount);

        String text = sb.toString();
        for (int i = 0; i < text.length(); i += CHUNK_SIZE) {
            Log.println(priority, logTag, text.substring(i, Math.min(text.length(), i + CHUNK_SIZE)));
        }
    }

    /**
     * 附上调用 Logger 的方法栈（跳过 Logger 自身）
     */
    private void appendMethods(StringBuilder sb, int methodCount) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int start = 0;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (name.equals(LoggerPrinter.class.getName()) || name.equals(Logger.class.getName())) {
                start = i + 1;
            }
        }
        for (int i = start; i < trace.length && i < start + methodCount; i++) {
            StackTraceElement e = trace[i];
            sb.append("\n  at ").append(e.getClassName()).append('.').append(e.getMethodName())
                    .append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(')');
        }
    }
}
