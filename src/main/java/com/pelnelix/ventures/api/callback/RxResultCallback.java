package com.pelnelix.ventures.api.callback;

/**
 * Receives code and msg of a reply, and the whole reply parsed as T.
 */
public abstract class RxResultCallback<T> {

    public abstract void onNext(Object tag, int code, String msg, T data);

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable cause);
}
