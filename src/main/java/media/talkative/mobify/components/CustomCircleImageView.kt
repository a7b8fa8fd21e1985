/*
 * Replaces eight known image ids on a CircleImageView with drawables built by ThemeDrawables.
 * applyAttributes reads android:src and then app:srcCompat from the inflation attributes. It
 * passes any matching id to the overridden setImageResource, which also handles the same ids when
 * code sets them later. ic_circle_alert is the exception: it goes to the view background and
 * leaves the image as it was.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomCircleImageView : CircleImageView {
    constructor(context: Context) : super(context)
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }
    
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }
    
    private fun applyAttributes(attrs: AttributeSet) {
        val srcAttrs = intArrayOf(android.R.attr.src)
        val srcArray = context.obtainStyledAttributes(attrs, srcAttrs)
        // A missing or non-reference src yields 0, which matches no branch and leaves the image
        // the base constructor loaded.
        val srcResId = srcArray.getResourceId(0, 0)
        
        // Each branch passes the same id it matched, so the substitution itself is done only in
        // setImageResource.
        when (srcResId) {
            R.drawable.item_pic -> setImageResource(R.drawable.item_pic)
            R.drawable.item_checkin_filled -> setImageResource(R.drawable.item_checkin_filled)
            R.drawable.ic_item_check -> setImageResource(R.drawable.ic_item_check)
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
        }
        srcArray.recycle()
        
        // srcCompat is read after src, so when a layout names a mapped id in both, the srcCompat
        // one is applied last and wins.
        val srcCompatAttrs = intArrayOf(R.attr.srcCompat)
        val srcCompatArray = context.obtainStyledAttributes(attrs, srcCompatAttrs)
        val srcCompatResId = srcCompatArray.getResourceId(0, 0)
        
        when (srcCompatResId) {
            R.drawable.item_pic -> setImageResource(R.drawable.item_pic)
            R.drawable.item_checkin_filled -> setImageResource(R.drawable.item_checkin_filled)
            R.drawable.ic_item_check -> setImageResource(R.drawable.ic_item_check)
            R.drawable.ic_circle_alert -> setImageResource(R.drawable.ic_circle_alert)
            R.drawable.ic_close_blue -> setImageResource(R.drawable.ic_close_blue)
            R.drawable.ic_close_white -> setImageResource(R.drawable.ic_close_white)
            R.drawable.ic_close_inverted -> setImageResource(R.drawable.ic_close_inverted)
            R.drawable.ic_close_hint -> setImageResource(R.drawable.ic_close_hint)
        }
        srcCompatArray.recycle()
    }
    
    /**
     * Listed ids get a ThemeDrawables drawable passed to super.setImageDrawable, so no resource is
     * loaded for them; any other id falls through to the normal resource load.
     */
    override fun setImageResource(resId: Int) {
        when (resId) {
            R.drawable.item_pic -> {
                val placeholderDrawable = ThemeDrawables.getPhotoPlaceholderCircle(context)
                super.setImageDrawable(placeholderDrawable)
            }
            R.drawable.item_checkin_filled -> {
                val layeredDrawable = ThemeDrawables.getPhotoPlaceholderLayers(context)
                super.setImageDrawable(layeredDrawable)
            }
            R.drawable.ic_item_check -> {
                super.setImageDrawable(ThemeDrawables.getItemCheckVector(context))
            }
            R.drawable.ic_circle_alert -> {
                // Unlike the other branches this sets the background, so whatever image was
                // already shown stays in place and the alert drawable is drawn behind it.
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
