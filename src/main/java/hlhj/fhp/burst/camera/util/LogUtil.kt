/*
 * Thin wrappers over android.util.Log; the one-argument e() logs under the module's fixed tag
 * "burst".
 */
package hlhj.fhp.burst.camera.util

import android.util.Log

/** The module's log lines. */
object LogUtil {
    private const val TAG = "burst"

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
