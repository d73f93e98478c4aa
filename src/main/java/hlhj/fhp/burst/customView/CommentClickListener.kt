/*
 * On click, sends an OkGo GET request carrying the stored token, the popup's bid and cid, and its
 * typed text, then hands the reply to CommentCallback.
 */
package hlhj.fhp.burst.customView

import android.view.View
import android.widget.EditText
import com.lzy.okgo.OkGo
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.R

internal class CommentClickListener(val pop: EditPop) : View.OnClickListener {
    override fun onClick(view: View) {
        // The text is read from etContent at click time, so each click sends what is typed then.
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.COMMENT)
            .params("token", TMSharedPUtil.getTMToken(pop.context))
            .params("burst_id", pop.bid)
            .params("content", pop.contentView.findViewById<EditText>(R.id.etContent).text.toString())
            .params("comment_id", pop.cid)
            .execute(CommentCallback(this))
    }

}
