/*
 * Sends one GET per tap to toggle the member's like on a tip, with the stored token and the tip
 * id. The request carries no direction, so the server decides it, and the local bean changes only
 * after a reply with code 1. On success the bean's like flag and count flip and the button is
 * redrawn; any other reply toasts the server's msg, which may be null if the body did not parse.
 */
package hlhj.fhp.burst.fragment

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean

/** Likes the tip, or takes the like back, and shows the new count and heart once the server agrees. */
class ThumbsUpListener(private val adapter: BaseQuickAdapter<ListBean, BaseViewHolder>, private val bean: ListBean,
                       private val btZan: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.DIANZAN)
                .params("token", TMSharedPUtil.getTMToken(v.context))
                .params("burst_id", bean.id)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val reply = Gson().fromJson(response?.body(), BaseBean::class.java)
                        if (reply?.code == 1) {
                            // The old state picks both the change and the icon: liked with 5 likes
                            // becomes unliked with 4 and the ic_bl_dianzan heart.
                            val liked = bean.is_laud == 1
                            bean.is_laud = if (liked) 0 else 1
                            bean.laud_num += if (liked) -1 else 1
                            btZan.text = bean.laud_num.toString()
                            val img = v.resources.getDrawable(if (liked) R.drawable.ic_bl_dianzan else R.drawable.ic_bl_dianzan1)
                            // setCompoundDrawables draws nothing without bounds, so they are set
                            // to the drawable's own size.
                            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                            btZan.setCompoundDrawables(img, null, null, null)
                        } else {
                            Toast.makeText(v.context, reply?.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }
}
