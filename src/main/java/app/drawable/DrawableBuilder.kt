/*
 * Holds the drawable that a subclass's build() wraps; setDrawable stores it and returns this cast
 * to T, which only matches when each subclass names itself as T.
 */
package app.drawable

import android.graphics.drawable.Drawable

/**
 * Base of the builders that wrap one drawable (RotateDrawableBuilder, ScaleDrawableBuilder): the
 * setter returns the builder itself, typed as the subclass, for chaining.
 */
abstract class DrawableBuilder<T : DrawableBuilder<T>> {

    protected var drawable: Drawable? = null

    @Suppress("UNCHECKED_CAST")
    fun setDrawable(drawable: Drawable): T {
        this.drawable = drawable
        return this as T
    }

    abstract fun build(): Drawable
}
