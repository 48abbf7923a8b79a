// Stand-in for Google Play Core's com.google.android.play.core.tasks.OnSuccessListener (Play asset delivery).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
