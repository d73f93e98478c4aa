/*
 * Acts as one facade over the config, login and user models. Each method forwards its arguments
 * and callback unchanged to the matching singleton in the impl package, passing along the Context
 * held in mContext. It keeps no request state of its own, so a call here behaves like calling that
 * model directly. getInstance must be called first, because every forwarding method reads
 * mContext.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.inf.TMIConfigModel;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.inf.impl.TMIConfigModelImpl;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.inf.impl.TMIUserModelImpl;

import io.reactivex.annotations.NonNull;

import java.util.LinkedHashMap;

public class TMModelManager implements TMIConfigModel, TMILoginModel, TMIUserModel {
    static TMModelManager instance;
    static Context mContext;

    /**
     * Each call replaces mContext with the given context even when the instance already exists, so
     * later forwarded calls pass the most recent one to the impls' getInstance.
     */
    public static TMModelManager getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new TMModelManager();
        }
        return instance;
    }

    @Override
    public void getConfig(String name, RxStringCallback callback) {
        // Config requests go to TMIConfigModelImpl, with name passed through exactly as given.
        TMIConfigModelImpl.getInstance(mContext).getConfig(name, callback);
    }

    @Override
    public void login(String params, TMUserCallback<TMUser> callback) {
        // The three login-related calls go to TMILoginModelImpl, and the typed user or
        // validate-code callback is passed through untouched.
        TMILoginModelImpl.getInstance(mContext).login(params, callback);
    }

    @Override
    public void getValidateCode(String account, @NonNull TMValidateCodeCallback<TMValidateCode> callback) {
        // The @NonNull annotation only documents that a callback is expected; this method performs
        // no check of its own.
        TMILoginModelImpl.getInstance(mContext).getValidateCode(account, callback);
    }

    @Override
    public void loginThird(String params, TMUserCallback<TMUser> callback) {
        TMILoginModelImpl.getInstance(mContext).loginThird(params, callback);
    }

    @Override
    public void updateMember(String params, RxResultCallback<TMResponse> callback) {
        // From here on, every call goes to TMIUserModelImpl and reports back through an
        // RxResultCallback of TMResponse.
        TMIUserModelImpl.getInstance(mContext).updateMember(params, callback);
    }

    @Override
    public void checkPass(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).checkPass(params, callback);
    }

    @Override
    public void changeHeadPic(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).changeHeadPic(params, callback);
    }

    @Override
    public void checkCode(String smsCode, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).checkCode(smsCode, callback);
    }

    @Override
    public void updatePassword(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).updatePassword(params, callback);
    }

    @Override
    public void getMessage(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        // The list-style calls for messages, collections, history and comments take an ordered map
        // of parameters rather than a string, and the map is forwarded as is.
        TMIUserModelImpl.getInstance(mContext).getMessage(params, callback);
    }

    @Override
    public void readMessage(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).readMessage(params, callback);
    }

    @Override
    public void deleteMessage(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).deleteMessage(params, callback);
    }

    @Override
    public void addCollection(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).addCollection(params, callback);
    }

    @Override
    public void deleteCollection(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).deleteCollection(params, callback);
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).getCollection(params, callback);
    }

    @Override
    public void addHistory(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).addHistory(params, callback);
    }

    @Override
    public void deleteHistory(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).deleteHistory(params, callback);
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).getHistory(params, callback);
    }

    @Override
    public void addComment(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).addComment(params, callback);
    }

    @Override
    public void deleteComment(String commentId, RxResultCallback<TMResponse> callback) {
        // deleteComment receives only the comment id as its string, where the other delete calls
        // receive a params string.
        TMIUserModelImpl.getInstance(mContext).deleteComment(commentId, callback);
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).getComment(params, callback);
    }
}
