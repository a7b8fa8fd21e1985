/*
 * Converts with the system density, so it needs no Context; e.g. 10dp at density 2.75 rounds 27.5
 * to 28px.
 */
package media.talkative.mobify.utilities

import android.content.res.Resources

/**
 * Converts density-independent pixels to pixels with the screen's density.
 */
class DpUtils {
    companion object {
        @JvmStatic
        fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
    }
}

fun Int.dpToPx(): Int = DpUtils.dpToPx(this)
