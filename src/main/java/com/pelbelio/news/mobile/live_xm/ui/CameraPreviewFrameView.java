package com.pelbelio.news.mobile.live_xm.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The surface the camera preview is drawn on while a live is pushed.
 */
public class CameraPreviewFrameView extends GLSurfaceView {
    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
