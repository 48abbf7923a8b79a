package com.qm.gangsdk.core.outer.common.utils.logger;

/**
 * 描述：Logger 的打印接口
 */
public interface Printer {

    Settings init(String tag);

    Settings getSettings();

    /**
     * 只对下一次打印生效的 tag 与方法栈行数
     */
    Printer t(String tag, int methodCount);

    void d(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void w(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    void clear();
}
