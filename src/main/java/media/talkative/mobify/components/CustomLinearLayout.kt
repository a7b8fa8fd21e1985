/*
 * Lets a LinearLayoutCompat take four gradient or rounded backgrounds and five solid colours from
 * ThemeDrawables instead of the fixed resources named in XML. applyAttributes reads
 * android:background once and recycles the array. It sends any matching drawable or colour id to
 * the overridden setBackgroundResource, which handles the same ids when code sets them later.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomLinearLayout : LinearLayoutCompat {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        // Check for background
        val backgroundAttrs = intArrayOf(android.R.attr.background)
        val backgroundArray = context.obtainStyledAttributes(attrs, backgroundAttrs)
        // A background written as a @color reference reports its id here just as a drawable does,
        // which is why the R.color ids can be matched; a literal colour value gives 0 and matches
        // nothing.
        val backgroundResId = backgroundArray.getResourceId(0, 0)

        when (backgroundResId) {
            R.drawable.shape_talkative -> setBackgroundResource(R.drawable.shape_talkative)
            R.drawable.shape_talkative_angle -> setBackgroundResource(R.drawable.shape_talkative_angle)
            R.drawable.square_talkative -> setBackgroundResource(R.drawable.square_talkative)
            R.drawable.bkg_ranking_place -> setBackgroundResource(R.drawable.bkg_ranking_place)
            R.color.greenTalkative -> setBackgroundResource(R.color.greenTalkative)
            R.color.greenTalkativeDark -> setBackgroundResource(R.color.greenTalkativeDark)
            R.color.colorPrimaryDark -> setBackgroundResource(R.color.colorPrimaryDark)
            R.color.colorNotification -> setBackgroundResource(R.color.colorNotification)
            R.color.colorAccent -> setBackgroundResource(R.color.colorAccent)
        }
        backgroundArray.recycle()
    }

    /**
     * Drawable ids become a whole new background drawable, while colour ids are resolved through
     * ThemeDrawables.resolvePrimaryColor and applied with setBackgroundColor; other ids load
     * normally.
     */
    override fun setBackgroundResource(resid: Int) {
        when (resid) {
            // setBackgroundDrawable is not overridden in this class, so the unqualified calls here
            // have the same effect as the super calls below.
            R.drawable.shape_talkative -> setBackgroundDrawable(ThemeDrawables.createHorizontalGradient(context))
            R.drawable.shape_talkative_angle -> setBackgroundDrawable(ThemeDrawables.createDiagonalGradient(context))
            R.drawable.square_talkative -> super.setBackgroundDrawable(ThemeDrawables.createRoundedDiagonalGradient(context))
            R.drawable.bkg_ranking_place -> super.setBackgroundDrawable(ThemeDrawables.getMediumRoundedBackground(context))
            R.color.greenTalkative -> super.setBackgroundColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark -> super.setBackgroundColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkativeDark))
            R.color.colorPrimaryDark -> super.setBackgroundColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorPrimaryDark))
            R.color.colorNotification -> super.setBackgroundColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorNotification))
            R.color.colorAccent -> super.setBackgroundColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent))
            else -> super.setBackgroundResource(resid)
        }
    }
}
