package hlhj.fhp.burst.bean

/** Where a video is uploaded: the upload token, the upload url and the address the stored files are served under. */
class QnBean {
    var code = 0
    lateinit var data: DataBean

    class DataBean {
        var token = ""
        var url = ""
        var cdn = ""
    }
}
