/*
 * Keeps one static Printer and forwards every logging call to it, so all callers share its tag and
 * settings. init replaces that printer with a fresh LoggerPrinter and returns the new printer's
 * Settings for configuring it. clear empties the current printer and installs another fresh one.
 * The t methods return a Printer for a one-off tag or method count, and the e overload without a
 * throwable passes null in its place.
 */
package com.qm.gangsdk.core.outer.common.utils.logger;

/**
 * 自定义Logger打印工具，对外提供各级别日志打印及Json、XML格式化打印，
 * 实际打印委托给{@link Printer}。
 */
public final class Logger {

    private static final String DEFAULT_TAG = "GANG";

    /**
     * Starts as a LoggerPrinter, so logging works before any init call.
     */
    private static Printer printer = new LoggerPrinter();

    private Logger() {
    }

    /**
     * 初始化Logger，默认Tag：{@link #DEFAULT_TAG}。
     */
    public static Settings init() {
        return init(DEFAULT_TAG);
    }

    /**
     * 初始化Logger，自定义Tag。
     *
     * @param tag 自定义Tag
     */
    public static Settings init(String tag) {
        // A new instance is made on each call, so settings made through an earlier init are
        // dropped rather than merged.
        printer = new LoggerPrinter();
        return printer.init(tag);
    }

    /**
     * 清除Logger实例。
     */
    public static void clear() {
        printer.clear();
        // 换上默认 tag 与设置的新实例，clear 之后不必再 init 也可打印
        printer = new LoggerPrinter();
    }

    public static Printer t(String tag) {
        // Reuses the current settings' method count and changes only the tag.
        return printer.t(tag, printer.getSettings().getMethodCount());
    }

    public static Printer t(int methodCount) {
        return printer.t(null, methodCount);
    }

    public static Printer t(String tag, int methodCount) {
        return printer.t(tag, methodCount);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void v(String message, Object... args) {
        printer.v(message, args);
    }

    public static void w(String message, Object... args) {
        printer.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        printer.wtf(message, args);
    }

    /**
     * 序列化成Json格式打印
     *
     * @param json JSON格式的字符串
     */
    public static void json(String json) {
        printer.json(json);
    }

    /**
     * 序列化成XML格式打印
     *
     * @param xml XML格式的字符串
     */
    public static void xml(String xml) {
        printer.xml(xml);
    }

}
