/*
 * The object has two jobs. It chooses which of an item's six cover urls to load for the current
 * screen, and it maps a name to a file in the app's private files folder for saving and reading
 * local copies. Every path is built in getFile, so the save and path methods always agree on where
 * a given name lives.
 */
package media.talkative.mobify.utilities

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import java.io.File
import java.io.FileOutputStream

/**
 * Picks the cover image that fits the screen's density, and keeps the app's pictures and videos
 * in its own files ("pictures/<name>.png", "videos/<name>.mp4").
 */
object ImageCache {

    /**
     * The cover url for the screen's density, or the plain cover url where the item has none for
     * it; null for another type or no cover.
     */
    @JvmStatic
    fun <T> getCoverUrlForDensity(context: Context, item: T, type: Class<T>): String? {
        // type.cast throws ClassCastException when item is not a T. Each list runs from MDPI up to
        // XXXHDPI and then the plain url, and the index chosen below relies on that order.
        val urls: List<String?> = when (val cover = type.cast(item)) {
            is Task -> listOf(cover.getcoverUrlMDPI(), cover.coverUrlHDPI, cover.coverUrlXHDPI, cover.coverUrlXXHDPI, cover.coverUrlXXXHDPI, cover.coverUrl)
            is Rumor -> listOf(cover.getcoverUrlMDPI(), cover.coverUrlHDPI, cover.coverUrlXHDPI, cover.coverUrlXXHDPI, cover.coverUrlXXXHDPI, cover.coverUrl)
            is PublishPost -> listOf(cover.imageUrlMDPI, cover.imageUrlHDPI, cover.imageUrlXHDPI, cover.imageUrlXXHDPI, cover.imageUrlXXXHDPI, cover.imageUrl)
            else -> return null
        }
        val density = context.resources.displayMetrics.densityDpi
        // Each bucket takes densities up to and including its limit; e.g. 400 dpi is above XHIGH
        // (320) and at most XXHIGH (480), so it gets index 3.
        val index = when {
            density <= DisplayMetrics.DENSITY_MEDIUM -> 0
            density <= DisplayMetrics.DENSITY_HIGH -> 1
            density <= DisplayMetrics.DENSITY_XHIGH -> 2
            density <= DisplayMetrics.DENSITY_XXHIGH -> 3
            else -> 4
        }
        // A null or empty density url falls back to the plain url at index 5, which may itself be
        // null.
        return urls[index]?.takeIf { it.isNotEmpty() } ?: urls[5]
    }

    @JvmStatic
    fun getFile(context: Context, name: String, isVideo: Boolean): File =
        File(File(context.filesDir, if (isVideo) "videos" else "pictures"), if (isVideo) "$name.mp4" else "$name.png")

    /** Saves the bitmap as a PNG under the name; false when it can't be written. */
    @JvmStatic
    fun saveImageInternal(context: Context, bitmap: Bitmap?, name: String, isVideo: Boolean): Boolean {
        if (bitmap == null) return false
        val file = getFile(context, name, isVideo)
        // Creates the pictures or videos folder on the first save. Its result is not checked; a
        // folder that could not be made shows up as an exception from FileOutputStream.
        file.parentFile?.mkdirs()
        return try {
            // use closes the stream even when compress throws, and compress's own false result is
            // passed on unchanged. PNG is lossless, so the quality value of 100 has no effect.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Always saves as a picture, never under videos.
     */
    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap?, name: String): Boolean = saveImageInternal(context, bitmap, name, false)

    /**
     * Uses the application instance, so callers need no Context. The path is returned whether or
     * not the file exists.
     */
    @JvmStatic
    fun getPicturePath(name: String): String = getFile(MobifyApplication.getInstance(), name, false).path

    @JvmStatic
    fun getVideoPath(name: String): String = getFile(MobifyApplication.getInstance(), name, true).path
}
