package hlhj.fhp.burst

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Picture files for the tip being written. */
object FileUtil {
    /** Saves the bitmap as a JPEG in the app's cache; with no bitmap the file stays empty. */
    fun createImageFile(bitmap: Bitmap?, context: Context): File {
        val file = File(context.cacheDir, "burst_" + System.nanoTime() + ".jpg")
        FileOutputStream(file).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
