/*
 * Restores a view's normal field border on every focus change, gained or lost; one shared instance
 * serves many fields.
 */
package media.talkative.mobify.views.donation

import android.view.View
import media.talkative.mobify.R

internal class BorderResetFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: android.view.View, hasFocus: Boolean) {
        v.setBackgroundResource(R.drawable.border_field)
    }

    companion object {
        val instance: BorderResetFocusListener = BorderResetFocusListener()
    }
}
