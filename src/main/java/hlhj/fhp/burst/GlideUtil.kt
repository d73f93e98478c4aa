/*
 * Builds a fresh set of Glide options on each call. Pictures crop to fill their view and avatars
 * crop to a circle; each shows its drawable while loading and on failure.
 */
package hlhj.fhp.burst

import com.bumptech.glide.request.RequestOptions

/** Glide's options for the tips' pictures and avatars. */
object GlideUtil {
    fun loadImageOption(): RequestOptions = RequestOptions().centerCrop()
            .placeholder(R.drawable.burst_img_placeholder).error(R.drawable.burst_img_placeholder)

    fun loadHeadOption(): RequestOptions = RequestOptions().circleCrop()
            .placeholder(R.drawable.burst_head_default).error(R.drawable.burst_head_default)
}
