/*
 * Click listener that dismisses the dialog it was built with, whatever view was clicked.
 */
package media.talkative.mobify.views.donation

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CloseDialogClickListener(
        private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
