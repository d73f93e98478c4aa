/*
 * Builds the screen where a user writes a post of up to 300 characters, attaches either photos or
 * one video, and submits it over HTTP. Picks arrive from the Matisse gallery, from the camera
 * activity's result, or as TempBean events on EventBus. Each pick adds its path at the front of
 * pics and keeps its files in picFiles, or in videoFile and imgThumbFile. The field type locks the
 * post to one media kind and chooses the submit path: text only, a batch photo upload then a post,
 * or a chain of video upload, thumbnail upload and post. getQnToken must have filled qnUrl,
 * qnToken and cdn before a video is sent.
 */
package hlhj.fhp.burst.activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.FileUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.HashBean
import hlhj.fhp.burst.bean.QnBean
import hlhj.fhp.burst.bean.TempBean
import hlhj.fhp.burst.bean.UploadBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.ChooseDialog
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.customView.NewGlideEngin

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_to_burst_aty.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//发布界面
class ToBurstAty : TMActivity(), ChooseDialog.OnChooseCommitListener {
    /**
     * Unregisters from EventBus, pairing the register call in onCreate, so no TempBean event
     * reaches this screen once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * initView builds the adapter over pics before the sentinel is added, and setAdapter runs
     * afterwards, so the first layout shows the add tile; loadingDialog is created before any
     * submit can show it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_burst_aty)
        // A stored theme color string, when present and non-empty, is parsed with Color.parseColor
        // and painted on the title bar; otherwise the layout's own color stays.
        if (TMSharedPUtil.getTMThemeColor(this) != null
                && TMSharedPUtil.getTMThemeColor(this).length > 0) {
            findViewById<RelativeLayout>(R.id.loTittle).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }
        // Keeps the soft keyboard hidden when the screen opens, even though the text box is on it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Registered here and unregistered in onDestroy, so handCamera receives TempBean events
        // only while this screen exists.
        EventBus.getDefault().register(this)
        initView()
        // Adds the "jiahao" sentinel as the only item; every real pick is inserted at index 0, so
        // this entry stays last and renders as the add tile.
        pics.add("jiahao")
        loadingDialog = LoadingDialog(this)
        // Fetches the video upload token and addresses ahead of time, since the video submit path
        // reads qnUrl, qnToken and cdn without fetching them itself.
        getQnToken()
        recyclerview.setAdapter(adp)
        // Three columns: nine photos plus the add tile make ten rows, which lay out as four rows
        // of 3, 3, 3 and 1.
        recyclerview.layoutManager = GridLayoutManager(this, 3)
        initListener()
    }

    /**
     * Grid adapter bound to pics itself, so every add or remove on pics followed by
     * notifyDataSetChanged redraws the grid.
     */
    private lateinit var adp: BaseQuickAdapter<String, BaseViewHolder>

    private fun initView() {
        btExit.setOnClickListener { finish() }
        // Each row is either the add tile or a picked image path, drawn from pics in list order.
        adp = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pub_item, pics) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                val img = helper?.getView<ImageView>(R.id.itemImg)!!
                // The sentinel row shows the photo icon scaled inside, hides the delete button and
                // opens ChooseDialog, whose choice comes back through shoot, img or video.
                if (item?.equals("jiahao")!!) {
                    Glide.with(mContext).load(R.drawable.ic_bl_zhaopian).apply(RequestOptions().centerInside()).into(img)
                    helper.setVisible(R.id.btDelet, false)
                    img.setOnClickListener {
                        ChooseDialog("选择要上传的文件").apply {
                            this.show(this@ToBurstAty.supportFragmentManager, "choose")
                            this.setListener(this@ToBurstAty)
                        }


                    }
                } else {
                    // Real rows load the stored file path with center crop and show the delete
                    // button.
                    Glide.with(mContext).load(item).apply(RequestOptions().centerCrop()).into(img)
                    helper.setVisible(R.id.btDelet, true)
                }
                val layoutParams = img.layoutParams as RelativeLayout.LayoutParams
                // With a video, the thumbnail sits at index 0 and the add tile at index 1, so only
                // position 0 gets the play icon; photo rows never show it.
                if (type == 2) {
                    if (helper.adapterPosition == 0) {
                        helper.setVisible(R.id.ig_play, true)
                    } else {
                        helper.setVisible(R.id.ig_play, false)
                    }
                } else {
                    helper.setVisible(R.id.ig_play, false)
                }

                helper.getView<ImageView>(R.id.btDelet).setOnClickListener {
                    // The row's position is read before notifyDataSetChanged runs, so the same
                    // index applies to pics and picFiles, which share their front order because
                    // photo picks insert into both at index 0.
                    pics.removeAt(helper.adapterPosition)
                    // picFiles holds no entry for a video thumbnail, so it is skipped when the
                    // removed row has no file at its index.
                    if (helper.adapterPosition < picFiles.size) {
                        picFiles.removeAt(helper.adapterPosition)
                    }
                    // Dropping the video or the last photo clears type, so the next pick may be
                    // either photos or a video again, and a text alone posts as text.
                    if (picFiles.isEmpty()) {
                        type = 0
                    }
                    // A full redraw rebinds every row, so positions and the play-icon rule are
                    // worked out again.
                    this.notifyDataSetChanged()
                }
            }

        }
    }


    /**
     * Asks the server for a token, an upload address and a cdn prefix; the values are stored only
     * when the reply code is 1, otherwise the fields keep their empty strings.
     */
    private fun getQnToken() {
        OkGo.get<String>(Contents.PUBLIC_URL + Contents.QNVIDEO).params("token", TMSharedPUtil.getTMToken(this)).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val s = response?.body()
                val qnBean = Gson().fromJson(s, QnBean::class.java)
                if (qnBean.code == 1) {
                    qnToken = qnBean.data.token
                    qnUrl = qnBean.data.url
                    cdn = qnBean.data.cdn
                }
            }
        })
    }

    //1：图片；2：视频
    var type = 0
    /**
     * Request codes for the Matisse gallery; CAMERA_RESULT is 11, kept apart from both so
     * onActivityResult can tell the three sources apart.
     */
    private val PICK_IMG = 1

    private val PICK_VIDEO = 2

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        // Counts characters after each edit and shows the count against the 300 limit; a text of
        // 301 characters sets isok to false, and the submit button then only warns.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val toString = s.toString()
                tvNum.text = toString.length.toString() + "/300字"
                isok = toString.length <= 300
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //发布
        btCommit.setOnClickListener {
            // The button is disabled for 1200 ms after a tap so a quick second tap does not send
            // the post twice; the null check runs before the view is touched again.
            btCommit.isClickable = false
            btCommit.postDelayed({
                if (btCommit != null) {
                    btCommit.isClickable = true
                }
            }, 1200)
            if (!isok) {
                Toast.makeText(this, "字数超过限制", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // type chooses the submit path: 0 sends text only, 1 uploads photos first, 2 uploads
            // the video and its thumbnail first.
            when (type) {
                0 -> {
                    // Text-only post with source_type 0; on a reply code of 1 the screen closes,
                    // otherwise it stays open for another try.
                    if (picFiles.size == 0) {
                        OkGo.get<String>(Contents.PUBLIC_URL + Contents.PUB_STORY)
                                .params("token", TMSharedPUtil.getTMToken(this))
                                .params("content", etContent.text.toString())
                                .params("source_type", 0)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        val bean = Gson().fromJson(response?.body(), BaseBean::class.java)
                                        if (bean.code == 1) {
                                            Toast.makeText(this@ToBurstAty, "爆料成功", Toast.LENGTH_SHORT).show()
                                            finish()
                                        } else {
                                            Toast.makeText(this@ToBurstAty, "错误！", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                })
                    }

                }
                1 -> {
                    // One multipart request carries every photo as file0, file1 and so on, in
                    // picFiles order, which puts the newest pick first because picks go in at
                    // index 0.
                    var request = OkGo.post<String>(Contents.PUBLIC_URL + Contents.UPLOAD)
                    for (i in 0..(picFiles.size - 1)) {
                        request = request.params("file" + i, picFiles.get(i))
                    }
                    LogUtil.e("info",picFiles.toString()+"-"+picFiles.size)

                    request.execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val uploadBean = Gson().fromJson(response?.body(), UploadBean::class.java)
                            if (uploadBean.code == 1) {
                                // Joins the returned save paths with commas in reply order; paths
                                // a, b and c give "a,b,c", which is sent as source with
                                // source_type 1.
                                var urls = ""
                                for (u in 0..(uploadBean.data.size - 1)) {
                                    urls = if (u == 0) {
                                        "" + urls + uploadBean.data.get(u).save_path
                                    } else {
                                        "" + urls + "," + uploadBean.data.get(u).save_path
                                    }
                                }

                                OkGo.get<String>(Contents.PUBLIC_URL + Contents.PUB_STORY).
                                        params("token", TMSharedPUtil.getTMToken(this@ToBurstAty)).
                                        params("content", etContent.text.toString()).
                                        params("source_type", 1).
                                        params("source", urls).
                                        execute(object : StringCallback() {
                                            override fun onSuccess(response: Response<String>?) {
                                                val bean = Gson().fromJson(response?.body(), BaseBean::class.java)
                                                if (bean.code == 1) {
                                                    Toast.makeText(this@ToBurstAty, "爆料成功", Toast.LENGTH_SHORT).show()
                                                    finish()
                                                } else {
                                                    Toast.makeText(this@ToBurstAty, "错误！", Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        })
                            } else {
                                // A failed upload keeps the screen and its picks, so the user can
                                // tap submit again.
                                Toast.makeText(this@ToBurstAty, "上传失败", Toast.LENGTH_LONG).show()
                            }
                        }

                    })
                }
                2 -> {
                    //视频
                    OkGo.post<String>(qnUrl).params("token", qnToken).params("file", videoFile).execute(object : StringCallback() {
                        override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                            super.onStart(request)
                            // The loading dialog is dismissed in the final post callback, or where
                            // a step fails.
                            loadingDialog.show()
                        }

                        override fun onError(response: Response<String>?) {
                            failed()
                        }

                        override fun onSuccess(response: Response<String>?) {
                            // A null parse result counts as failure; otherwise the key is stored
                            // in qnkey for the final post.
                            val bean = Gson().fromJson(response?.body(), HashBean::class.java)
                            if (bean != null) {
                                qnkey = bean.key
                                // Second step: the thumbnail alone goes to the same upload
                                // endpoint the photos use, and the first returned save path
                                // becomes video_thumb.
                                OkGo.post<String>(Contents.PUBLIC_URL + Contents.UPLOAD)
                                        .params("file", imgThumbFile)
                                        .execute(object : StringCallback() {
                                            override fun onSuccess(response: Response<String>?) {
                                                val uploadBean = Gson().fromJson(response?.body(), UploadBean::class.java)
                                                if (uploadBean.code == 1) {
                                                    imgthumbUrl = uploadBean.data[0].save_path
                                                    // Final step: source is cdn and qnkey joined by a
                                                    // slash, so a cdn of "c" and a key of "k" give
                                                    // "c/k".
                                                    OkGo.get<String>(Contents.PUBLIC_URL + Contents.PUB_STORY).
                                                            params("token", TMSharedPUtil.getTMToken(this@ToBurstAty)).
                                                            params("content", etContent.text.toString()).
                                                            params("source_type", 2).
                                                            params("source", cdn + "/" + qnkey).
                                                            params("video_thumb", imgthumbUrl).
                                                            execute(object : StringCallback() {
                                                                override fun onSuccess(response: Response<String>?) {
                                                                    loadingDialog.dismiss()
                                                                    val bean1 = Gson().fromJson(response?.body(), BaseBean::class.java)
                                                                    if (bean1 == null || bean1.code != 1) {
                                                                        Toast.makeText(this@ToBurstAty, "发布失败", Toast.LENGTH_SHORT).show()
                                                                    } else {
                                                                        Toast.makeText(this@ToBurstAty, "发布成功", Toast.LENGTH_SHORT).show()
                                                                    }
                                                                    // The screen closes after the final reply whether or
                                                                    // not the post was accepted; errors in earlier
                                                                    // steps, and onError here, go through failed and
                                                                    // leave it open.
                                                                    finish()
                                                                }

                                                                override fun onError(response: Response<String>?) {
                                                                    failed()
                                                                }
                                                            })
                                                } else {
                                                    failed()
                                                }
                                            }

                                            override fun onError(response: Response<String>?) {
                                                failed()
                                            }
                                        })
                            } else {
                                failed()
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Created in onCreate; the video path shows it, and each end of that path, success or failure,
     * dismisses it.
     */
    private lateinit var loadingDialog: LoadingDialog

    /** A step of the video post failed: the dialog goes and the screen stays for another try. */
    private fun failed() {
        loadingDialog.dismiss()
        Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * ChooseDialog callback: opens the camera screen, whose TempBean comes back in
     * onActivityResult under CAMERA_RESULT.
     */
    override fun shoot() {
        startActivityForResult(Intent(this, CameraAty::class.java), CAMERA_RESULT)//启动相机
    }

    /**
     * Gallery pick of up to nine images; the result comes back under PICK_IMG, where the
     * nine-photo cap is checked again against pics.
     */
    override fun img() {
        Matisse.from(this)
                .choose(MimeType.ofImage())//选择图片
                .maxSelectable(9)//最大值
                .showSingleMediaType(true)//只能选择图片或者视频
                .countable(true)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(NewGlideEngin())//使用glide加载图片
                .forResult(PICK_IMG)


    }

    /**
     * Gallery pick of a single video, returned under PICK_VIDEO.
     */
    override fun video() {
        Matisse.from(this)
                .choose(MimeType.ofVideo())//选择视频
                .maxSelectable(1)//最大值
                .showSingleMediaType(true)//只能选择图片或者视频
                .countable(true)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(NewGlideEngin())//使用glide加载图片
                .forResult(PICK_VIDEO)
    }


    /**
     * Both are set by the video branches before the thumbnail is added to pics, so a shown video
     * thumbnail means both files are ready for submit.
     */
    private lateinit var videoFile: File
    private lateinit var imgThumbFile: File
    /**
     * Grid source: picked paths newest first, then the sentinel; its size counts the sentinel, so
     * the limits compare against 10 for photos and 2 for a video.
     */
    val pics = ArrayList<String>()
    /**
     * Photo files for upload, kept in the same front order as the photo rows of pics; a video adds
     * nothing here.
     */
    val picFiles = ArrayList<File>()
    /**
     * Save path of the uploaded thumbnail, sent as video_thumb in the final video post.
     */
    var imgthumbUrl = ""

    private val CAMERA_RESULT = 11


    /**
     * Only RESULT_OK is handled, so a cancelled camera or gallery leaves the picks as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //拍摄
                CAMERA_RESULT -> {

                    // The camera returns a TempBean whose type says photo or video.
                    val bean = data!!.getSerializableExtra("bean") as TempBean
                    when (bean.type) {
                        TempBean.PHOTO -> {
                            //照片
                            if (type == 2) {
                                Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                                return
                            }
                            type = 1
                            // The photo bitmap travels as its own extra rather than inside the
                            // bean, and is written to a file before use.
                            val data = data.getParcelableExtra<Bitmap>("bitmap")
                            val file = FileUtil.createImageFile(data, this)
                            // pics holds the sentinel too, so a size under 10 means fewer than
                            // nine photos; with eight photos pics is 9, the add makes 10, and the
                            // next photo is refused.
                            if (pics.size < 10) {
                                pics.add(0, file.path)
                                picFiles.add(0, file)
                            } else {
                                Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                            }
                            adp.notifyDataSetChanged()
                        }

                        TempBean.VIDEO -> {
                            //视频
                            if (type == 1) {
                                Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                                return
                            }
                            type = 2
                            // type is set to 2 before this check; a size of 2 or more means a
                            // thumbnail is already there beside the sentinel, so a second video is
                            // refused.
                            if (pics.size >= 2) {
                                Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                                return
                            }
                            val path = bean.path
                            videoFile = File(path)
                            val bitmap = bean.bitmap
                            // The camera's bitmap becomes the thumbnail file that is shown in the
                            // grid and uploaded as video_thumb.
                            imgThumbFile = FileUtil.createImageFile(bitmap, this)
                            pics.add(0, imgThumbFile.path)
                            adp.notifyDataSetChanged()
                        }
                    }
                }
                (PICK_IMG) -> {//图片相册
                    if (type == 2) {
                        Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                        return
                    }
                    type = 1
                    // Each returned path goes in at index 0, so the last selected ends up first;
                    // with seven photos already (pics at 8), picking four adds two and shows the
                    // limit message twice.
                    val path = Matisse.obtainPathResult(data)
                    for (p in 0..(path.size - 1)) {
                        if (pics.size < 10) {
                            pics.add(0, path.get(p))
                            picFiles.add(0, File(path.get(p)))
                        } else {
                            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                        }
                    }
                    adp.notifyDataSetChanged()
                }

                (PICK_VIDEO) -> {//视频相册
                    if (type == 1) {
                        Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                        return
                    }
                    type = 2
                    if (pics.size >= 2) {
                        Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only the first returned path is used, matching maxSelectable(1) in video.
                    val path = Matisse.obtainPathResult(data).get(0)
                    videoFile = File(path)
                    //获取缩略图
                    val metadataRetriever = MediaMetadataRetriever()
                    metadataRetriever.setDataSource(path);
                    imgThumbFile = FileUtil.createImageFile(metadataRetriever.getFrameAtTime(), this)
                    pics.add(0, imgThumbFile.path)
                    adp.notifyDataSetChanged()
                }
            }
        }

    }


    /**
     * qnUrl, qnToken and cdn are filled by getQnToken and read by the video submit path; qnkey is
     * set from the video upload reply.
     */
    var qnUrl = ""
    var qnToken = ""
    var cdn = ""
    var qnkey = ""
    /**
     * False while the text is over 300 characters; checked first on submit.
     */
    var isok = true
    /**
     * EventBus subscriber running on the posting thread; it handles a TempBean the way the
     * CAMERA_RESULT branch does, except the photo bitmap comes from the bean itself.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Throws(IOException::class)
    fun handCamera(bean: TempBean) {
        when (bean.getType()) {
            TempBean.PHOTO -> {
                //照片
                if (type == 2) {
                    Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                    return
                }
                type = 1
                val file = FileUtil.createImageFile(bean.bitmap, this)
                if (pics.size < 10) {
                    pics.add(0, file.path)
                    picFiles.add(0, file)
                } else {
                    Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_LONG).show()
                }
                adp.notifyDataSetChanged()
            }

            TempBean.VIDEO -> {
                //视频
                if (type == 1) {
                    Toast.makeText(this, "只能选择图片或视频", Toast.LENGTH_LONG).show()
                    return
                }
                // As in onActivityResult, type becomes 2 before the count check, and the thumbnail
                // goes in at index 0 next to the sentinel.
                type = 2
                if (pics.size >= 2) {
                    Toast.makeText(this, "最多只能上传一个视频", Toast.LENGTH_LONG).show()
                    return
                }
                videoFile = File(bean.path)
                imgThumbFile = FileUtil.createImageFile(bean.bitmap, this)
                pics.add(0, imgThumbFile.path)
                adp.notifyDataSetChanged()
            }
        }
    }

    private val picUrls = ArrayList<String>()

}
