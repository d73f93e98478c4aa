package hlhj.fhp.burst

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How long ago a time (seconds since the epoch) was, as the lists show it. */
object TimeUtils {
    fun convertTimeToFormat(time: Long): String {
        val seconds = System.currentTimeMillis() / 1000 - time
        return when {
            seconds < 60 -> "刚刚"
            seconds < 3600 -> "${seconds / 60}分钟前"
            seconds < 86400 -> "${seconds / 3600}小时前"
            seconds < 86400 * 30 -> "${seconds / 86400}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time * 1000))
        }
    }
}
