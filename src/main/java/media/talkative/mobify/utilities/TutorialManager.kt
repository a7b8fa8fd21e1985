package media.talkative.mobify.utilities

import android.content.Context
import media.talkative.mobify.base.MobifyApplication

/**
 * Remembers which tutorials the user has seen (the thunderclap hint shows until tutorial 7 is viewed).
 */
object TutorialManager {
    private const val PREFS = "tutorials"

    private fun key(id: Int) = "tutorial_viewed_$id"

    @JvmStatic
    fun isTutorialViewed(id: Int): Boolean =
        MobifyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(id), false)

    /** Marks the tutorial as viewed, unless it was opened only to be shown again (force). */
    @JvmStatic
    fun showTutorial(context: Context?, id: Int, force: Boolean, markViewed: Boolean) {
        if (context == null || (isTutorialViewed(id) && !force)) return
        if (markViewed) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(id), true).apply()
        }
    }

    @JvmStatic
    fun showTutorialDefault(context: Context, id: Int, force: Boolean) = showTutorial(context, id, force, true)
}
