/*
 * Text view that swaps a fixed set of brand colors and two background ids for theme-resolved
 * versions, both when inflated from XML and when set from code. Inflation reads the raw textColor
 * and background resource ids and sends them through the overridden setters. Those setters map
 * known values through ThemeDrawables and pass everything else to the superclass.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        applyAttributes(attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        applyAttributes(attrs)

    }

    /**
     * Reads the attributes again after the superclass constructor has applied them, then replaces
     * only recognised ids.
     */
    private fun applyAttributes(attributeSet: AttributeSet) {

        val textColorAttributes = intArrayOf(android.R.attr.textColor)

        val textColorArray = context.obtainStyledAttributes(attributeSet, textColorAttributes)

        // Yields 0 when textColor is absent or given as a literal color instead of a resource. No
        // branch then matches, and the inflated color stays.
        val textColorId = textColorArray.getResourceId(0, 0)

        when (textColorId) {

            // These calls go through the overridden setTextColor below, so the resolved value is
            // compared again against the raw brand colors.
            R.color.colorAccent -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent))
            R.color.colorNotification -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorNotification))
            R.color.colorPrimaryDark -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorPrimaryDark))
            R.color.greenTalkative -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkativeDark))

        }

        textColorArray.recycle()

        val backgroundAttributes = intArrayOf(android.R.attr.background)

        val backgroundArray = context.obtainStyledAttributes(attributeSet, backgroundAttributes)

        val backgroundId = backgroundArray.getResourceId(0, 0)

        // Only these two ids are reapplied; any other background stays as the superclass inflated
        // it.
        if (backgroundId == R.drawable.background_hint_thunderclap || backgroundId == R.drawable.circle_talkative) setBackgroundResource(backgroundId)

        backgroundArray.recycle()

    }

    override fun setBackgroundResource(resId: Int) {

        when (resId) {

            R.drawable.background_hint_thunderclap -> setBackgroundDrawable(ThemeDrawables.getSmallRoundedBackground(context))

            R.drawable.circle_talkative -> setBackgroundDrawable(ThemeDrawables.createCornerDiagonalGradient(context))

            else -> super.setBackgroundResource(resId)

        }

    }

    override fun setTextColor(color: Int) {

        // Matches by color value, not resource id, so a raw brand color passed from code is also
        // themed. Branches are tried in order, so if two brand colors share a value, the first
        // listed wins.
        when (color) {

            context.resources.getColor(R.color.greenTalkative) -> super.setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkative))
            context.resources.getColor(R.color.greenTalkativeDark) -> super.setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkativeDark))
            context.resources.getColor(R.color.colorAccent) -> super.setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent))
            context.resources.getColor(R.color.colorNotification) -> super.setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorNotification))
            context.resources.getColor(R.color.colorPrimaryDark) -> super.setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorPrimaryDark))
            else -> super.setTextColor(color)

        }

    }

}
