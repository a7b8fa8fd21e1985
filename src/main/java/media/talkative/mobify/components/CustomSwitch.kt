/*
 * Switch whose thumb and track use the textLightGrey color when unchecked and the theme-resolved
 * accent color when checked. The tint is applied only by the constructors that receive XML
 * attributes.
 */
package media.talkative.mobify.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomSwitch : SwitchCompat {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        applyTint(attrs)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        applyTint(attrs)

    }

    private fun applyTint(attributeSet: AttributeSet) {

        // Order matters: ColorStateList uses the first spec that matches. Index 0 (not checked)
        // pairs with colors[0] and index 1 (checked) with colors[1].
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )

        val colors = intArrayOf(
                getContext().resources.getColor(R.color.textLightGrey),
                ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent)
        )

        // Thumb and track share one ColorStateList, so both change color together when the switch
        // toggles.
        DrawableCompat.setTintList(DrawableCompat.wrap(thumbDrawable), ColorStateList(states, colors))
        DrawableCompat.setTintList(DrawableCompat.wrap(trackDrawable), ColorStateList(states, colors))

    }

}
