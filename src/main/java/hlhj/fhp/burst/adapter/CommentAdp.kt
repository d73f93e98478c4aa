/*
 * Adapts a fixed list of comments into one text row each, reusing recycled rows. Whether
 * member_name is empty chooses the line's form. name() picks the displayed name for each side of
 * the line.
 */
package hlhj.fhp.burst.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean.CommentBean

/**
 * A tip's comment preview, one line a comment: "writer：text" for a comment on the tip (member_* empty, one_* its
 * writer), "writer 回复 target：text" for a reply.
 */
open class CommentAdp(private val ctx: Context, private val list: List<CommentBean>) : BaseAdapter() {
    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    /**
     * The comment's own id serves as the row id.
     */
    override fun getItemId(position: Int) = list[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is; only its text is rewritten below.
        val view = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.burst_comment_item, parent, false)
        val c = list[position]
        view.findViewById<TextView>(R.id.tvComment).text =
                if (c.member_name.isNullOrEmpty()) name(c.one_member_nickname, c.one_member_name) + "：" + (c.one_content ?: c.content ?: "")
                else name(c.member_nickname, c.member_name) + " 回复 " + name(c.one_member_nickname, c.one_member_name) + "：" + (c.content ?: c.one_content ?: "")
        return view
    }

    /**
     * A nickname wins when it is non-empty; otherwise the login name is used, and "" if that is
     * null too.
     */
    private fun name(nickname: String?, name: String?) = if (nickname.isNullOrEmpty()) name ?: "" else nickname
}
