/*
 * Collects drawables as layers, each with its own insets, and turns them into a LayerDrawable.
 * Every inset and gravity setter changes the most recently added layer, so addLayer must come
 * first. build stacks the drawables in the order they were added and gives each layer its insets
 * and an id equal to its index. On API 23 and up it also sets per-layer gravity and start and end
 * insets, and builder-level padding is applied from the class fields.
 */
package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build

class LayerDrawableBuilder {

    private val layers = mutableListOf<LayerItem>()
    private var paddingMode = 0
    private var paddingLeft = -1
    private var paddingTop = -1
    private var paddingRight = -1
    private var paddingBottom = -1
    private var paddingStart = Integer.MIN_VALUE
    private var paddingEnd = Integer.MIN_VALUE

    /**
     * Appends the layer to the end; LayerDrawable draws later layers on top of earlier ones.
     */
    fun addLayer(drawable: Drawable): LayerDrawableBuilder {
        layers.add(LayerItem(drawable))
        return this
    }

    /**
     * Applies one value to the four absolute sides of the last layer and leaves its start and end
     * insets unchanged.
     */
    fun setInsets(inset: Int): LayerDrawableBuilder {
        return setLeftInset(inset)
            .setTopInset(inset)
            .setRightInset(inset)
            .setBottomInset(inset)

    }

    fun setBottomInset(bottom: Int): LayerDrawableBuilder {
        // layers.last() throws NoSuchElementException if no layer has been added yet.
        layers.last().bottom = bottom
        return this
    }

    fun setLeftInset(left: Int): LayerDrawableBuilder {
        layers.last().left = left
        return this
    }

    fun setRightInset(right: Int): LayerDrawableBuilder {
        layers.last().right = right
        return this
    }

    fun setTopInset(top: Int): LayerDrawableBuilder {
        layers.last().top = top
        return this
    }

    fun setStartInset(start: Int): LayerDrawableBuilder {
        layers.last().start = start
        return this
    }

    fun setGravity(gravity: Int): LayerDrawableBuilder {
        layers.last().gravity = gravity
        return this
    }


    /**
     * Each layer's index in the list becomes both its position in the LayerDrawable and its id.
     */
    fun build(): LayerDrawable {
        val layerDrawables = layers.map { it.drawable }
        val ld = LayerDrawable(layerDrawables.toTypedArray())
        layers.forEachIndexed { index, layerItem ->
            ld.setLayerInset(index, layerItem.left, layerItem.top, layerItem.right, layerItem.bottom)
            // Integer.MIN_VALUE marks an undefined relative inset, so relative insets are only set
            // when start or end holds a real value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (layerItem.start != Integer.MIN_VALUE || layerItem.end != Integer.MIN_VALUE)) {
                ld.setLayerInsetRelative(index, layerItem.start, layerItem.top, layerItem.end, layerItem.bottom)
            }
            // Ids equal indices, so the second layer added can be found again with id 1.
            ld.setId(index, index)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ld.setLayerGravity(index, layerItem.gravity)
                ld.setLayerInsetStart(index, layerItem.start)
                ld.setLayerInsetEnd(index, layerItem.end)
            }
        }
        // setPaddingMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ld.setPaddingMode(paddingMode)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ld.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            if (paddingStart != Integer.MIN_VALUE || paddingEnd != Integer.MIN_VALUE) {
                ld.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
            }
        }
        return ld
    }

    /**
     * Absolute insets default to 0, so a layer added without insets fills the drawable's whole
     * bounds.
     */
    class LayerItem(drawable: Drawable) {
        var drawable: Drawable = drawable
            private set
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0

        // Assignments are ignored; the layer keeps its default gravity.
        var gravity = 0
            set(value) {}

        // Assignments are ignored; the start inset stays undefined.
        var start: Int = Integer.MIN_VALUE
            set(value) {}
        /**
         * Uses the same Integer.MIN_VALUE value that build checks for an undefined relative inset.
         */
        var end: Int = Integer.MIN_VALUE
    }
}
