package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Callable;

/**
 * Stands in for Firebase Storage's StorageTask (com.google.firebase:firebase-storage is not served
 * by the registry): runs its work on a thread of its own and calls the listeners on the main
 * thread with the result or the failure.
 */
public abstract class StorageTask<ResultT> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSuccessListener<? super ResultT> successListener;
    private OnFailureListener failureListener;
    private ResultT result;
    private Exception failure;
    private boolean inProgress = true;
    private boolean canceled;

    StorageTask(final Callable<ResultT> work) {
        new Thread(() -> {
            try {
                complete(work.call(), null);
            } catch (Exception e) {
                complete(null, e);
            }
        }).start();
    }

    private synchronized void complete(ResultT result, Exception failure) {
        this.result = result;
        this.failure = failure;
        inProgress = false;
        notifyListeners();
    }

    /**
     * Listeners added before or after the work ends hear of it once, on the main thread.
     */
    private void notifyListeners() {
        if (inProgress || canceled) return;
        final OnSuccessListener<? super ResultT> success = (failure == null) ? successListener : null;
        final OnFailureListener failed = (failure != null) ? failureListener : null;
        successListener = null;
        failureListener = null;
        if (success != null) mainHandler.post(() -> success.onSuccess(result));
        if (failed != null) mainHandler.post(() -> failed.onFailure(failure));
    }

    public synchronized StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        successListener = listener;
        notifyListeners();
        return this;
    }

    public synchronized StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        notifyListeners();
        return this;
    }

    public synchronized boolean isInProgress() {
        return inProgress;
    }

    public synchronized boolean cancel() {
        canceled = true;
        return inProgress;
    }
}
