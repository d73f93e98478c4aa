package hlhj.fhp.burst.customView

import android.widget.EditText
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import hlhj.fhp.burst.R

/** The comment's reply: on code 1 the pop's listener gets the text and the new id and the pop closes. */
internal class CommentCallback(private val listener: CommentClickListener) : StringCallback() {
    override fun onSuccess(response: Response<String>?) {
        val pop = listener.pop
        val reply = Gson().fromJson(response?.body(), JsonObject::class.java)
        if (reply != null && reply.get("code").asInt == 1) {
            val text = pop.contentView.findViewById<EditText>(R.id.etContent).text.toString()
            pop.listener.commentSuccess(text, reply.getAsJsonObject("data").get("id").asString)
            pop.dismiss()
        } else {
            Toast.makeText(pop.context, reply?.get("msg")?.asString, Toast.LENGTH_SHORT).show()
        }
    }
}
