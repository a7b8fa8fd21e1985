/*
 * Each function assigns one property of the given RotateDrawable through the framework setter,
 * changing it in place.
 */
package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.RotateDrawable

/** RotateDrawable's child, pivot and degrees, set through the framework's setters (API 23). */
object RotateDrawableCompat {

    fun setDrawable(rotateDrawable: RotateDrawable, drawable: Drawable) {
        rotateDrawable.drawable = drawable
    }

    fun setPivotX(rotateDrawable: RotateDrawable, pivotX: Float) {
        rotateDrawable.pivotX = pivotX
    }

    fun setPivotY(rotateDrawable: RotateDrawable, pivotY: Float) {
        rotateDrawable.pivotY = pivotY
    }

    /**
     * Rotation runs from fromDegrees to toDegrees as the level goes from 0 to 10000, so 0 to 360
     * at level 5000 gives 180 degrees.
     */
    fun setFromDegrees(rotateDrawable: RotateDrawable, fromDegrees: Float) {
        rotateDrawable.fromDegrees = fromDegrees
    }

    fun setToDegrees(rotateDrawable: RotateDrawable, toDegrees: Float) {
        rotateDrawable.toDegrees = toDegrees
    }
}
