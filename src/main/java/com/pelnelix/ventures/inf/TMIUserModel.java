/*
 * Declares seventeen member operations covering profile, password and code checks, messages,
 * collections, history and comments, each reporting a TMResponse through an RxResultCallback.
 * Actions that change data take one params string, while the four list reads take a map.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;

import java.util.LinkedHashMap;

public interface TMIUserModel {

    void updateMember(String params, RxResultCallback<TMResponse> callback);

    void checkPass(String params, RxResultCallback<TMResponse> callback);

    void changeHeadPic(String params, RxResultCallback<TMResponse> callback);

    void checkCode(String params, RxResultCallback<TMResponse> callback);

    void updatePassword(String params, RxResultCallback<TMResponse> callback);

    /**
     * Like getCollection, getHistory and getComment, this takes a LinkedHashMap, which keeps its
     * entries in the order they were put in.
     */
    void getMessage(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback);

    void readMessage(String params, RxResultCallback<TMResponse> callback);

    void deleteMessage(String params, RxResultCallback<TMResponse> callback);

    void addCollection(String params, RxResultCallback<TMResponse> callback);

    void deleteCollection(String params, RxResultCallback<TMResponse> callback);

    void getCollection(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback);

    void addHistory(String params, RxResultCallback<TMResponse> callback);

    void deleteHistory(String params, RxResultCallback<TMResponse> callback);

    void getHistory(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback);

    void addComment(String params, RxResultCallback<TMResponse> callback);

    void deleteComment(String params, RxResultCallback<TMResponse> callback);

    void getComment(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback);
}
