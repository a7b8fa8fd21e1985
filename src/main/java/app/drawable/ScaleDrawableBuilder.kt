/*
 * Wraps the inherited drawable in a ScaleDrawable, using the chosen gravity, per-axis scale
 * factors and starting level.
 */
package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity

class ScaleDrawableBuilder : DrawableBuilder<ScaleDrawableBuilder>() {

    /**
     * At level 10000 ScaleDrawable does not shrink the child. At level 5000 with scaleWidth 0.5,
     * the width is cut by 0.5 × 0.5, which is 25%.
     */
    private var level: Int = 10000
    private var gravity = Gravity.CENTER
    /**
     * A factor of 0 leaves that axis unscaled.
     */
    private var scaleWidth = 0f
    private var scaleHeight = 0f

    fun setLevel(level: Int): ScaleDrawableBuilder {
        this.level = level
        return this
    }

    fun setGravity(gravity: Int): ScaleDrawableBuilder {
        this.gravity = gravity
        return this
    }

    fun setScaleHeight(scaleHeight: Float): ScaleDrawableBuilder {
        this.scaleHeight = scaleHeight
        return this
    }

    fun setScaleWidth(scaleWidth: Float): ScaleDrawableBuilder {
        this.scaleWidth = scaleWidth
        return this
    }


    override fun build(): Drawable {
        val sd = ScaleDrawable(drawable, gravity, scaleWidth, scaleHeight)
        sd.level = level
        return sd
    }
}
