package hlhj.fhp.burst.bean

/** The video upload's reply: the stored file's key. */
class HashBean {
    var key = ""
    var hash = ""
}
