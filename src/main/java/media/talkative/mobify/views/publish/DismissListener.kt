/*
 * Stateless dialog button listener that only dismisses its dialog; it serves as the negative
 * button when confirming a delete.
 */
package media.talkative.mobify.views.publish

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
