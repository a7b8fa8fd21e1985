/*
 * Builds a RotateDrawable around the inherited drawable. It passes the configured pivot and
 * rotation range through RotateDrawableCompat.
 */
package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.RotateDrawable

class RotateDrawableBuilder : DrawableBuilder<RotateDrawableBuilder>() {

    private var fromDegrees: Float = 0f
    /**
     * A RotateDrawable turns with its level, so the default range of 0 to 360 degrees gives one
     * full turn across levels 0 to 10000.
     */
    private var toDegrees: Float = 360f
    private var pivotX: Float = 0.5f
    private var pivotY: Float = 0.5f

    fun setFromDegrees(fromDegrees: Float): RotateDrawableBuilder {
        this.fromDegrees = fromDegrees
        return this
    }

    fun setToDegrees(toDegrees: Float): RotateDrawableBuilder {
        this.toDegrees = toDegrees
        return this
    }

    fun setPivotX(pivotX: Float): RotateDrawableBuilder {
        this.pivotX = pivotX
        return this
    }

    fun setPivotY(pivotY: Float): RotateDrawableBuilder {
        this.pivotY = pivotY
        return this
    }

    /**
     * If no drawable was set, this returns an empty RotateDrawable and none of the pivot or degree
     * settings are applied.
     */
    override fun build(): Drawable {
        val rd = RotateDrawable()
        drawable?.let {
            RotateDrawableCompat.setDrawable(rd, it)
            RotateDrawableCompat.setPivotX(rd, pivotX)
            RotateDrawableCompat.setPivotY(rd, pivotY)
            RotateDrawableCompat.setFromDegrees(rd, fromDegrees)
            RotateDrawableCompat.setToDegrees(rd, toDegrees)
        }
        return rd
    }
}
