/*
 * Gives an AppCompatImageView themed tint colours and nine themed icons in place of fixed
 * resources. applyAttributes runs three lookups in order: android:tint, android:src and then
 * app:srcCompat, each on its own TypedArray that is recycled right after. A matching tint id
 * becomes a colour filter resolved through ThemeDrawables. Matching image ids go through the
 * overridden setImageResource, which maps them to ThemeDrawables drawables whether they are set
 * from XML or from code.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomImageView : AppCompatImageView {
    /**
     * Without an AttributeSet no tint or image is read; only later setImageResource calls are
     * mapped.
     */
    constructor(context: Context) : super(context)
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }
    
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }
    
    private fun applyAttributes(attrs: AttributeSet) {
        // Check for tint
        val tintAttrs = intArrayOf(android.R.attr.tint)
        val tintArray = context.obtainStyledAttributes(attrs, tintAttrs)
        // The result is 0 when tint is absent or given as a literal colour rather than a @color
        // reference, and no branch matches 0.
        val tintResId = tintArray.getResourceId(0, 0)
        
        // setColorFilter is held by the view rather than by one drawable, so the filter set here
        // also covers the drawable the src steps below install; it does not reach a drawable
        // placed in the background.
        when (tintResId) {
            R.color.greenTalkative -> setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark -> setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkativeDark))
            R.color.colorAccent -> setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent))
            R.color.colorNotification -> setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.colorNotification))
            R.color.colorPrimaryDark -> setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.colorPrimaryDark))
        }
        tintArray.recycle()
        
        // Check for src
        val srcAttrs = intArrayOf(android.R.attr.src)
        val srcArray = context.obtainStyledAttributes(attrs, srcAttrs)
        val srcResId = srcArray.getResourceId(0, 0)
        
        when (srcResId) {
            R.drawable.ic_radio_checked -> setImageResource(R.drawable.ic_radio_checked)
            R.drawable.ic_check_checked -> setImageResource(R.drawable.ic_check_checked)
            R.drawable.ic_no_organization_arrow -> setImageResource(R.drawable.ic_no_organization_arrow)
            R.drawable.ic_inbox -> setImageResource(R.drawable.ic_inbox)
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
        }
        srcArray.recycle()
        
        // Also check for srcCompat
        val srcCompatAttrs = intArrayOf(R.attr.srcCompat)
        val srcCompatArray = context.obtainStyledAttributes(attrs, srcCompatAttrs)
        val srcCompatResId = srcCompatArray.getResourceId(0, 0)
        
        when (srcCompatResId) {
            R.drawable.ic_radio_checked -> setImageResource(R.drawable.ic_radio_checked)
            R.drawable.ic_check_checked -> setImageResource(R.drawable.ic_check_checked)
            R.drawable.ic_no_organization_arrow -> setImageResource(R.drawable.ic_no_organization_arrow)
            R.drawable.ic_inbox -> setImageResource(R.drawable.ic_inbox)
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
        }
        srcCompatArray.recycle()
    }
    
    /**
     * Ids are tried in order, and each listed one skips resource loading by passing a
     * ThemeDrawables drawable to super.setImageDrawable; anything else, such as a plain icon id,
     * is loaded normally by the base class.
     */
    override fun setImageResource(resId: Int) {
        when (resId) {
            R.drawable.ic_radio_checked -> {
                super.setImageDrawable(ThemeDrawables.getSelectedRadioDrawable(context))
            }
            R.drawable.ic_check_checked -> {
                super.setImageDrawable(ThemeDrawables.getCheckIcon(context))
            }
            R.drawable.ic_no_organization_arrow -> {
                super.setImageDrawable(ThemeDrawables.getNoOrganizationArrowVector(context))
            }
            R.drawable.ic_inbox -> {
                super.setImageDrawable(ThemeDrawables.getInboxVector(context))
            }
            R.drawable.ic_circle_alert -> {
                // This id sets the background instead of the image, so the existing image and its
                // colour filter are left untouched and the alert drawable shows behind them.
                setBackgroundDrawable(ThemeDrawables.getAlertIcon(context))
            }
            R.drawable.ic_close_blue -> {
                super.setImageDrawable(ThemeDrawables.getCloseHintBackgroundVector(context))
            }
            R.drawable.ic_close_white -> {
                super.setImageDrawable(ThemeDrawables.getCloseHintVectorAccent(context))
            }
            R.drawable.ic_close_inverted -> {
                super.setImageDrawable(ThemeDrawables.getCloseHintVectorWhite(context))
            }
            R.drawable.ic_close_hint -> {
                super.setImageDrawable(ThemeDrawables.getCloseHintVectorTinted(context))
            }
            else -> super.setImageResource(resId)
        }
    }
}
