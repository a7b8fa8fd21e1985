/*
 * Asks the user for permission to write to external storage when the activity does not already
 * hold it.
 */
package media.talkative.mobify.utilities

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import media.talkative.mobify.base.BaseActivity

class PermissionHelper {

    companion object {
        fun requestStoragePermission(activity: BaseActivity) {

            // Storage Permissions
            val REQUEST_EXTERNAL_STORAGE = 1
            // Only WRITE_EXTERNAL_STORAGE is requested. The user's answer comes back to the
            // activity's permission-result callback with request code 1.
            val PERMISSIONS_STORAGE = arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            val permission = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            // When the permission is already granted, no request is made and no result callback
            // comes from this call.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                )
            }
        }
    }
}
