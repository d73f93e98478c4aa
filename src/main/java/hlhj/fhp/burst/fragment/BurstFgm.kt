/*
 * Shows a paged feed of posts under a banner header, with pull-to-refresh and load-more. Each page
 * is fetched with OkGo from the list endpoint and parsed with Gson into BurstListBean. onRefresh
 * and onResume reset page to 1 and clear datas, while onLoadmore raises page and appends. datas is
 * the list the BaseQuickAdapter was built on, so every change to it is followed by
 * notifyDataSetChanged, and the header view holds adapter position 0. Each row binds avatar, name,
 * text, likes, media and a comment preview, and replies written through EditPop are appended to
 * the local data without a new request.
 */
package hlhj.fhp.burst.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.liaoinstan.springview.container.DefaultFooter
import com.liaoinstan.springview.container.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.config.TMServerConfig
import ezy.ui.view.BannerView
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.MyListView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.activitys.BurstDetailAty
import hlhj.fhp.burst.activitys.MyBurstAty
import hlhj.fhp.burst.activitys.VideoPlayAty
import hlhj.fhp.burst.adapter.CommentAdp
import hlhj.fhp.burst.adapter.Vpadp
import hlhj.fhp.burst.bean.BurstListBean
import hlhj.fhp.burst.bean.BurstListBean.DataBean.BannerBean
import hlhj.fhp.burst.bean.BurstListBean.DataBean.ListBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.EditPop
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.ninegrid.ImageInfo
import hlhj.fhp.burst.ninegrid.NineGridView
import hlhj.fhp.burst.ninegrid.preview.NineGridViewClickAdapter
import java.io.Serializable

/**
 * Registered as the SpringView listener in initSp, so pulls call onRefresh and onLoadmore on this
 * fragment directly.
 */
class BurstFgm : Fragment(), SpringView.OnFreshListener{
    private lateinit var rootView: View
    /**
     * Built in initView over datas. It is lateinit, so onResume, onRefresh and the request
     * callbacks must not reach it before initView has run.
     */
    internal lateinit var adp: BaseQuickAdapter<ListBean, BaseViewHolder>
    private var pagerAdp: Vpadp? = null
    /**
     * Header row holding the banner and the post button. It is added to adp in initView, which
     * moves every post one adapter position down.
     */
    internal lateinit var headview: View
    /**
     * Page number sent with each list request. It is set to 1 by refresh and resume, and raised by
     * one on each load-more.
     */
    internal var page = 1
    /**
     * Banner entries. A normal answer fills them only while the list is empty, so later pages and
     * refreshes keep the first banner.
     */
    internal val pagerDatas = java.util.ArrayList<BannerBean>()
    /**
     * The same instance is handed to adp, so it is changed in place and never reassigned, or the
     * adapter would keep showing the old list.
     */
    internal val datas = java.util.ArrayList<ListBean>()
    /**
     * Created in onCreateView before initView. It is shown in each request's onStart and dismissed
     * on both success and error.
     */
    internal lateinit var loadDialog: LoadingDialog
    private var i = 1


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base URL must be set before any request or image path is built, because every load
        // prefixes Contents.PUBLIC_URL.
        Contents.PUBLIC_URL = TMServerConfig.BASE_URL
        // Inflated without a parent; the inflated view is returned as the fragment's view.
        rootView = inflater.inflate(R.layout.home_fgm, null)
        // The loader is set on the NineGridView class rather than on one view, so it serves every
        // grid. getCacheImage returning null offers no cached bitmap, so each picture is loaded by
        // Glide in onDisplayImage.
        NineGridView.setImageLoader(object :NineGridView.ImageLoader{
            override fun getCacheImage(url: String?): Bitmap? {
                return null
            }

            override fun onDisplayImage(context: Context?, imageView: ImageView?, url: String?) {
                // context and imageView are asserted non-null, so a null from the grid would throw
                // here.
                Glide.with(context!!)
                        .load(url)
                        .apply(GlideUtil.loadImageOption())
                        .into(imageView!!)
            }
        })
        val c = context!!
        // If any one of the four permissions is missing, all four are requested together under
        // request code 0, not only the missing one.
        if ((ContextCompat.checkSelfPermission(c, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(c,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(c, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(c, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO),
                    0)
        }

        // The title bar takes the stored theme colour only when it is non-null and non-empty.
        // Otherwise the layout's own background stays, and Color.parseColor throws on a value it
        // cannot read.
        if (TMSharedPUtil.getTMThemeColor(context) != null && TMSharedPUtil.getTMThemeColor(context).length > 0)
            rootView.findViewById<RelativeLayout>(R.id.loTittle).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(context)))

        loadDialog = LoadingDialog(c)
        // initView reads rootView, so the layout has to be inflated before this call.
        initView()



        // The exit button closes the whole host activity, not just this fragment.
        rootView.findViewById<ImageView>(R.id.btExit).setOnClickListener {
            activity!!.finish()
        }
        return rootView
    }


    /**
     * type 1 replaces datas with the answer's posts, and any other value appends them. page must
     * already hold the page to fetch, because it is read when the request is built.
     */
    private fun initData(type: Int) {
        // The saved token goes with the page number. The 500 branch below repeats the request
        // without it.
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.LIST)
                .params("page", page)
                .params("token",TMSharedPUtil.getTMToken(context))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        loadDialog.dismiss()
                        // An answer that comes after the user left the screen, when the fragment
                        // has no view, is dropped.
                        if (view == null) return
                        // The pull animation ends before parsing, so it stops even when the body
                        // cannot be used.
                        view!!.findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                        val str = response?.body()
                        // Gson gives null for a null or empty body, and a null bean falls past
                        // both branches below.
                        val bean = Gson().fromJson<BurstListBean>(str, BurstListBean::class.java)
                        // Codes other than 1 and 500 leave the list and banner as they were and
                        // show no message.
                        if (bean != null && bean.code == 1) {
                            // Clearing here, when the answer arrives, means the list ends up
                            // holding only this page's posts.
                            if (type == 1) {
                                datas.clear()
                            }
                            datas.addAll(bean.data.list)
                            // The banner is built only while pagerDatas is empty, so load-more
                            // pages and refreshes do not rebuild it.
                            if (pagerDatas.size == 0) {
                                val banner = headview.findViewById<BannerView>(R.id.banner)
                                pagerDatas.addAll(bean.data.banner)
                                // An image path containing "http" anywhere is loaded as is. Any
                                // other path is joined to PUBLIC_URL with no slash added, so
                                // "/img/a.jpg" becomes PUBLIC_URL + "/img/a.jpg".
                                banner.setViewFactory{item,_,container->
                                    val data = item as BannerBean
                                    val img = ImageView(container.context)
                                    img.scaleType = ImageView.ScaleType.FIT_XY
                                    if (data.banner_img.contains("http")) {
                                        Glide.with(container.context)
                                                .load(data.banner_img)
                                                .apply(GlideUtil.loadImageOption())
                                                .into(img)
                                    } else {
                                        Glide.with(container.context)
                                                .load(Contents.PUBLIC_URL + data.banner_img)
                                                .apply(GlideUtil.loadImageOption())
                                                .into(img)
                                    }
                                    img
                                }
                                banner.setDataList(pagerDatas)
                                banner.start()
                            }

                            // Needed on every success because datas was changed in place.
                            adp.notifyDataSetChanged()
                        } else if (bean != null && bean.code == 500){
                            // Code 500 clears the saved token and repeats the same page request
                            // without a token. The retry's list is added to datas, and its banners
                            // are used in place of any already shown.
                            TMSharedPUtil.saveTMToken(context,"")
                            OkGo.get<String>(Contents.PUBLIC_URL + Contents.LIST)
                                    .params("page", page)
                                    .execute(object : StringCallback() {
                                        // The retry shows the loading dialog again; the first
                                        // request dismissed it on arrival.
                                        override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                            super.onStart(request)
                                            loadDialog.show()
                                        }
                                        override fun onSuccess(response: Response<String>?) {
                                            loadDialog.dismiss()
                                            if (view == null) return
                                            view!!.findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                                            val str = response?.body()
                                            val bean = Gson().fromJson<BurstListBean>(str, BurstListBean::class.java)
                                            // On the retry a code-1 answer also replaces
                                            // pagerDatas and resets the banner factory and data.
                                            if (bean != null && bean.code == 1) {
                                                    datas.addAll(bean.data.list)
                                                    adp.notifyDataSetChanged()

                                                    val banner = headview.findViewById<BannerView>(R.id.banner)
                                                    pagerDatas.clear()
                                                    pagerDatas.addAll(bean.data.banner)
                                                    banner.setViewFactory{item,_,container->
                                                        val data = item as BannerBean
                                                        val img = ImageView(container.context)
                                                        img.scaleType = ImageView.ScaleType.FIT_XY
                                                        if (data.banner_img.contains("http")) {
                                                            Glide.with(container.context)
                                                                    .load(data.banner_img)
                                                                    .apply(GlideUtil.loadImageOption())
                                                                    .into(img)
                                                        } else {
                                                            Glide.with(container.context)
                                                                    .load(Contents.PUBLIC_URL + data.banner_img)
                                                                    .apply(GlideUtil.loadImageOption())
                                                                    .into(img)
                                                        }
                                                        img
                                                    }
                                                    banner.setDataList(pagerDatas)
                                                    banner.start()
                                            } else {
                                                // Any other code on the retry shows the server's msg
                                                // text.
                                                Toast.makeText(context, bean?.msg, Toast.LENGTH_SHORT).show()
                                            }
                                        }

                                        // The view is reached with ?. because it may be gone by
                                        // the time the error arrives.
                                        override fun onError(response: Response<String>?) {
                                            loadDialog.dismiss()
                                            view?.findViewById<SpringView>(R.id.spView)?.onFinishFreshAndLoad()
                                        }
                                    })
                        }
                    }

                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        loadDialog.show()
                    }

                    // A failed request ends the dialog and the pull, as an answer does.
                    override fun onError(response: Response<String>?) {
                        loadDialog.dismiss()
                        view?.findViewById<SpringView>(R.id.spView)?.onFinishFreshAndLoad()
                    }
                })

    }








    /**
     * Must run after rootView is inflated. It wires the pull view, builds the header and row
     * adapter, and attaches both to the RecyclerView.
     */
    private fun initView() {
        // Registers this fragment as the pull listener before the list exists; no request is made
        // here.
        initSp()
        headview = LayoutInflater.from(context).inflate(R.layout.burst_head_pager, null)
        // Sets a two-line label; a tap opens MyBurstAty.
        headview.findViewById<TextView>(R.id.btGoBurst).text="我要\n爆料"
        headview.findViewById<TextView>(R.id.btGoBurst).setOnClickListener {
            val intent = Intent(context, MyBurstAty::class.java)
            startActivity(intent)
        }
        // Row binding runs for every shown or recycled row, so every branch below sets visibility
        // both ways, and views are not left as an earlier post set them.
        adp = object : BaseQuickAdapter<ListBean, BaseViewHolder>(R.layout.burst_item, datas) {
            override fun convert(burstHolder: BaseViewHolder?, dataBean: ListBean?) {
                // Logs the prefixed avatar address whether or not the path already contains
                // "http".
                LogUtil.e("info",Contents.PUBLIC_URL+dataBean?.head_pic?.replace("\\","/"))
                // Backslashes become forward slashes in both cases. A path containing "http" is
                // loaded as is, and any other path gets PUBLIC_URL plus "/", so "up\a.jpg" becomes
                // PUBLIC_URL + "/up/a.jpg".
                if (dataBean!!.head_pic.contains("http")) {
                    Glide.with(mContext)
                            .load(dataBean.head_pic.replace("\\","/"))
                            .apply(GlideUtil.loadHeadOption())
                            .into(burstHolder!!.getView<ImageView>(R.id.userIcon))
                } else {
                    Glide.with(mContext)
                            .load(Contents.PUBLIC_URL+"/"+dataBean.head_pic.replace("\\","/"))
                            .apply(GlideUtil.loadHeadOption())
                            .into(burstHolder!!.getView<ImageView>(R.id.userIcon))
                }
                // The nickname is shown when present, and member_name otherwise.
                if (dataBean.member_nickname == null ||dataBean.member_nickname.isEmpty()) {
                    burstHolder?.setText(R.id.userName, dataBean.member_name)
                } else {
                    burstHolder?.setText(R.id.userName, dataBean.member_nickname)
                }
                // Appending "" turns the count into text, so setText takes the string overload,
                // not a resource id.
                burstHolder?.setText(R.id.btZan, dataBean.laud_num.toString() + "")
                burstHolder?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(dataBean.create_at))
                val nineGridView = burstHolder?.getView<NineGridView>(R.id.nineGrideView)
                val bt_allContent = burstHolder?.getView<TextView>(R.id.btCheckAllContent)
                // Text over 70 characters shows characters 0 to 69 and the expand button. A
                // 100-character post shows 70, while exactly 70 shows in full with the button
                // hidden.
                if (dataBean.content.length > 70) {
                    burstHolder?.setText(R.id.tvContent, dataBean.content.substring(0, 70))
                    bt_allContent?.visibility = View.VISIBLE
                    bt_allContent?.setOnClickListener(ContentExpandListener(burstHolder, dataBean))
                } else {
                    burstHolder?.setText(R.id.tvContent, dataBean.content)
                    bt_allContent?.visibility = View.GONE
                }
                val tvAll = burstHolder?.getView<TextView>(R.id.btCheckAll)
                val loThumb = burstHolder?.getView<RelativeLayout>(R.id.thumbLo)
                val imgThumb = burstHolder?.getView<ImageView>(R.id.imgThumb)
                val imgComment = burstHolder?.getView<ImageView>(R.id.btComment)
                val btZan = burstHolder?.getView<TextView>(R.id.btZan)
                val btShare = burstHolder?.getView<ImageView>(R.id.btShare)

                // Inside the object expression, this is the adapter, so the share handler receives
                // the adapter and the post.
                btShare!!.setOnClickListener(ShareListener(this,dataBean))

                // is_laud 1 picks the filled icon. setCompoundDrawables draws with the bounds it
                // is given, so bounds are set from the drawable's minimum size first.
                if (dataBean.is_laud == 1) {
                    val img = resources.getDrawable(R.drawable.ic_bl_dianzan1)
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight())
                    btZan?.setCompoundDrawables(img, null, null, null)
                } else {
                    val img = resources.getDrawable(R.drawable.ic_bl_dianzan)
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight())
                    btZan?.setCompoundDrawables(img, null, null, null)
                }

                // The like handler gets the adapter, the post and the TextView that shows the
                // count and icon.
                btZan?.setOnClickListener(ThumbsUpListener(this,dataBean,btZan))


                imgComment?.setOnClickListener(CommentListener(this,dataBean,burstHolder))



                // Type 1 shows a picture grid, type 2 shows one video thumbnail, and any other
                // value shows neither.
                if (dataBean.source_type == 1) {//1图2视频
                    loThumb?.visibility = View.GONE
                    // The grid is hidden when the post has no picture paths.
                    if (dataBean.source.size > 0)
                        nineGridView?.visibility = View.VISIBLE
                    else
                        nineGridView?.visibility = View.GONE
                    val imgs = java.util.ArrayList<ImageInfo>()
                    for (i in 0..dataBean.source.size - 1) {
                        val info = ImageInfo()
                        // Grid paths are always prefixed with PUBLIC_URL, without the "http" check
                        // used for avatars and banners. The thumbnail and the full image use the
                        // same address.
                        info.thumbnailUrl = Contents.PUBLIC_URL + dataBean.source[i]
                        info.bigImageUrl = Contents.PUBLIC_URL + dataBean.source[i]
                        imgs.add(info)
                    }
                    // A new grid adapter is set on every bind, replacing the recycled row's
                    // pictures.
                    nineGridView?.adapter = NineGridViewClickAdapter(mContext, imgs)
                } else if (dataBean.source_type == 2) {
                    // A click passes source[0] to the player unprefixed, while the thumbnail path
                    // is prefixed, so a type-2 post needs at least one source entry.
                    loThumb?.visibility = View.VISIBLE
                    nineGridView?.visibility = View.GONE
                    loThumb?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent = Intent(context!!, VideoPlayAty::class.java)
                            intent.putExtra("url", dataBean.source[0])
                            intent.putExtra("img", Contents.PUBLIC_URL + dataBean.video_thumb)
                            startActivity(intent)
                        }
                    })
                    Glide.with(mContext)
                            .load(Contents.PUBLIC_URL+dataBean.video_thumb)
                            .into(imgThumb!!)
                } else {
                    // Both media views are hidden for unknown types.
                    nineGridView?.visibility = View.GONE
                    loThumb?.visibility = View.GONE
                }
                val listView = burstHolder?.getView<MyListView>(R.id.commentListView)
                var adp: ListAdapter
                // More than three comments show a three-item preview with a "view all" button. One
                // to three are listed whole, and none or null gives an empty list.
                if (dataBean.comment != null) {
                    if (dataBean.comment.size > 0) {
                        // The threshold is strict: four comments give a preview, and three are
                        // listed whole.
                        if (dataBean.comment.size > 3) {
                            tvAll?.visibility = View.VISIBLE
                            val allComment = java.util.ArrayList<ListBean.CommentBean>()
                            // Each add at index 0 pushes earlier items down, so comments A, B, C,
                            // D preview as C, B, A. Clicks index allComment, which matches what is
                            // displayed.
                            allComment.add(0, dataBean.comment[0])
                            allComment.add(0, dataBean.comment[1])
                            allComment.add(0, dataBean.comment[2])
                            adp = CommentAdp(mContext, allComment)
                            listView?.adapter = adp
                            listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                                    // A tap on a preview line opens the reply popup with the post
                                    // id and the tapped comment's id, centred on the fragment's
                                    // father layout.
                                    EditPop(mContext, dataBean.id.toString(),
                                            allComment[position].id.toString(),
                                            object: EditPop.CommentSuccessListener{
                                                override fun commentSuccess(str: String,id:String) {
                                                    val comment = ListBean.CommentBean()
                                                    comment.id = id.toInt()
                                                    comment.member_nickname = TMSharedPUtil.getTMUser(mContext).getMember_real_name()
                                                    comment.member_name = TMSharedPUtil.getTMUser(mContext).getMember_name()
                                                    // When the tapped comment has no member_name, its
                                                    // one_member fields are copied as the reply target;
                                                    // otherwise its member fields are.
                                                    if (allComment[position].member_name == null || allComment[position].member_name.isEmpty()) {
                                                        comment.one_member_name = allComment[position].one_member_name
                                                        comment.one_member_nickname = allComment[position].one_member_nickname
                                                    } else {
                                                        comment.one_member_name = allComment[position].member_name
                                                        comment.one_member_nickname = allComment[position].member_nickname
                                                    }
                                                    comment.content = str
                                                    comment.one_content = str
                                                    // Subtracting 1 skips the header row, so a post at
                                                    // holder position 3 is datas[2]. The reply goes to
                                                    // the end of the post's full comment list, and the
                                                    // rebind rebuilds the preview from it.
                                                    datas[burstHolder!!.adapterPosition-1].comment.add(
                                                            comment)
                                                    notifyDataSetChanged()
                                                }
                                            } ).showAtLocation(this@BurstFgm.view!!.findViewById<RelativeLayout>(R.id.father),
                                            Gravity.CENTER_VERTICAL, 0, 0)

                                }
                            }
                            )
                            // Opens BurstDetailAty with type "1", the whole post as a Serializable
                            // extra, and its id, names, formatted time, content and avatar path as
                            // separate extras.
                            tvAll?.setOnClickListener(
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            val intent = Intent(mContext, BurstDetailAty::class.java)
                                            intent.putExtra("type", "1")
                                            intent.putExtra("bean", dataBean as Serializable)
                                            intent.putExtra("id", dataBean.id)
                                            intent.putExtra("nickName", dataBean.member_nickname)
                                            intent.putExtra("memberName", dataBean.member_name)
                                            intent.putExtra("time", TimeUtils.convertTimeToFormat(dataBean.create_at))
                                            intent.putExtra("content", dataBean.content)
                                            intent.putExtra("icon", dataBean.head_pic)
                                            startActivity(intent)
                                        }
                                    }
                            )
                        } else {
                            // One to three comments are shown in server order with no "view all"
                            // button.
                            tvAll?.visibility = View.GONE
                            adp = CommentAdp(mContext, dataBean.comment)
                            listView?.adapter = adp
                            listView?.onItemClickListener = (object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                                    // Here the shown list is dataBean.comment itself, so position
                                    // indexes the comment that was tapped.
                                    EditPop(mContext, dataBean.id.toString(),
                                            dataBean.comment.get(position).id.toString(),
                                            object:EditPop.CommentSuccessListener {
                                                override fun commentSuccess(str: String,id:String) {
                                                    val comment = ListBean.CommentBean()
                                                    comment.id = id.toInt()
                                                    comment.member_nickname = TMSharedPUtil.getTMUser(mContext).getMember_real_name()
                                                    comment.member_name = TMSharedPUtil.getTMUser(mContext).getMember_name()
                                                    if (dataBean.comment.get(position).member_name == null || dataBean.comment.get(position).member_name.isEmpty()) {
                                                        comment.one_member_name = dataBean.comment.get(position).one_member_name
                                                        comment.one_member_nickname = dataBean.comment.get(position).one_member_nickname
                                                    } else {
                                                        comment.one_member_name = dataBean.comment.get(position).member_name
                                                        comment.one_member_nickname = dataBean.comment.get(position).member_nickname
                                                    }
                                                    comment.content = str
                                                    comment.one_content = str
                                                    // Logs the four name fields of the new reply before
                                                    // it is added.
                                                    LogUtil.e("到底是写什么数据"+comment.member_nickname+"-"+comment.member_name+"-"+comment.one_member_name+"-"+comment.one_member_nickname)  
                                                    datas[burstHolder!!.adapterPosition-1].comment.add(
                                                            comment)
                                                    notifyDataSetChanged()
                                                }
                                            }).showAtLocation(this@BurstFgm.view!!.findViewById<RelativeLayout>(R.id.father),
                                            Gravity.CENTER_VERTICAL, 0, 0)

                                }
                            })
                        }
                    } else {
                        // An empty adapter is still set so a recycled row does not keep the
                        // previous post's comments.
                        tvAll?.visibility = View.GONE
                        val allComment = java.util.ArrayList<ListBean.CommentBean>()
                        adp = CommentAdp(mContext, allComment)
                        listView?.adapter = adp
                    }
                } else {
                    // A null comment list also gets an empty adapter so the recycled row is
                    // cleared.
                    val allComment = java.util.ArrayList<ListBean.CommentBean>()
                    adp = CommentAdp(mContext, allComment)
                    listView?.adapter = adp
                }
            }

        }


        // The RecyclerView takes the adapter and a vertical LinearLayoutManager.
        rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter = adp
        rootView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        // The header goes in at position 0, which is why the reply code subtracts 1 from
        // adapterPosition.
        adp.addHeaderView(headview)
    }

    /**
     * Header and footer give the pull-down and pull-up indicators that onRefresh and onLoadmore
     * answer.
     */
    private fun initSp() {
        rootView.findViewById<SpringView>(R.id.spView).setHeader(DefaultHeader(context!!))
        rootView.findViewById<SpringView>(R.id.spView).setFooter(DefaultFooter(context!!))
        rootView.findViewById<SpringView>(R.id.spView).setListener(this)
    }

    /**
     * The page is raised before the request, and type 0 appends that page's posts to the existing
     * list.
     */
    override fun onLoadmore() {
        page++
        initData(0)
    }

    /**
     * The list is emptied and redrawn at once, before the request. initData(1) clears again when
     * the answer arrives.
     */
    override fun onRefresh() {
        page = 1
        datas.clear()
        adp.notifyDataSetChanged()
        initData(1)
    }

    /**
     * Hosts that switch pages call this instead of the lifecycle. It forwards showing to onResume
     * and hiding to onPause, so a page shown again reloads.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isResumed check keeps a visibility change from calling onResume before the fragment
        // has resumed.
        if (isVisibleToUser && this.isResumed) {
            onResume()
        } else if (!isVisibleToUser) {
            onPause()
        }// 相当于Fragment的onPause
    }

    /**
     * initData is called only from here, the pull handlers and its own 500 retry, so the first
     * load happens here when the fragment is visible.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            // A set flag is cleared and skips exactly one reload, keeping the current list and
            // scroll. The next visible resume reloads as usual.
            if (isFromImage){
                isFromImage = false
            }else{
                page = 1
                datas.clear()
                adp.notifyDataSetChanged()
                initData(1)
            }
        }
    }
    companion object {
        /**
         * Shared by every instance of this fragment, since it lives in the companion object.
         */
        var isFromImage = false
    }

}
