package hlhj.fhp.burst.bean

/** A reply with no data: code 1 is success, 500 a missing or wrong token. */
class BaseBean {
    var code = 0
    var msg: String? = null
}
