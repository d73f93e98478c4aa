/*
 * Shows one post in detail: a header view built from Intent extras and, below it, a list of the
 * post's comments fetched from the server. onCreate inflates the header and hands it to the
 * adapter in initRecy. It then fills the header according to the "type" extra and calls getData
 * with the post id held in bid. getData appends the returned comments to datas, the same list the
 * adapter renders, and refreshes the list. The send button and each comment row get listener
 * objects that receive this activity, or the adapter and the row's item, while the comment button
 * resets cid to "0".
 */
package hlhj.fhp.burst.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

import de.hdodenhof.circleimageview.CircleImageView

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.bean.BurstListBean
import hlhj.fhp.burst.bean.DetailBean
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.ninegrid.ImageInfo
import hlhj.fhp.burst.ninegrid.NineGridView
import hlhj.fhp.burst.ninegrid.preview.NineGridViewClickAdapter

class BurstDetailAty : TMActivity() {
    private var page = 1
    /**
     * Backing list of the adapter built in initRecy; this class only adds to it, so each
     * successful getData call extends it.
     */
    internal val datas = ArrayList<DetailBean.DataBean.CommentBean>()
    private lateinit var adp: BaseQuickAdapter<DetailBean.DataBean.CommentBean, BaseViewHolder>
    private lateinit var headView: View
    //或许等于0  无评论 或者是评论 或者是评论编号
    internal var bid = "";internal var cid = ""
    private var icon = ""
    internal lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burst_detail_aty)
        // The title bar is recolored only when a non-empty theme color is stored; the string must
        // be one Color.parseColor accepts, such as "#FF0000", or parsing throws.
        if (TMSharedPUtil.getTMThemeColor(this) != null && TMSharedPUtil.getTMThemeColor(this).length > 0) {
            findViewById<RelativeLayout>(R.id.loTittle).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }
        loadingDialog = LoadingDialog(this)
        val type = intent.getStringExtra("type")
        // Must be inflated before initRecy, which adds it as the adapter header; the branches
        // below then fill its views in place.
        headView = LayoutInflater.from(this@BurstDetailAty).inflate(R.layout.detail_head, null)
        initRecy()
        // Without an "icon" extra, icon keeps its empty default.
        if (intent.getStringExtra("icon")!=null){
            icon=intent.getStringExtra("icon")
        }
        // Only "1" and "2" fill the header and load comments; any other value leaves both
        // untouched, though initListener still runs.
        when (type) {
            "1" -> {
                val bean = intent.getSerializableExtra("bean") as BurstListBean.DataBean.ListBean
                bid = intent.getIntExtra("id", 0).toString()
                // Backslashes in the icon path become forward slashes, so a stored "a\\b.png"
                // loads as PUBLIC_URL + "a/b.png".
                Glide.with(this).load(Contents.PUBLIC_URL + icon.replace("\\", "/")).apply(GlideUtil.loadHeadOption()).into(headView.findViewById<CircleImageView>(R.id.userIcon))
                // Falls back to the "memberName" extra when "nickName" is missing or empty.
                if (intent.getStringExtra("nickName") != null && intent.getStringExtra("nickName").length != 0) {
                    headView.findViewById<TextView>(R.id.userName).text = intent.getStringExtra("nickName")
                } else {
                    headView.findViewById<TextView>(R.id.userName).text = intent.getStringExtra("memberName")
                }
                headView.findViewById<TextView>(R.id.tvHowLong).text = intent.getStringExtra("time")
                headView.findViewById<TextView>(R.id.tvContent).text = intent.getStringExtra("content")
                // source_type 1 fills the nine-grid with images, 2 swaps it for a video thumbnail,
                // and any other value leaves both views as the layout defines them.
                if (bean.source_type == 1) {
                    val imgs = ArrayList<ImageInfo>()
                    // Each source entry serves as both the full and the thumbnail URL; with an
                    // empty source the range 0..-1 is empty and the grid gets no images.
                    for (i in 0..bean.source.size - 1) {
                        val imageInfo = ImageInfo()
                        imageInfo.bigImageUrl = Contents.PUBLIC_URL + bean.source[i]
                        imageInfo.thumbnailUrl = Contents.PUBLIC_URL + bean.source[i]
                        imgs.add(imageInfo)
                    }
                    if (headView.findViewById<NineGridView>(R.id.nineGrideView) != null) {
                        headView.findViewById<NineGridView>(R.id.nineGrideView).adapter = NineGridViewClickAdapter(
                                this@BurstDetailAty, imgs)
                    }
                } else if (bean.source_type == 2) {
                    if (headView.findViewById<RelativeLayout>(R.id.thumbLo) != null) {
                        headView.findViewById<RelativeLayout>(R.id.thumbLo).visibility = View.VISIBLE
                    }
                    if (headView.findViewById<NineGridView>(R.id.nineGrideView) != null) {
                        headView.findViewById<NineGridView>(R.id.nineGrideView).visibility = View.GONE
                    }

                    headView.findViewById<RelativeLayout>(R.id.thumbLo).setOnClickListener {
                        val intent=Intent(this@BurstDetailAty,VideoPlayAty::class.java)
                        // The video url is passed as stored, while the thumbnail gets the
                        // PUBLIC_URL prefix.
                        intent.putExtra("url",bean.source[0])
                        intent.putExtra("img",Contents.PUBLIC_URL+bean.video_thumb)
                        startActivity(intent)
                    }
                    Glide.with(this).load(Contents.PUBLIC_URL + bean.video_thumb).into(headView.findViewById<ImageView>(R.id.imgThumb)!!)
                }


                getData(bid)
            }
            "2" -> {
                // Same header fill as type "1", but with no media and no memberName fallback.
                Glide.with(this).load(Contents.PUBLIC_URL+icon.replace("\\","/")).apply(GlideUtil.loadHeadOption()).into(headView.findViewById<CircleImageView>(R.id.userIcon))
                headView.findViewById<TextView>(R.id.userName).text = intent.getStringExtra("nickName")
                headView.findViewById<TextView>(R.id.tvHowLong).text = intent.getStringExtra("time")
                headView.findViewById<TextView>(R.id.tvContent).text = intent.getStringExtra("content")
                bid = intent.getIntExtra("id", 0).toString()
                getData(bid)
            }
        }
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.btExit).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id.btComment).setOnClickListener {
            // Making the field focusable in touch mode before requestFocus lets it take focus, so
            // showSoftInput has a focused target.
            findViewById<EditText>(R.id.etContent).isFocusable = true
            findViewById<EditText>(R.id.etContent).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.etContent).requestFocus()
            //打开软件盘
            val imm = findViewById<EditText>(R.id.etContent).context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.etContent), 0)
            // Each tap on the comment button sets cid back to "0" and the hint back to the layout's.
            cid = "0"
            findViewById<EditText>(R.id.etContent).hint = "写评论"
        }

        // SendClickListener receives this activity; bid, cid, datas, loadingDialog and getData are
        // internal, so code in the same module can reach them.
        findViewById<TextView>(R.id.btSend).setOnClickListener(
                object : SendClickListener( this){

                }
        )
    }

    private fun initRecy() {
        // The adapter holds datas itself, so adding to datas and calling notifyDataSetChanged is
        // enough to redraw the rows.
        adp = object : BaseQuickAdapter<DetailBean.DataBean.CommentBean, BaseViewHolder>(R.layout.comment_detail_item, datas) {
            override fun convert(helper: BaseViewHolder?, item: DetailBean.DataBean.CommentBean?) {

                Glide.with(mContext).load(Contents.PUBLIC_URL+item?.head_pic?.replace("\\","/")).apply(GlideUtil.loadHeadOption()).into(helper?.getView<ImageView>(R.id.userIcon)!!)
                // A non-null, non-empty nickname wins; otherwise member_name is shown.
                if (item?.member_nickname!=null&&!item?.member_nickname?.isEmpty()!!){
                    helper?.setText(R.id.userName,item?.member_nickname)
                }else{
                    helper?.setText(R.id.userName,item?.member_name)
                }
                helper?.setText(R.id.tvContent,item?.content)
                // Each bound row gets its own ConvertClickListener, built with this adapter and
                // that row's comment.
                helper?.getView<LinearLayout>(R.id.lo)?.setOnClickListener(
                        object : ConvertClickListener( this,item){

                        }
                )
                // create_at is turned into a Long and formatted by TimeUtils for display.
                helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item?.create_at!!.toLong()))
                // The quoted reply block is shown only when the comment has a p_comment; for
                // example, a parent with nickname "abc" and content "ok" shows "@abc:" followed by
                // "ok".
                if (item?.p_comment==null){
                    helper?.setVisible(R.id.lorep,false)
                }else{
                    helper?.setVisible(R.id.lorep,true)
                    helper?.setText(R.id.name,"@"+item?.p_comment?.user_nickname+":")
                    helper?.setText(R.id.tvRep,item?.p_comment?.content)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adp
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        // The header sits at adapter position 0, above every comment row.
        adp.addHeaderView(headView)
    }

    internal fun getData(bid: String) {
        // page is sent as the "page" parameter; this class never changes it from 1.
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.DETAIL)
                .params("burst_id", bid)
                .params("page", page)
                .execute(object : StringCallback() {
                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // The dialog is dismissed again in both onSuccess and onError.
                        loadingDialog.show()
                    }

                    override fun onSuccess(response: Response<String>?) {
                        loadingDialog.dismiss()
                        val json=response?.body()
                        val bean=Gson().fromJson(json,DetailBean::class.java)
                        // A null parse or a code other than 1 leaves the list unchanged and shows
                        // no message.
                        if (bean!=null&&bean?.code==1){
                            // Comments are added after any already in datas rather than replacing
                            // them.
                            datas.addAll(bean.data.comment)
                            adp.notifyDataSetChanged()
                        }

                    }

                    // Any request failure dismisses the dialog and shows the network-error toast;
                    // datas is left as it was.
                    override fun onError(response: Response<String>?) {
                        loadingDialog.dismiss()
                        Toast.makeText(this@BurstDetailAty, "网络异常", Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
