/*
 * Shows a bare progress spinner on a transparent window; touching outside does not close it, but
 * Back can still cancel it.
 */
package hlhj.fhp.burst.customView

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** A spinner shown while a request runs. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
