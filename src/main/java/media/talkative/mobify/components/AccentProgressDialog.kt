/*
 * Shows a progress dialog whose spinner is recolored with the theme-resolved accent color every
 * time it is shown.
 */
package media.talkative.mobify.components

import android.app.ProgressDialog
import android.content.Context
import android.graphics.PorterDuff
import android.widget.ProgressBar
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

class AccentProgressDialog(context: Context) : ProgressDialog(context) {

    override fun show() {

        // Must run first, because the progress bar exists only after the dialog builds its
        // content.
        super.show()

        findViewById<ProgressBar>(android.R.id.progress).let {

            it.indeterminateDrawable.setColorFilter(ThemeDrawables.resolvePrimaryColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

        }

    }

}
