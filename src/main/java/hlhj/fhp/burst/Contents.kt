package hlhj.fhp.burst

import com.pelnelix.ventures.config.TMServerConfig

/** The server's paths for the news tips; every request is PUBLIC_URL + a path. */
object Contents {
    /** The server's root; BurstFgm sets it, and until then it is the app's. */
    var PUBLIC_URL: String? = null
        get() = if (field.isNullOrEmpty()) TMServerConfig.BASE_URL else field

    /** GET page, token (optional): a page of tips and the banners. */
    const val LIST = "/burst/burst/burstList"
    /** GET token, burst_id: likes the tip, or takes the like back. */
    const val DIANZAN = "/burst/burst/laud"
    /** GET token, page: the member's own tips. */
    const val MY_BURST = "/burst/burst/myBurst"
    /** GET token, burst_id, content, comment_id (0 for the tip itself): adds a comment, answering its id. */
    const val COMMENT = "/burst/burst/comment"
    /** GET burst_id, page: the tip's comments. */
    const val DETAIL = "/burst/burst/burstDetail"
    /** GET token: the video upload's token, url and the address its files are served under. */
    const val QNVIDEO = "/burst/burst/videoToken"
    /** GET token, content, source_type (0 text, 1 pictures, 2 video), source, video_thumb: posts a tip. */
    const val PUB_STORY = "/burst/burst/addBurst"
    /** POST multipart files: stores them and answers their saved paths. */
    const val UPLOAD = "/burst/burst/upload"
    /** GET burst_id: the tip as a web page, for sharing. */
    const val SHARE = "/burst/burst/share"
}
