/*
 * Sends the comment as a GET carrying the token, the tip id bid and the typed text. comment_id is
 * "0" for a comment on the tip, or the stored cid for a reply. A code 1 reply clears the box and
 * its reply target, empties datas and calls getData again; any other code shows the server's msg
 * as a toast.
 */
package hlhj.fhp.burst.activitys

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BaseBean

/** "发送" in the detail: sends the typed comment on the tip, answering comment cid, then reloads the comments. */
open class SendClickListener(private val aty: BurstDetailAty) : View.OnClickListener {
    override fun onClick(v: View) {
        val et = aty.findViewById<EditText>(R.id.etContent)
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.COMMENT)
                .params("token", TMSharedPUtil.getTMToken(aty))
                .params("burst_id", aty.bid)
                .params("content", et.text.toString())
                .params("comment_id", if (aty.cid.isEmpty()) "0" else aty.cid)
                .execute(object : StringCallback() {
                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        // The loading dialog opens as the request starts and is closed at the top
                        // of onSuccess.
                        aty.loadingDialog.show()
                    }

                    override fun onSuccess(response: Response<String>?) {
                        aty.loadingDialog.dismiss()
                        // A null body makes Gson return null, so reply is null and the toast
                        // branch runs with no message.
                        val reply = Gson().fromJson(response?.body(), BaseBean::class.java)
                        if (reply?.code == 1) {
                            et.setText("")
                            et.hint = "写评论"
                            // Resetting to "0" makes the next send a plain comment again unless
                            // another comment is tapped first.
                            aty.cid = "0"
                            aty.datas.clear()
                            aty.getData(aty.bid)
                        } else {
                            Toast.makeText(aty, reply?.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }
}
