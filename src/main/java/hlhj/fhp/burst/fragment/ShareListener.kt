/*
 * Builds a link share for a feed tip and hands it to the TMShareUtil instance. The title falls
 * back from nickname to member name. The thumb is the video cover when source_type is 2 and the
 * first picture otherwise.
 */
package hlhj.fhp.burst.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean

/** Shares the tip as a link to its page, with its writer, its text and its first picture. */
class ShareListener(private val adapter: BaseQuickAdapter<ListBean, BaseViewHolder>, private val bean: ListBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val share = TMLinkShare()
        share.title = if (bean.member_nickname.isNullOrEmpty()) bean.member_name else bean.member_nickname
        share.description = bean.content
        // The elvis belongs to the else branch, so a tip with no pictures gets an empty thumb
        // rather than null.
        share.thumb = if (bean.source_type == 2) bean.video_thumb else bean.source.firstOrNull() ?: ""
        share.url = Contents.PUBLIC_URL + Contents.SHARE + "?burst_id=" + bean.id
        TMShareUtil.getInstance(v.context).shareLink(share)
    }
}
