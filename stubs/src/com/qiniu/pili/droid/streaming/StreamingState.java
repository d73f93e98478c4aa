/*
 * Stand-in for Qiniu's camera streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves. No
 * camera or encoder can be had here: see MediaStreamingManager.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, OPEN_CAMERA_FAIL, AUDIO_RECORDING_FAIL
}
