/*
 * Each constructor sets exactly one callback field, and both onNext and onError pick that one
 * field. onNext reads the body text once. A text callback gets it as is. The other callbacks get
 * it as JSON, with its type argument taken from the callback's class. Failures in reading or
 * parsing go to onError, the same route as stream errors, so each reply ends in exactly one of
 * onNext or onError.
 */
package com.pelnelix.ventures.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Reads a reply's text and hands it to the callback it was given, with its tag:
 * RxStringCallback gets the text; RxResultCallback and TMValidateCodeCallback get code, msg and the
 * whole reply parsed as their type; TMUserCallback gets code, msg and "data" parsed as its type.
 */
public class RxSubscriber<T> extends DisposableObserver<ResponseBody> {
    /**
     * Handed back unchanged with every result, so one callback shared by several requests can tell
     * their replies apart.
     */
    private final String tag;
    private RxStringCallback stringCallback;
    private RxResultCallback<T> resultCallback;
    private TMUserCallback<T> userCallback;
    private TMValidateCodeCallback<T> validateCodeCallback;
    private final Gson gson = new Gson();

    public RxSubscriber(String tag, RxStringCallback callback) {
        this.tag = tag;
        this.stringCallback = callback;
    }

    public RxSubscriber(String tag, RxResultCallback<T> callback) {
        this.tag = tag;
        this.resultCallback = callback;
    }

    public RxSubscriber(String tag, TMUserCallback<T> callback) {
        this.tag = tag;
        this.userCallback = callback;
    }

    public RxSubscriber(String tag, TMValidateCodeCallback<T> callback) {
        this.tag = tag;
        this.validateCodeCallback = callback;
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        String text;
        try {
            // The whole body is read into memory at once; an OkHttp body can be read only once.
            text = responseBody.string();
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (stringCallback != null) {
            // No JSON parsing on this path, so replies that are not JSON still arrive.
            stringCallback.onNext(tag, text);
            return;
        }
        T data;
        int code;
        String msg;
        try {
            JsonObject json = gson.fromJson(text, JsonObject.class);
            // A missing or null "code" gives 0, and a missing "msg" gives null. A non-numeric code
            // throws and goes to onError.
            code = json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsInt() : 0;
            msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null;
            // Same precedence as the dispatch below: result, then user, then validate-code.
            Object callback = resultCallback != null ? resultCallback
                    : userCallback != null ? userCallback : validateCodeCallback;
            Type type = typeOf(callback);
            // For the user callback only the "data" member is parsed. For example,
            // {"code":0,"msg":"ok","data":{"member_id":5}} parses {"member_id":5} as T. An absent
            // or null data gives null data, while code and msg still arrive.
            JsonElement source = userCallback != null ? json.get("data") : json;
            data = source == null || source.isJsonNull() ? null : gson.<T>fromJson(source, type);
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (resultCallback != null) {
            resultCallback.onNext(tag, code, msg, data);
        } else if (userCallback != null) {
            userCallback.onNext(tag, code, msg, data);
        } else if (validateCodeCallback != null) {
            validateCodeCallback.onNext(tag, code, msg, data);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (stringCallback != null) {
            stringCallback.onError(tag, e);
        } else if (resultCallback != null) {
            resultCallback.onError(tag, e);
        } else if (userCallback != null) {
            userCallback.onError(tag, e);
        } else if (validateCodeCallback != null) {
            validateCodeCallback.onError(tag, e);
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * The type argument the callback's class gives its callback base, e.g. TMUser for
     * new TMUserCallback&lt;TMUser&gt;(){...}; a raw JsonElement when it cannot be seen.
     */
    private static Type typeOf(Object callback) {
        // Walks up from the callback's own class, so a subclass of an anonymous callback still
        // finds the type argument.
        Class<?> c = callback.getClass();
        while (c != null && c != Object.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                // A type variable, as when a generic subclass passes its own T along, says nothing
                // concrete, so the search moves on to the superclass.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
            c = c.getSuperclass();
        }
        // With no concrete argument found, Gson gives back the plain JSON tree.
        return JsonElement.class;
    }
}
