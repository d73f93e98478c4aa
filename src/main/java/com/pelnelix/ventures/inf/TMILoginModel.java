/*
 * Declares password login, validation-code requests and third-party login, each taking its
 * parameters as one string and answering through a typed callback.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;

import io.reactivex.annotations.NonNull;

public interface TMILoginModel {

    void login(String params, TMUserCallback<TMUser> callback);

    /**
     * The callback is marked non-null here, unlike the other two methods.
     */
    void getValidateCode(String params, @NonNull TMValidateCodeCallback<TMValidateCode> callback);

    void loginThird(String params, TMUserCallback<TMUser> callback);
}
