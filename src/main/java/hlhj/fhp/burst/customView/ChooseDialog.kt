/*
 * A dialog fragment showing a title, three choice buttons and a cancel button. Each choice first
 * dismisses the dialog, then calls the matching listener method; cancel only dismisses.
 */
package hlhj.fhp.burst.customView

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import hlhj.fhp.burst.R

/** Asks where the tip's media comes from: the camera, the pictures or the videos. */
class ChooseDialog() : DialogFragment() {
    interface OnChooseCommitListener {
        fun shoot()
        fun img()
        fun video()
    }

    /**
     * Title and listener live only in this instance: a fragment the system re-creates through the
     * no-argument constructor starts with an empty title and no listener.
     */
    private var title = ""
    private var listener: OnChooseCommitListener? = null

    constructor(title: String) : this() {
        this.title = title
    }

    fun setListener(listener: OnChooseCommitListener) {
        this.listener = listener
    }

    /**
     * With no listener set, every button only dismisses the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.burst_choose_dialog, container, false)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<View>(R.id.btShoot).setOnClickListener { dismiss(); listener?.shoot() }
        view.findViewById<View>(R.id.btImg).setOnClickListener { dismiss(); listener?.img() }
        view.findViewById<View>(R.id.btVideo).setOnClickListener { dismiss(); listener?.video() }
        view.findViewById<View>(R.id.btCancel).setOnClickListener { dismiss() }
        return view
    }
}
