/*
 * Bridges JavaScript in a Cordova WebView to native code: execute dispatches each action by name
 * to post EventBus events, start activities, or answer with stored user and base-config JSON. The
 * plugin registers itself on the default EventBus in initialize and unregisters in onDestroy, so
 * receiveMessage can pass TMCallBackMessageEvent replies back to the page in between. A
 * sendMessage action stores its CallbackContext in a field, and later reply events answer through
 * that stored context, so replies can only reach the page after at least one sendMessage.
 */
package com.pelnelix.ventures.plugins.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.event.TMInterceptTouchEvent;
import com.pelnelix.ventures.event.TMSendMessageEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class TMController extends CordovaPlugin {

    /**
     * Context of the most recent sendMessage action; each new sendMessage replaces it, and it
     * stays null until the first one.
     */
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // initialize from throwing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false only for unknown action names, which tells Cordova the action was not
        // handled; every matched branch returns true even when it ends up doing nothing, such as
        // an empty class name.
        boolean ret = false;
        if (action.equals("sendMessage")) {
            // Stored before the event is posted so that a reply event produced in response can
            // find this context.
            this.callbackContext=callbackContext;
            // getString throws JSONException when fewer than two arguments are given, and the
            // exception leaves execute.
            sendMessage(args.getString(0), args.getString(1));
            ret = true;
        } else if (action.equals("interceptTouchEvent")){
            interceptTouchEvent(args.getString(0));
            ret = true;
        } else if(action.equals("openNativeInterface")){
            String className = args.getString(0);
            String arguments = args.getString(1);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // The page names the activity class itself; an unknown name ends in
                    // ClassNotFoundException, which is only printed, and the callback is not
                    // answered.
                    Intent intent = new Intent(cordova.getActivity(), Class.forName(className));
                    if (!TextUtils.isEmpty(arguments)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("multi_window_arguments", arguments);
                        intent.putExtras(bundle);
                    }
                    // resolveActivity returns null when nothing can handle the intent, so the
                    // activity is started only when it resolves, which avoids
                    // ActivityNotFoundException.
                    if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                        cordova.getActivity().startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            ret = true;
        } else if(action.equals("openHtmlInterface")){
            String loadUrl = args.getString(0);
            String configXml = args.getString(1);
            String arguments = args.getString(2);
            if (!TextUtils.isEmpty(loadUrl)) {
                Intent intent = new Intent(cordova.getActivity(), TMWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_url", loadUrl);
                // config_xml is stored even when empty, while multi_window_arguments is added only
                // when non-empty.
                bundle.putString("config_xml", configXml);
                if (!TextUtils.isEmpty(arguments)) {
                    bundle.putString("multi_window_arguments", arguments);
                }
                intent.putExtras(bundle);
                if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    cordova.getActivity().startActivity(intent);
                }
            }
            ret = true;
        } else if (action.equals("getUser")) {
            // getTMUser returns an empty string when no user is stored, which leads to the error
            // branch.
            String json = getTMUser();
            if (!TextUtils.isEmpty(json)) {
                callbackContext.success(json);
            } else {
                callbackContext.error(json);
            }
            ret = true;
        } else if (action.equals("getBaseConfig")) {
            String json = getTMBaseConfig();
            if (!TextUtils.isEmpty(json)){
                callbackContext.success(json);
            } else {
                callbackContext.error(json);
            }
            ret = true;
        } else if(action.equals("openLoginInterface")) {
            // Implicit action built from the app's package name; for a package "a.b" the action is
            // "a.b.usercenter.login", and it only resolves if an activity declares that action.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.login");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            ret = true;
        } else if(action.equals("openUCMainInterface")) {
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".usercenter.UCMain");
            if (cordova.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                cordova.getActivity().startActivity(intent);
            }
            ret = true;
        }
        return ret;
    }


    /**
     * 消息广播
     */
    private void sendMessage(String action,String message){
        // Posts on the default bus; whatever subscribes to TMSendMessageEvent handles it, and any
        // answer comes back as a TMCallBackMessageEvent.
        TMSendMessageEvent event = new TMSendMessageEvent();
        event.action = action;
        event.message = message;
        EventBus.getDefault().post(event);
    }

    /**
     * 拦截触摸事件
     */
    private void interceptTouchEvent(String data){
        TMInterceptTouchEvent event = new TMInterceptTouchEvent();
        event.data = data;
        EventBus.getDefault().post(event);
    }

    /**
     * MAIN thread mode delivers on the UI thread; the null check drops replies that arrive before
     * any sendMessage has stored a context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(TMCallBackMessageEvent messageEvent){
        if(callbackContext == null){
            return;
        }
        // A result of 0 counts as success; any other value is reported as an error with the same
        // message.
        if(messageEvent.result == 0){
            callbackContext.success(messageEvent.message);
        }else{
            callbackContext.error(messageEvent.message);
        }
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息的json字符串
     */
    public String getTMUser() {
        String tmUserStr = "";
        // Reads the user from shared preferences through TMSharedPUtil and serializes it with
        // Gson; a null user yields the empty string.
        TMUser tmUser = TMSharedPUtil.getTMUser(cordova.getContext());
        if (tmUser != null) {
            Gson gson = new Gson();
            tmUserStr = gson.toJson(tmUser);
        }
        return tmUserStr;
    }

    /**
     * 获取基础配置信息
     */
    public String getTMBaseConfig(){
        return TMSharedPUtil.getTMBaseConfigString(cordova.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus stop holding this plugin and stops events reaching it after
        // destruction.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
