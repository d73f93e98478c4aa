/*
 * The reply target lives on BurstDetailAty as cid. A click stores the tapped comment's id there,
 * then points the comment box at that comment through its hint, focus and keyboard.
 * SendClickListener's next send then uses that id as comment_id.
 */
package hlhj.fhp.burst.activitys

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.DetailBean

/** A tap on a comment in the detail: the next comment sent answers it. */
open class ConvertClickListener(private val adapter: BaseQuickAdapter<DetailBean.DataBean.CommentBean, BaseViewHolder>,
                                private val item: DetailBean.DataBean.CommentBean?) : View.OnClickListener {
    override fun onClick(v: View) {
        // The cast needs the clicked view to belong to a BurstDetailAty; any other context throws
        // ClassCastException.
        val aty = v.context as BurstDetailAty
        aty.cid = item!!.id.toString()
        val et = aty.findViewById<EditText>(R.id.etContent)
        et.hint = "回复 " + (if (item.member_nickname.isNullOrEmpty()) item.member_name else item.member_nickname)
        // Without focus in touch mode, requestFocus() from a tap would not move focus to the box,
        // and showSoftInput would not open the keyboard.
        et.isFocusableInTouchMode = true
        et.requestFocus()
        (aty.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et, 0)
    }
}
