/*
 * Viewed flags are kept in a private SharedPreferences file, one boolean per tutorial id;
 * isTutorialViewed reads them and showTutorial writes them. showTutorial builds a single dialog
 * and repaints its one page view in place for each step. It rewires the buttons on every repaint,
 * so they always act on the current step.
 */
package media.talkative.mobify.utilities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.tutorial.ui.TutorialViewHolder
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication

/**
 * Shows the tutorials and remembers which ones the user has seen (the thunderclap hint shows until tutorial 7 is viewed).
 */
object TutorialManager {
    private const val PREFS = "tutorials"

    private fun key(id: Int) = "tutorial_viewed_$id"

    @JvmStatic
    fun isTutorialViewed(id: Int): Boolean =
        MobifyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(id), false)

    /**
     * Shows the tutorial's pages (string arrays tutorial_<id>_titles, _subtitles, _descriptions; page 0 offers start / cancel,
     * the others previous / next) in a dialog, and marks it as viewed unless it was opened only to be shown again (force).
     */
    @JvmStatic
    fun showTutorial(context: Context?, id: Int, force: Boolean, markViewed: Boolean) {
        // A null context shows nothing. force only skips the viewed check.
        if (context == null || (isTutorialViewed(id) && !force)) return
        val pages = listOf("titles", "subtitles", "descriptions").map {
            // getIdentifier returns 0 for a missing array name, and getStringArray then throws, so
            // all three arrays must exist for every id that is shown. All three arrays are indexed
            // by the same page number, so a shorter array throws on its missing pages.
            context.resources.getStringArray(context.resources.getIdentifier("tutorial_${id}_$it", "array", context.packageName))
        }
        // Page 0 is the intro, so steps counts only the pages after it; e.g. 4 titles give steps =
        // 3 and pages 1 to 3.
        val steps = pages[0].size - 1
        val page = TutorialViewHolder(context, LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, null), steps)
        val dialog = AlertDialog.Builder(context).setView(page.itemView).create()
        fun show(i: Int) {
            page.titleText.text = pages[0][i]
            page.subtitleText.text = pages[1][i]
            page.descriptionText.text = pages[2][i]
            page.buttonsStartCancel.visibility = if (i == 0) View.VISIBLE else View.GONE
            page.buttonsSteps.visibility = if (i == 0) View.GONE else View.VISIBLE
            page.stepText.text = context.getString(R.string.tutorial_step, i, steps)
            // Bullets are 0-based for steps 1 and up. On the intro, i - 1 is -1, getChildAt
            // returns null, and the safe call below skips the colouring.
            page.highlightBullet(i - 1)
            (page.bulletsLayout.getChildAt(i - 1) as TextView?)?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // Previous stops at step 1, so the intro page appears only when the dialog first
            // opens.
            page.prevButton.setOnClickListener { show(maxOf(i - 1, 1)) }
            // On the last step, next closes the dialog.
            page.nextButton.setOnClickListener { if (i < steps) show(i + 1) else dialog.dismiss() }
        }
        page.closeButton.setOnClickListener { dialog.dismiss() }
        page.cancelButton.setOnClickListener { dialog.dismiss() }
        page.startTutorialButton.setOnClickListener { show(1) }
        show(0)
        dialog.show()
        // Marking happens as soon as the dialog is shown and depends only on markViewed, so a
        // tutorial dismissed early still counts as viewed.
        if (markViewed) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(id), true).apply()
        }
    }

    @JvmStatic
    fun showTutorialDefault(context: Context, id: Int, force: Boolean) = showTutorial(context, id, force, true)
}
