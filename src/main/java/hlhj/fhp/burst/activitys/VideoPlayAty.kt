/*
 * Loads the cover through Glide at once while VideoView prepares the video. The prepared callback
 * hides the cover and starts playback, so the cover stays up for as long as preparation has not
 * finished.
 */
package hlhj.fhp.burst.activitys

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import com.bumptech.glide.Glide
import hlhj.fhp.burst.R

/** Plays the video at extra "url", showing extra "img" as its cover until it starts. */
class VideoPlayAty : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play_aty)
        val cover = findViewById<ImageView>(R.id.imgCover)
        Glide.with(this).load(intent.getStringExtra("img")).into(cover)
        val video = findViewById<VideoView>(R.id.videoView)
        // MediaController adds the play, pause and seek bar over the video.
        video.setMediaController(MediaController(this))
        // The listener is set before setVideoPath, so the prepared event cannot fire before
        // anything is listening for it.
        video.setOnPreparedListener { cover.visibility = View.GONE; video.start() }
        video.setVideoPath(intent.getStringExtra("url"))
        findViewById<View>(R.id.btExit).setOnClickListener { finish() }
    }
}
