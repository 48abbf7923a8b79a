// Stand-in for Google Play Core's com.google.android.play.core.tasks.Task (Play asset delivery, not on Maven Central):
// the members com.unity3d.player.a calls. Every task of the stand-in is complete when it is handed out, so listeners
// run at once, on the caller's thread.
package com.google.android.play.core.tasks;

public final class Task<ResultT> {
    private final ResultT result;
    private final RuntimeExecutionException exception;

    private Task(ResultT result, RuntimeExecutionException exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> completed(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(RuntimeExecutionException exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws the task's RuntimeExecutionException when it failed. */
    public ResultT getResult() {
        if (exception != null) throw exception;
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }
}
