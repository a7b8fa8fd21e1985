/*
 * Dismisses its given dialog on any click of the view it is attached to.
 */
package media.talkative.mobify.views.donation

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(
        private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
