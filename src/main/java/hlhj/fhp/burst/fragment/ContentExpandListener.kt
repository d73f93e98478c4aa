package hlhj.fhp.burst.fragment

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean

/** "全文": shows the tip's whole text in its row and hides the button. */
class ContentExpandListener(private val holder: BaseViewHolder, private val bean: ListBean) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.setText(R.id.tvContent, bean.content)
        holder.getView<TextView>(R.id.tvContent).maxLines = 20
        v.visibility = View.GONE
    }
}
