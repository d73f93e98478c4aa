package hlhj.fhp.burst.adapter

import android.content.Context
import hlhj.fhp.burst.bean.MyBurstBean.DataBean.CommentBean

/** The comment preview of the member's own tips, shown as the feed's. */
class CommentAdp2(ctx: Context, list: ArrayList<CommentBean>) : CommentAdp(ctx, list)
