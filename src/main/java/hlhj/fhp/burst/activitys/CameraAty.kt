/*
 * Each button gives a new cache file to the file field and passes the camera app a FileProvider
 * uri for it. onActivityResult reads that same file back once the camera has written it. The
 * request code decides whether the file is decoded as a photo or as a video.
 */
package hlhj.fhp.burst.activitys

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.TempBean
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Takes a photo or a short video with the device's camera app. A photo comes back as the result ("bean" and its
 * "bitmap"); a video's TempBean goes out on EventBus, since its picture does not survive the result's parcel.
 */
class CameraAty : Activity() {
    private lateinit var file: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_aty)
        findViewById<View>(R.id.btPhoto).setOnClickListener { capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", PHOTO) }
        findViewById<View>(R.id.btVideo).setOnClickListener { capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", VIDEO) }
        findViewById<View>(R.id.btExit).setOnClickListener { finish() }
    }

    private fun capture(action: String, ext: String, request: Int) {
        file = File(cacheDir, "camera_" + System.currentTimeMillis() + ext)
        // The authority must match a FileProvider declared under "<package>.fileprovider", or
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, request)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture returns before finish(), so the user stays on this chooser
        // and can try again.
        if (resultCode != RESULT_OK) return
        if (requestCode == PHOTO) {
            val options = BitmapFactory.Options()
            // Decodes at a quarter of the width and height, a sixteenth of the pixels; for
            // example, a 4000x3000 photo becomes 1000x750.
            options.inSampleSize = 4
            val bitmap = BitmapFactory.decodeFile(file.path, options)
            setResult(RESULT_OK, Intent().putExtra("bean", TempBean(TempBean.PHOTO, file.path, bitmap)).putExtra("bitmap", bitmap))
        } else if (requestCode == VIDEO) {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(file.path)
            // frameAtTime with no argument takes a frame near the start of the video to use as its
            // picture.
            EventBus.getDefault().post(TempBean(TempBean.VIDEO, file.path, retriever.frameAtTime))
        }
        finish()
    }

    private companion object {
        const val PHOTO = 1
        const val VIDEO = 2
    }
}
