/*
 * Builds a StateListDrawable from up to three optional state drawables and a fallback.
 * StateListDrawable uses the first entry whose states match, so the order in addStates decides
 * which drawable wins when several states apply at once.
 */
package app.drawable

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

class StateListDrawableBuilder {

    private var pressed: Drawable? = null
    private var selected: Drawable? = null
    private var disabled: Drawable? = null
    /**
     * Defaults to transparent, so views in states with no drawable set show nothing.
     */
    private var normal: Drawable = ColorDrawable(Color.TRANSPARENT)

    fun setDisabled(disabled: Drawable?): StateListDrawableBuilder {
        this.disabled = disabled
        return this
    }

    fun setNormal(normal: Drawable): StateListDrawableBuilder {
        this.normal = normal
        return this
    }

    fun setPressed(pressed: Drawable?): StateListDrawableBuilder {
        this.pressed = pressed
        return this
    }

    fun setSelected(selected: Drawable?): StateListDrawableBuilder {
        this.selected = selected
        return this
    }

    fun build(): StateListDrawable {
        val id = StateListDrawable()
        addStates(id)
        return id
    }

    /**
     * Entries are tried in order: pressed, then disabled, then selected, then the wildcard. A view
     * that is pressed and selected at once shows the pressed drawable.
     */
    private fun addStates(id: StateListDrawable) {
        // Any state left null gets no entry, so it falls through to the later entries.
        pressed?.let {
            val drawable = it
            id.addState(intArrayOf(android.R.attr.state_pressed), drawable)
        }
        disabled?.let {
            // A negative attribute means the state must be absent, so this entry matches views
            // that are not enabled.
            id.addState(intArrayOf(-android.R.attr.state_enabled), it)
        }
        selected?.let {
            id.addState(intArrayOf(android.R.attr.state_selected), it)
        }
        // WILD_CARD matches every state set, so it must come last or it would hide the entries
        // after it.
        id.addState(StateSet.WILD_CARD, normal)
    }
}
