// Stand-in for Google Play Core's com.google.android.play.core.tasks.RuntimeExecutionException (Play asset delivery):
// thrown by Task.getResult of a failed task, with the asset pack error code.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
    private final int errorCode;

    /**
     * Play Core keeps the error code on the cause, an AssetPackException, rather than on this
     * exception.
     */
    public RuntimeExecutionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
