/*
 * Opens the screen named by an incoming link and keeps that link so it can be opened again later.
 * handleIntent reads the type from the path of an ACTION_VIEW intent and saves the type name and
 * its comma-joined query values in the private "DEEPLINK" preferences. It saves them before
 * calling the matching open function. If that function returns false, or the intent holds no known
 * link, restorePendingDeepLink reads the saved link back and tries to open it. Every open function
 * starts its activity from the application context in a new, cleared task. All but the password
 * reset need a non-null getLogin(false). A saved link stays until clearPendingDeepLink removes it.
 */
package app.api.sync

import android.content.Context
import android.content.Intent
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.activities.RumorDetailActivity
import media.talkative.mobify.activities.TaskDetailActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.views.login.ResetPasswordActivity

object DeepLinkHandler {

    /**
     * Each value is saved by its name and read back with valueOf. Renaming a value makes valueOf
     * throw for a name that was saved before the rename.
     */
    enum class DeepLinkType {
        PASSWORD_RESET, TASK, POST, RUMOR, ONBOARD
    }

    /**
     * Handles the intent to process a deep link.
     * @param intent The intent to handle.
     * @return True if this deep link or a pending one was opened.
     */
    fun handleIntent(
        intent: Intent?
    ): Boolean {
        // restorePendingDeepLink and clearPendingDeepLink read this same preferences file, so the
        // file name and the two keys must match in all three.
        val preferences = MobifyApplication.getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)
        val deepLinkType = resolveLinkType(intent)

        // Each branch saves the link before it tries to open it, so a link that fails now (for
        // example because no one is logged in) can still be restored. A null value is joined as an
        // empty part: id "42" with key null is saved as "42,".
        val isSuccess = when (deepLinkType) {
            DeepLinkType.PASSWORD_RESET -> {
                val id = getQueryParam(intent, "id")
                val key = getQueryParam(intent, "key")
                preferences.edit()
                    .putString("DEEP_LINK", DeepLinkType.PASSWORD_RESET.name)
                    .putString("DEEP_LINK_VALUES", listOf(id, key).joinToString(",") { it ?: "" })
                    .apply()
                openPasswordReset(id, key)
            }

            DeepLinkType.TASK -> {
                val id = getQueryParam(intent, "id")
                preferences.edit()
                    .putString("DEEP_LINK", DeepLinkType.TASK.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(",") { it ?: "" })
                    .apply()
                openTask(id)
            }

            DeepLinkType.POST -> {
                val id = getQueryParam(intent, "id")
                preferences.edit()
                    .putString("DEEP_LINK", DeepLinkType.POST.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(",") { it ?: "" })
                    .apply()
                openPublish(id)
            }

            DeepLinkType.RUMOR -> {
                val id = getQueryParam(intent, "id")
                preferences.edit()
                    .putString("DEEP_LINK", DeepLinkType.RUMOR.name)
                    .putString("DEEP_LINK_VALUES", listOf(id).joinToString(",") { it ?: "" })
                    .apply()
                openRumor(id)
            }

            DeepLinkType.ONBOARD -> {
                val uuid = getQueryParam(intent, "uuid")
                preferences.edit()
                    .putString("DEEP_LINK", DeepLinkType.ONBOARD.name)
                    .putString("DEEP_LINK_VALUES", listOf(uuid).joinToString(",") { it ?: "" })
                    .apply()
                openOnboard(uuid)
            }

            else -> false
        }

        // The || means restore runs only when this intent did not open a screen. That covers a
        // link whose open failed and an intent with no known link, where deepLinkType is null and
        // the when gives false.
        return isSuccess || restorePendingDeepLink()
    }

    /**
     * Restores a pending deep link if one exists.
     * @return True if a pending deep link was restored.
     */
    fun restorePendingDeepLink(): Boolean {
        val preferences = MobifyApplication.getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)

        // valueOf throws IllegalArgumentException if the saved name is not one of the DeepLinkType
        // values.
        val deepLink = preferences
            .getString("DEEP_LINK", null)
            ?.let { DeepLinkType.valueOf(it) }
        // A missing id is stored as an empty part, so it comes back here as null.
        val values: List<String?>? = preferences
            .getString("DEEP_LINK_VALUES", null)
            ?.split(",")
            ?.map { it.trim().ifEmpty { null } }

        // A password reset is always saved as two parts, so get(1) is in range. For example, ","
        // splits into ["", ""], which maps to [null, null]. If nothing is saved, values is null
        // and every argument is null.
        return when (deepLink) {
            DeepLinkType.PASSWORD_RESET -> openPasswordReset(values?.get(0), values?.get(1))
            DeepLinkType.TASK -> openTask(values?.get(0))
            DeepLinkType.POST -> openPublish(values?.get(0))
            DeepLinkType.RUMOR -> openRumor(values?.get(0))
            DeepLinkType.ONBOARD -> openOnboard(values?.get(0))
            else -> false
        }
    }

    /**
     * Resolves the type of deep link from the given intent.
     */
    private fun resolveLinkType(
        intent: Intent?
    ): DeepLinkType? =
        when (if (isViewAction(intent)) intent?.data?.path else null) {
            "/password-reset-request" -> DeepLinkType.PASSWORD_RESET
            "/password-reset-confirm" -> DeepLinkType.PASSWORD_RESET
            "/task" -> DeepLinkType.TASK
            "/post" -> DeepLinkType.POST
            "/rumor" -> DeepLinkType.RUMOR
            "/onboard" -> DeepLinkType.ONBOARD
            else -> null
        }

    /**
     * resolveLinkType and getQueryParam both check this first, so any intent that is not
     * ACTION_VIEW gives no link type and null parameters.
     */
    private fun isViewAction(intent: Intent?): Boolean =
        intent?.action == Intent.ACTION_VIEW

    /**
     * Removes both keys. After this, restorePendingDeepLink finds no type and returns false until
     * a new link is saved.
     */
    fun clearPendingDeepLink() {
        val preferences = MobifyApplication.getInstance()
            .getSharedPreferences("DEEPLINK", Context.MODE_PRIVATE)

        preferences.edit()
            .remove("DEEP_LINK")
            .remove("DEEP_LINK_VALUES")
            .apply()
    }

    /**
     * Opens the password reset screen with the given ID and key.
     */
    private fun openPasswordReset(id: String?, key: String?): Boolean {
        // This is the only screen that opens without checking for a login, so it always returns
        // true. NEW_TASK is required because the activity is started from the application context
        // rather than from an activity. CLEAR_TASK removes the screens already in that task.
        val intent = Intent(MobifyApplication.getInstance(), ResetPasswordActivity::class.java)
            .putExtra("FROM_DEEP_LINK_PARAM", true)
            .putExtra("ID_PARAM", id)
            .putExtra("KEY_PARAM", key)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        MobifyApplication.getInstance().startActivity(intent)
        return true
    }

    /**
     * Opens the main screen with the given onboarding UUID.
     */
    private fun openOnboard(uuid: String?): Boolean {
        // With no login, no activity starts and the function returns false, which makes
        // handleIntent try the saved link.
        MobifyApplication.getInstance().getLogin(false)?.let {
            val intent = Intent(MobifyApplication.getInstance(), MainActivity::class.java)
                .putExtra("FROM_DEEP_LINK_PARAM", true)
                .putExtra("UUID_PARAM", uuid)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            MobifyApplication.getInstance().startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Opens the publish screen with the given ID.
     */
    private fun openPublish(id: String?): Boolean {
        MobifyApplication.getInstance().getLogin(false)?.let {
            // toLongOrNull turns a missing or non-numeric id into a null extra, for example "abc"
            // becomes null. The activity is still opened in that case.
            val intent = Intent(MobifyApplication.getInstance(), PublishDetailActivity::class.java)
                .putExtra("FROM_DEEP_LINK_PARAM", true)
                .putExtra("publish_id", id?.toLongOrNull())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            MobifyApplication.getInstance().startActivity(intent)
            return true
        }
        return false

    }

    /**
     * Opens the task screen with the given ID.
     */
    private fun openTask(id: String?): Boolean {
        MobifyApplication.getInstance().getLogin(false)?.let {
            // This follows openPublish: the id goes under "task_id" as a Long, or null if it does
            // not parse, and the function returns false when no one is logged in.
            val intent = Intent(MobifyApplication.getInstance(), TaskDetailActivity::class.java)
                .putExtra("FROM_DEEP_LINK_PARAM", true)
                .putExtra("task_id", id?.toLongOrNull())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            MobifyApplication.getInstance().startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Opens the rumor screen with the given ID.
     */
    private fun openRumor(id: String?): Boolean {
        MobifyApplication.getInstance().getLogin(false)?.let {
            // This follows openPublish: the id goes under "rumor_id", and the function returns
            // false when no one is logged in.
            val intent = Intent(MobifyApplication.getInstance(), RumorDetailActivity::class.java)
                .putExtra("FROM_DEEP_LINK_PARAM", true)
                .putExtra("rumor_id", id?.toLongOrNull())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            MobifyApplication.getInstance().startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Retrieves the query parameter from the intent data.
     */
    private fun getQueryParam(intent: Intent?, key: String): String? =
        if (isViewAction(intent)) intent?.data?.getQueryParameter(key) else null

}
