/*
 * Replaces four XML background drawables on a RelativeLayout with ones built by ThemeDrawables.
 * applyAttributes reads android:background once and passes a matching id to the overridden
 * setBackgroundResource, which does the same swap for ids set from code.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomRelativeLayout : RelativeLayout {
    /**
     * When the view is built from code, no background is read until setBackgroundResource is
     * called.
     */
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
        // A missing or literal background yields 0, which matches no branch, so the inflated
        // background stays.
        val backgroundResId = backgroundArray.getResourceId(0, 0)

        when (backgroundResId) {
            R.drawable.circle_green -> setBackgroundResource(R.drawable.circle_green)
            R.drawable.shape_talkative -> setBackgroundResource(R.drawable.shape_talkative)
            R.drawable.shape_talkative_angle -> setBackgroundResource(R.drawable.shape_talkative_angle)
            R.drawable.circle_talkative -> setBackgroundResource(R.drawable.circle_talkative)
        }
        backgroundArray.recycle()
    }

    /**
     * Only these four ids are mapped; any other id, colour resources included, goes through the
     * normal resource path.
     */
    override fun setBackgroundResource(resid: Int) {
        when (resid) {
            R.drawable.circle_green -> setBackgroundDrawable(ThemeDrawables.getSolidPrimaryDrawable(context))
            R.drawable.shape_talkative -> setBackgroundDrawable(ThemeDrawables.createHorizontalGradient(context))
            R.drawable.shape_talkative_angle -> setBackgroundDrawable(ThemeDrawables.createDiagonalGradient(context))
            R.drawable.circle_talkative -> setBackgroundDrawable(ThemeDrawables.createCornerDiagonalGradient(context))
            else -> super.setBackgroundResource(resid)
        }
    }
}
