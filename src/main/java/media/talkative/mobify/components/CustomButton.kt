/*
 * Swaps a fixed set of XML-referenced button backgrounds, text colours and one left icon for
 * drawables and colours built at run time by ThemeDrawables. The constructors that take attributes
 * run applyAttributes after the base button has inflated. It reads android:background,
 * android:textColor and android:drawableLeft one at a time, each from its own TypedArray that is
 * recycled before the next is obtained. Matching background and colour values go through the
 * overridden setBackgroundResource and setTextColor, so the same swaps also apply to calls made
 * from code after inflation.
 */
package media.talkative.mobify.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class CustomButton : AppCompatButton {
    /**
     * Created from code there is no AttributeSet, so nothing is read here; only later calls to the
     * two overrides can swap in themed values.
     */
    constructor(context: Context) : super(context)
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }
    
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }
    
    private fun applyAttributes(attrs: AttributeSet) {
        // Check for drawable background first
        val backgroundAttrs = intArrayOf(android.R.attr.background)
        val backgroundArray = context.obtainStyledAttributes(attrs, backgroundAttrs)
        // getResourceId returns the fallback 0 when the attribute is missing or is not a resource
        // reference, and 0 matches no branch, so the background the base constructor set is kept.
        val backgroundResId = backgroundArray.getResourceId(0, 0)
        
        // Each branch passes the id it matched to the overridden setBackgroundResource below,
        // which installs the themed drawable in place of the one already inflated.
        when (backgroundResId) {
            R.drawable.btn_rounded_accent -> setBackgroundResource(R.drawable.btn_rounded_accent)
            R.drawable.btn_rounded_green -> setBackgroundResource(R.drawable.btn_rounded_green)
            R.drawable.btn_rounded_dafault -> setBackgroundResource(R.drawable.btn_rounded_dafault)
            R.drawable.btn_rounded_dafault_noborder -> setBackgroundResource(R.drawable.btn_rounded_dafault_noborder)
            R.drawable.btn_rounded_white -> setBackgroundResource(R.drawable.btn_rounded_white)
            R.drawable.btn_rounded -> setBackgroundResource(R.drawable.btn_rounded)
            R.drawable.btn_radius_green -> setBackgroundResource(R.drawable.btn_radius_green)
            R.drawable.btn_default -> setBackgroundResource(R.drawable.btn_default)
            R.drawable.btn_green -> setBackgroundResource(R.drawable.btn_green)
        }
        // A TypedArray must not be read after recycle, so each lookup takes and recycles its own
        // array.
        backgroundArray.recycle()
        
        // Check for textColor
        val textColorAttrs = intArrayOf(android.R.attr.textColor)
        val textColorArray = context.obtainStyledAttributes(attrs, textColorAttrs)
        val textColorResId = textColorArray.getResourceId(0, 0)
        
        // The resolved colour goes to the overridden setTextColor, which compares it with the raw
        // values of the same five colours; a value that matches none of them reaches the base
        // unchanged.
        when (textColorResId) {
            R.color.greenTalkative -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkative))
            R.color.greenTalkativeDark -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.greenTalkativeDark))
            R.color.colorAccent -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent))
            R.color.colorNotification -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorNotification))
            R.color.colorPrimaryDark -> setTextColor(ThemeDrawables.resolvePrimaryColor(context, R.color.colorPrimaryDark))
        }
        textColorArray.recycle()
        
        // Check for drawableLeft
        val drawableLeftAttrs = intArrayOf(android.R.attr.drawableLeft)
        val drawableLeftArray = context.obtainStyledAttributes(attrs, drawableLeftAttrs)
        val drawableLeftResId = drawableLeftArray.getResourceId(0, 0)
        
        when (drawableLeftResId) {
            R.drawable.ic_cancel_green -> {
                val cancelIconWrapped = ThemeDrawables.getCloseIconWithCircle(context)
                // The null arguments clear any top, right or bottom compound drawable, and the
                // icon is sized to its intrinsic bounds.
                setCompoundDrawablesWithIntrinsicBounds(cancelIconWrapped, null, null, null)
            }
        }
        drawableLeftArray.recycle()
    }
    
    /**
     * This runs both from applyAttributes and from any code that later sets one of these nine ids;
     * every other id takes the standard resource path through super.
     */
    override fun setBackgroundResource(resid: Int) {
        when (resid) {
            R.drawable.btn_rounded_accent -> super.setBackgroundDrawable(ThemeDrawables.getAccentButtonBackground(context))
            R.drawable.btn_rounded_green -> super.setBackgroundDrawable(ThemeDrawables.getDefaultButtonBackground(context))
            R.drawable.btn_rounded_dafault -> super.setBackgroundDrawable(ThemeDrawables.getStrokedButtonBackground(context))
            R.drawable.btn_rounded_dafault_noborder -> super.setBackgroundDrawable(ThemeDrawables.getFilledButtonBackground(context))
            R.drawable.btn_rounded_white -> super.setBackgroundDrawable(ThemeDrawables.getDefaultOutlinedButtonBackground(context))
            R.drawable.btn_rounded -> super.setBackgroundDrawable(ThemeDrawables.getOutlinedButtonBackground(context))
            R.drawable.btn_radius_green -> super.setBackgroundDrawable(ThemeDrawables.getRippleButtonBackground(context))
            R.drawable.btn_default -> super.setBackgroundDrawable(ThemeDrawables.getPressableBackground(context))
            R.drawable.btn_green -> super.setBackgroundDrawable(ThemeDrawables.getDefaultPressableBackground(context))
            else -> super.setBackgroundResource(resid)
        }
    }
    
    /**
     * Matching is on colour values, not ids, so text set from code with the plain resource colour,
     * for example resources.getColor(R.color.colorAccent), is replaced by the resolved one.
     * Branches are tried in order, so if two of these resources share a value, the earlier
     * branch's resolution is used.
     */
    override fun setTextColor(color: Int) {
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
