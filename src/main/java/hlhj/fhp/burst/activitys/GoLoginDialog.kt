/*
 * A dialog with two buttons, each of which dismisses it before the optional listener hears which
 * was chosen. The "yes" button also starts the login screen through an implicit action built from
 * the app's package name.
 */
package hlhj.fhp.burst.activitys

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import hlhj.fhp.burst.R

/** Tells a signed-out member to log in; "登录" opens the login screen. */
class GoLoginDialog(private val activity: Activity) : Dialog(activity) {
    interface OnCancelListener {
        fun cancel()
        fun yes()
    }

    private var listener: OnCancelListener? = null

    init {
        setContentView(R.layout.burst_go_login_dialog)
        // Back presses and taps outside do not close it, so only the two buttons do.
        setCancelable(false)
        findViewById<TextView>(R.id.btCancel).setOnClickListener { dismiss(); listener?.cancel() }
        findViewById<TextView>(R.id.btYes).setOnClickListener {
            dismiss()
            // For package "a.b" the action is "a.b.usercenter.login"; a matching activity must
            // declare that action.
            activity.startActivity(Intent(activity.packageName + ".usercenter.login"))
            listener?.yes()
        }
    }

    fun setListener(listener: OnCancelListener) {
        this.listener = listener
    }
}
