/*
 * Shows the posts that the MY_BURST request returns for the stored token, in a pull-to-refresh
 * list whose rows offer likes, comments, replies and image or video previews. The activity owns
 * one list, datas, which the adapter reads and the network callback fills page by page: onResume
 * and onRefresh clear it and ask for page 1, while onLoadmore asks for the next page and appends.
 * Row handlers send like requests or open EditPop, then change the same beans in datas, so a later
 * redraw keeps the change. A server code of 500 from either request opens the login dialog, and
 * both of its buttons close the screen.
 */
package hlhj.fhp.burst.activitys

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.MyListView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.adapter.CommentAdp2
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.MyBurstBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.EditPop
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.ninegrid.ImageInfo
import hlhj.fhp.burst.ninegrid.NineGridView
import hlhj.fhp.burst.ninegrid.preview.NineGridViewClickAdapter

/**
 * The activity is its own SpringView listener, so pulling down calls onRefresh and pulling up
 * calls onLoadmore.
 */
class MyBurstAty : TMActivity(), SpringView.OnFreshListener{

    /**
     * Page number sent to the server; it is reset to 1 before every fresh load and increased by
     * one for each load-more.
     */
    private var page = 1
    private lateinit var headView: View
    /**
     * Backing list handed to the adapter; row callbacks index into it with adapterPosition - 1
     * because the header view takes adapter position 0.
     */
    internal val datas = ArrayList<MyBurstBean.DataBean>()
    private lateinit var adp: BaseQuickAdapter<MyBurstBean.DataBean, BaseViewHolder>
    internal lateinit var loadingDialog:LoadingDialog
    internal lateinit var goLoginDialog: GoLoginDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_burst_aty)
        // The title bar gets the stored theme color only when one is stored and non-empty;
        // otherwise the layout's own background stays.
        if (TMSharedPUtil.getTMThemeColor(this)!=null&&TMSharedPUtil.getTMThemeColor(this).length>0){
            findViewById<RelativeLayout>(R.id.loTittle).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }
        loadingDialog= LoadingDialog(this)
        goLoginDialog= GoLoginDialog(this)
        // Both buttons of the login prompt finish this activity, so declining and accepting both
        // leave the screen.
        goLoginDialog.setListener(object :GoLoginDialog.OnCancelListener{
            override fun cancel() {
                this@MyBurstAty.finish()
            }

            override fun yes() {
                this@MyBurstAty.finish()
            }
        })
        // initView must run before onResume, because onResume calls notifyDataSetChanged on adp,
        // which initView assigns.
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.btExit).setOnClickListener(object :  View.OnClickListener{
            override fun onClick(v: View?) {
                this@MyBurstAty.finish()

            }

        })
    }

    private fun initView() {
        initSp()
        // The header is inflated with no parent and attached later through addHeaderView, which
        // shifts every data row down by one adapter position.
        headView= LayoutInflater.from(this).inflate(R.layout.my_head,null)
        headView.findViewById<TextView>(R.id.btGoBurst).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(this@MyBurstAty,ToBurstAty::class.java)
                startActivity(intent)
            }

        })
        // The adapter binds each DataBean to one row; because views are reused, each branch below
        // sets both visible and hidden states so that a row never keeps another post's state.
        adp=object :BaseQuickAdapter<MyBurstBean.DataBean,BaseViewHolder>(R.layout.burst_item,datas){

            override fun convert(helper: BaseViewHolder?, item: MyBurstBean.DataBean?) {
                LogUtil.e("info",Contents.PUBLIC_URL+item?.iconName?.replace("\\","/"))

                // Backslashes in iconName become forward slashes before the path is appended to
                // PUBLIC_URL, e.g. "a\b.png" loads PUBLIC_URL + "a/b.png".
                Glide.with(mContext).load(Contents.PUBLIC_URL+item?.iconName?.replace("\\","/")).apply(GlideUtil.loadHeadOption()).into(helper?.getView<ImageView>(R.id.userIcon)!!)

                // The nickname is preferred; member_name is shown only when the nickname is null
                // or empty.
                if (!item?.member_nickname.isNullOrEmpty())
                {
                    helper?.setText(R.id.userName,item?.member_nickname)
                }else{
                    helper?.setText(R.id.userName,item?.member_name)
                }
                helper?.setText(R.id.tvContent,item?.content)
                helper?.setText(R.id.btZan,item?.laud_num.toString())
                // create_at is parsed as a Long and formatted by TimeUtils; a non-numeric value
                // throws here.
                helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item?.create_at?.toLong()!!))
                val nineg=helper?.getView<NineGridView>(R.id.nineGrideView)
                val  btCheckAllContent=helper?.getView<TextView>(R.id.btCheckAllContent)
                // The expand button appears only for content longer than 70 characters; tapping it
                // raises the text view's line limit to 20.
                if (item?.content?.length!!>70){
                    btCheckAllContent?.visibility=View.VISIBLE
                    btCheckAllContent?.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            helper?.getView<TextView>(R.id.tvContent)?.maxLines=20
                        }

                    })
                }else{
                    btCheckAllContent?.visibility=View.GONE
                }
                val btCheck=helper?.getView<TextView>(R.id.btCheckAll)

                //控制下面的缩略图的界面变量
                val thumbLo=helper?.getView<RelativeLayout>(R.id.thumbLo)
                val imgThumb=helper?.getView<ImageView>(R.id.imgThumb)




                val btComment=helper?.getView<ImageView>(R.id.btComment)
                val tvZan=helper?.getView<TextView>(R.id.btZan)
                val drawable1: Drawable
                // is_laud == 1 marks a post already liked by this user and picks the filled icon;
                // any other value shows the empty icon.
                if (item?.is_laud==1){
                    drawable1 = this@MyBurstAty.getResources().getDrawable(R.drawable.ic_bl_dianzan1)
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to the drawable's minimum size first.
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())
                    //第四个参数为下方图片资源

                    tvZan?.setCompoundDrawables(drawable1, null, null, null)

                }else{
                    drawable1 = this@MyBurstAty.getResources().getDrawable(R.drawable.ic_bl_dianzan)
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())
                    //第四个参数为下方图片资源

                    tvZan?.setCompoundDrawables(drawable1, null, null, null)
                }

                tvZan?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The like request sends only the token and the post id, so the server
                        // decides whether this is a like or an unlike; the client state changes
                        // only after code 1 returns.
                        OkGo.get<String>(Contents.PUBLIC_URL+Contents.DIANZAN).params("token",TMSharedPUtil.getTMToken(this@MyBurstAty)).params("burst_id",item.id)
                                .execute(object :StringCallback(){
                                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                        super.onStart(request)
                                        loadingDialog.show()
                                    }

                                    override fun onError(response: Response<String>?) {
                                        loadingDialog.dismiss()
                                    }

                                    override fun onSuccess(response: Response<String>?) {
                                        loadingDialog.dismiss()
                                        val json= response?.body();
                                        var bean= Gson().fromJson(json,BaseBean::class.java)
                                        // On code 1 the local state is flipped to mirror the
                                        // server: a liked post with 5 likes becomes unliked with
                                        // 4, and an unliked one with 5 becomes liked with 6.
                                        if (bean.code==1){
                                            val drawable1: Drawable
                                            if (item?.is_laud==1){
                                                // laud_num keeps the new count, so a redrawn row shows it.
                                                item.laud_num--
                                                tvZan.setText(item.laud_num.toString())
                                                item?.is_laud=0
                                                drawable1 = this@MyBurstAty.getResources().getDrawable(R.drawable.ic_bl_dianzan)
                                                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())

                                            }else{
                                                item.laud_num++
                                                tvZan.setText(item.laud_num.toString())
                                                item?.is_laud=1
                                                drawable1 = this@MyBurstAty.getResources().getDrawable(R.drawable.ic_bl_dianzan1)
                                                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight())

                                            }
                                            //第四个参数为下方图片资源
                                            tvZan?.setCompoundDrawables(drawable1, null, null, null)

                                        }else{
                                            // Code 500 opens the login prompt unless it is already
                                            // showing, so repeated failures do not stack dialogs.
                                            if (bean.code==500){
                                                if (!goLoginDialog.isShowing){
                                                    goLoginDialog.show()
                                                }
                                            }
                                        }
                                    }

                                })

                    }

                })
                btComment?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // "0" is passed as the target comment id when commenting on the post
                        // itself; replies below pass the tapped comment's id instead.
                        EditPop(mContext,item.id.toString(),"0",object :EditPop.CommentSuccessListener{
                            override fun commentSuccess(str: String, id: String) {
                                val commentBean=MyBurstBean.DataBean.CommentBean()
                                // The id returned by EditPop must be numeric, since toInt throws
                                // otherwise.
                                commentBean.id=id.toInt()
                                commentBean.one_member_name=TMSharedPUtil.getTMUser(mContext).member_name
                                commentBean.one_member_nickname=TMSharedPUtil.getTMUser(mContext).member_real_name
                                commentBean.one_content=str

                                // The new comment is appended to the bean in datas and the whole
                                // list is redrawn; for the first post, at adapter position 1, this
                                // writes to datas[0].
                                datas.get(helper?.adapterPosition!!-1).comment.add(commentBean)
                                notifyDataSetChanged()
                            }

                        }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL,0,0)
                    }

                })

                // source_type 1 shows the image grid, 2 shows the video thumbnail, and any other
                // value hides both.
                if (item?.source_type==1){
                    thumbLo?.visibility=View.GONE
                    // The grid is shown only when there is at least one image path; an empty list
                    // hides it and the loop below adds nothing.
                    if (item.source.size>0){
                        nineg?.visibility=View.VISIBLE

                    }else{
                        nineg?.visibility=View.GONE
                    }
                    val imageInfo=ArrayList<ImageInfo>()
                    // Each image path gets the PUBLIC_URL prefix and is used for both the
                    // thumbnail and the full-size preview.
                    for (pa in 0..item.source.size-1){
                        val img=ImageInfo()
                        img.thumbnailUrl=Contents.PUBLIC_URL+item.source[pa]
                        img.bigImageUrl=Contents.PUBLIC_URL+item.source[pa]
                        imageInfo.add(img)
                    }

                    nineg?.setAdapter(NineGridViewClickAdapter(mContext, imageInfo))
                }else if(item?.source_type==2){
                    nineg?.visibility=View.GONE
                    thumbLo?.visibility=View.VISIBLE
                    Glide.with(mContext).load(Contents.PUBLIC_URL+item.video_thumb).into(imgThumb!!)
                    thumbLo?.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent=Intent(this@MyBurstAty,VideoPlayAty::class.java)
                            // source[0] is passed without the PUBLIC_URL prefix, while the
                            // thumbnail gets the prefix.
                            intent.putExtra("url",item.source[0])
                            intent.putExtra("img",Contents.PUBLIC_URL+item.video_thumb)
                            startActivity(intent)
                        }

                    })
                }else{
                    nineg?.visibility=View.GONE
                    thumbLo?.visibility=View.GONE
                }
                // No comments binds an empty adapter, so a reused row does not keep the previous
                // post's comments.
                if (item.comment.size>0){
                    // More than three comments shows the "check all" button and only a three-item
                    // preview; three or fewer binds the full list.
                    if (item.comment.size>3){
                        btCheck?.visibility=View.VISIBLE
                        val pinglun=ArrayList<MyBurstBean.DataBean.CommentBean>()

                        // Inserting each item at index 0 reverses the order, so comments [a, b, c,
                        // d] preview as [c, b, a].
                        pinglun.add(0,item.comment[0])
                        pinglun.add(0,item.comment[1])
                        pinglun.add(0,item.comment[2])

                        // The preview list is a new list, separate from item.comment, so replies
                        // are added to the bean in datas, not to pinglun.
                        val adp= CommentAdp2(mContext,pinglun)
                        helper?.getView<MyListView>(R.id.commentListView)?.adapter=adp
                        btCheck?.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                val intent= Intent(mContext,BurstDetailAty::class.java)
                                // The detail screen gets the whole bean plus ready-made display
                                // values: nickname with the same fallback as the row, the
                                // formatted time, the content and the raw icon path.
                                intent.putExtra("type","2")
                                intent.putExtra("bean",item)
                                intent.putExtra("id",item.id)
                                intent.putExtra("nickName",if (item.member_nickname.isNullOrEmpty()) item.member_name else item.member_nickname)
                                intent.putExtra("time",TimeUtils.convertTimeToFormat(item.create_at.toLong()))
                                intent.putExtra("content",item.content)
                                intent.putExtra("icon",item.iconName)
                                startActivity(intent)
                            }

                        })
                        // p2 indexes pinglun, the reversed preview, so tapping the top preview row
                        // replies to item.comment[2].
                        helper?.getView<MyListView>(R.id.commentListView)?.onItemClickListener=object :AdapterView.OnItemClickListener{
                            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                EditPop(mContext,item.id.toString(),pinglun[p2].id.toString(),object :EditPop.CommentSuccessListener{
                                    override fun commentSuccess(str: String, id: String) {
                                        val commentBean=MyBurstBean.DataBean.CommentBean()
                                        commentBean.id=id.toInt()
                                        commentBean.member_nickname=TMSharedPUtil.getTMUser(mContext).member_real_name
                                        commentBean.member_name=TMSharedPUtil.getTMUser(mContext).member_name
                                        // The reply names its target after the tapped comment: its
                                        // member_name and member_nickname when member_name is set,
                                        // otherwise the one_member fields it already carries.
                                        if (!pinglun[p2].member_name.isNullOrEmpty()){
                                            commentBean.one_member_name=pinglun[p2].member_name
                                            commentBean.one_member_nickname=pinglun[p2].member_nickname
                                        }else{
                                            commentBean.one_member_name=pinglun[p2].one_member_name
                                            commentBean.one_member_nickname=pinglun[p2].one_member_nickname
                                        }
                                        commentBean.content=str
                                        // The reply text is stored both as content and as
                                        // one_content, so it is filled in whichever field the
                                        // comment adapter reads.
                                        commentBean.one_content=str
                                        // Like the top-level comment, the reply goes to the bean
                                        // in datas found through adapterPosition - 1, followed by
                                        // a full redraw.
                                        datas.get(helper?.adapterPosition!!-1).comment.add(commentBean)
                                        notifyDataSetChanged()
                                    }

                                }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL,0,0)
                            }

                        }
                    }else{
                        btCheck?.visibility=View.GONE

                        // With three or fewer comments the bean's own list is bound, so p2 in the
                        // click handler below indexes item.comment directly.
                        val adp= CommentAdp2(mContext,item.comment as java.util.ArrayList<MyBurstBean.DataBean.CommentBean>)
                        helper?.getView<MyListView>(R.id.commentListView)?.adapter=adp
                        helper?.getView<MyListView>(R.id.commentListView)?.onItemClickListener=object :AdapterView.OnItemClickListener{
                            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                                EditPop(mContext,item.id.toString(),item.comment[p2].id.toString(),object :EditPop.CommentSuccessListener{
                                    override fun commentSuccess(str: String, id: String) {
                                        val commentBean=MyBurstBean.DataBean.CommentBean()
                                        commentBean.id=id.toInt()
                                        commentBean.member_nickname=TMSharedPUtil.getTMUser(mContext).member_real_name
                                        commentBean.member_name=TMSharedPUtil.getTMUser(mContext).member_name
                                        // The same reply-target rule as the preview branch, here
                                        // read from item.comment[p2].
                                        if (!item.comment[p2].member_name.isNullOrEmpty()){
                                            commentBean.one_member_name=item.comment[p2].member_name
                                            commentBean.one_member_nickname=item.comment[p2].member_nickname
                                        }else{
                                            commentBean.one_member_name=item.comment[p2].one_member_name
                                            commentBean.one_member_nickname=item.comment[p2].one_member_nickname
                                        }
                                        commentBean.content=str
                                        commentBean.one_content=str
                                        datas.get(helper?.adapterPosition!!-1).comment.add(commentBean)
                                        notifyDataSetChanged()
                                    }

                                }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL,0,0)
                            }

                        }
                    }
                }else{
                    btCheck?.visibility=View.GONE
                    val adp= CommentAdp2(mContext,ArrayList<MyBurstBean.DataBean.CommentBean>())
                    helper?.getView<MyListView>(R.id.commentListView)?.adapter=adp
                }
            }

        }



        // The adapter is attached before the header is added; addHeaderView then places headView
        // above all data rows.
        findViewById<RecyclerView>(R.id.recyclerview).adapter=adp
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager= LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adp.addHeaderView(headView)
    }

    /**
     * Header and footer enable both pull-to-refresh and pull-up load-more on the same SpringView.
     */
    private fun initSp() {
        findViewById<SpringView>(R.id.spView).setHeader(DefaultHeader(this))
        findViewById<SpringView>(R.id.spView).setFooter(DefaultFooter(this))
        findViewById<SpringView>(R.id.spView).setListener(this)
    }

    /**
     * Requests one page of posts; the answer is appended to datas, so callers that want a fresh
     * list must clear datas first.
     */
    private fun getData() {
        OkGo.get<String>(Contents.PUBLIC_URL+Contents.MY_BURST).params("token",TMSharedPUtil.getTMToken(this)).params("page",page)
                .execute(object :StringCallback(){
                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        loadingDialog.show()
                    }
                    // A failed request ends the animation and the dialog, as an answer does.
                    override fun onError(response: Response<String>?) {
                        // A failed request still ends the refresh or load animation and closes the
                        // dialog; datas and page are left as they were.
                        findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                        loadingDialog.dismiss()
                    }
                    override fun onSuccess(response: Response<String>?) {
                        findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                        LogUtil.i("okgo","OKle ?")
                        loadingDialog.dismiss()
                        val json= response?.body();
                        val bean=   Gson().fromJson(json,MyBurstBean::class.java)
                        // Only code 1 appends data; the page is added after whatever is already in
                        // datas, so load-more keeps earlier pages.
                        if (bean!=null&&bean.getCode()==1)
                        {
                            LogUtil.i("okgo","OKle！！ ?")
                            datas.addAll(bean.getData())
                            adp.notifyDataSetChanged()
                        }else{
                            // Code 500 opens the login prompt, and other codes are ignored without
                            // a message.
                            if (bean!=null&&bean.getCode()==500){
                                if (!goLoginDialog.isShowing){
                                    goLoginDialog.show()
                                }
                            }
                        }

                    }

                })
    }

    /**
     * The page number goes up before the request and is not lowered if the request fails, so the
     * next load-more skips to the page after it.
     */
    override fun onLoadmore() {
        page++
        getData()
    }

    /**
     * Every return to this screen reloads from page 1, so changes made on other screens, such as a
     * new post, show up here.
     */
    override fun onResume() {
        super.onResume()
        page=1
        datas.clear()
        adp.notifyDataSetChanged()
        getData()
    }

    /**
     * Same reset as onResume: page 1, an empty list redrawn at once, then a new request.
     */
    override fun onRefresh() {
        page=1
        datas.clear()
        adp.notifyDataSetChanged()
        getData()
    }
}
