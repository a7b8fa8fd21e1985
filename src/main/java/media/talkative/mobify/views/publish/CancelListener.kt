/*
 * Stateless dialog button listener that only dismisses the dialog it belongs to.
 */
package media.talkative.mobify.views.publish

import android.content.DialogInterface

object CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
