// Stand-in for Google Play Core's com.google.android.play.core.tasks.OnCompleteListener (Play asset delivery).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
