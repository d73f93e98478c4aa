/*
 * Plays an ad clip with every control hidden except the loading indicator. Requests for fullscreen
 * or tiny windows are ignored. When playback completes on its own, the player hides itself, and
 * hides its parent too if that parent is a ViewGroup tagged "ad_container". Each UI-state change
 * hides the start button again after the base class has run.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.jzvd.JZVideoPlayerStandard;

public class AdPlayer extends JZVideoPlayerStandard {
    public AdPlayer(Context context) {
        super(context);
        ACTION_BAR_EXIST = false;
        TOOL_BAR_EXIST = false;
    }

    public AdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        ACTION_BAR_EXIST = false;
        TOOL_BAR_EXIST = false;
    }


    @Override
    public void init(Context context) {
        super.init(context);
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startWindowFullscreen() {

    }

    @Override
    public void startWindowTiny() {

    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToComplete() {
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToError() {
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setVisibility(INVISIBLE);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup adGroup = (ViewGroup) parent;
            if ("ad_container".equals(adGroup.getTag())) {
                adGroup.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int coverImg, int bottomPro) {
        super.setAllControlsVisiblity(
                View.GONE,
                View.GONE,
                View.GONE,
                loadingPro,
                View.GONE,
                View.GONE,
                View.GONE
        );
    }
}
