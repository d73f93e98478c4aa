package hlhj.fhp.burst.bean

/** The file upload's reply: each file's saved path, in the order sent. */
class UploadBean {
    var code = 0
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var save_path = ""
    }
}
