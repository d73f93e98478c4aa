/*
 * Stand-in for Qiniu's camera streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves. No
 * camera or encoder can be had here: see MediaStreamingManager.
 */
package com.qiniu.pili.droid.streaming;

/** Which camera, and how it previews. */
public class CameraStreamingSetting {
    private int cameraId;

    public enum PREVIEW_SIZE_LEVEL {
        SMALL, MEDIUM, LARGE
    }

    public enum PREVIEW_SIZE_RATIO {
        RATIO_4_3, RATIO_16_9
    }

    public CameraStreamingSetting setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public int getCameraId() {
        return cameraId;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }

    public CameraStreamingSetting setFocusMode(String mode) {
        return this;
    }
}
