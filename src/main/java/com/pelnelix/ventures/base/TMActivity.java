package com.pelnelix.ventures.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.kanhujian.R;

/**
 * Base of the app's screens: a header's back_rl finishes the screen, the status bar takes
 * getStatusBarColor(), and initTheme() runs once the subclass's onCreate has finished.
 */
public class TMActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after each setContentView: wires the layout's back_rl, if it has one, to onClick.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.back_rl);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        initTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The status bar colour: the theme colour unless a screen says otherwise.
     */
    public int getStatusBarColor() {
        return Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
    }

    /**
     * Applies the current theme to the screen's views; screens add their own.
     */
    protected void initTheme() {
    }

    public void onThemeChanged() {
        initTheme();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }
}
