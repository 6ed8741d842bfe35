// Stand-in for Google Play services' Task (the Play services client is not served here): a task
// that has already succeeded with its result; listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener tied to an activity is dropped once that activity is gone.
                if (!activity.isDestroyed()) listener.onSuccess(result);
            }
        });
        return this;
    }
}
