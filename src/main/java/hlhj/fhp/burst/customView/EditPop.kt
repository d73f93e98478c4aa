package hlhj.fhp.burst.customView

import android.content.Context
import android.widget.PopupWindow
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import hlhj.fhp.burst.R

/**
 * The comment box over a list: sends its text as a comment on tip bid answering comment cid ("0" for the tip
 * itself), and tells the listener the text and the new comment's id once the server has it.
 */
class EditPop(val context: Context, val bid: String, val cid: String, val listener: CommentSuccessListener)
    : PopupWindow(LayoutInflater.from(context).inflate(R.layout.burst_edit_pop, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface CommentSuccessListener {
        fun commentSuccess(str: String, id: String)
    }

    init {
        setBackgroundDrawable(ColorDrawable(0))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView.findViewById<android.view.View>(R.id.btSend).setOnClickListener(CommentClickListener(this))
    }
}
