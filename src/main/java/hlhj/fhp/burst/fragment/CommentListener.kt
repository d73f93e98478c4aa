/*
 * Opens the comment pop for one feed tip as a top-level comment. Once the server accepts the
 * comment, it builds a CommentBean from the returned id, the sent text and the member read through
 * TMSharedPUtil, appends it to the tip's comments and redraws the whole list. The host context
 * must be an Activity with an R.id.father view, because that view anchors the pop.
 */
package hlhj.fhp.burst.fragment

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean
import hlhj.fhp.burst.customView.EditPop

/** Opens the comment box for the tip; a sent comment shows under the tip at once, written by the member. */
class CommentListener(private val adapter: BaseQuickAdapter<ListBean, BaseViewHolder>, private val bean: ListBean,
                      private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View) {
        EditPop(v.context, bean.id.toString(), "0", object : EditPop.CommentSuccessListener {
            override fun commentSuccess(str: String, id: String) {
                val user = TMSharedPUtil.getTMUser(v.context)
                val comment = ListBean.CommentBean()
                // toInt throws NumberFormatException if the server sends an id that is not a whole
                // number.
                comment.id = id.toInt()
                comment.one_member_name = user.member_name
                comment.one_member_nickname = user.member_real_name
                comment.one_content = str
                bean.comment.add(comment)
                adapter.notifyDataSetChanged()
            }
        }).showAtLocation((v.context as Activity).findViewById<View>(R.id.father), Gravity.CENTER_VERTICAL, 0, 0)
    }
}
