package com.pelnelix.ventures.api.callback;

/**
 * Receives the raw text of a reply.
 */
public abstract class RxStringCallback {

    public abstract void onNext(Object tag, String response);

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable cause);
}
