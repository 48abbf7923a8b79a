package com.qm.gangsdk.core.outer.common.utils.logger;

/**
 * 描述：Logger 设置，init 返回它，可链式修改
 */
public final class Settings {
    private int methodCount = 2;

    public int getMethodCount() {
        return methodCount;
    }

    /**
     * 每条日志附带的调用方法栈行数，0 为不附带
     */
    public Settings methodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }
}
