/*
 * Before anything is launched, a headless ResultFragment is attached. Each step then sets the
 * fragment's onPermissions or onSettings handler and launches, so the next result comes back to
 * that step. The steps call one another directly and add to the shared grantedList and deniedList.
 * Every path ends in finish, which clears stored status for granted permissions, detaches the
 * fragment and reports once to the RequestCallback. Call request only once per builder, because it
 * assigns the lateinit callback and fragment that every step reads.
 */
package com.velberia.shiyou.omnisdk.core.permission.request

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velberia.shiyou.omnisdk.api.entity.PermissionRationaleModel
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.clearPermissionGrantedStatus
import com.velberia.shiyou.omnisdk.core.permission.setPermissionsStatusDenied
import com.velberia.shiyou.omnisdk.core.permission.setPermissionsStatusLimited
import com.velberia.shiyou.omnisdk.core.permission.ui.RationaleDialog

/**
 * Runs one request built by PermissionMediator, in three steps: normal permissions through the
 * system dialog, special permissions on their settings screens, permissions denied forever on the
 * app's settings page. Each step first shows its rationale dialog when there is one; cancelling it
 * counts that step's permissions as denied. Denials are recorded for PermissionHelper.
 */
class PermissionBuilder(
    private val activity: FragmentActivity,
    private val normalPermissions: Set<String>,
    private val specialPermissions: Set<String>,
    private val deniedForeverPermissions: Set<String>,
    private val applyRationale: PermissionRationaleModel?,
    private val specialRationale: PermissionRationaleModel?,
    private val deniedForeverRationale: PermissionRationaleModel?
) {
    /**
     * LinkedHashSet keeps first-seen order and drops duplicates, since one permission can be added
     * twice, for example on a cancelled rationale and again on a later check.
     */
    private val grantedList = LinkedHashSet<String>()
    private val deniedList = LinkedHashSet<String>()
    private lateinit var callback: RequestCallback
    private lateinit var fragment: ResultFragment

    fun request(callback: RequestCallback) {
        this.callback = callback
        fragment = ResultFragment()
        // commitNow attaches the fragment synchronously, so its launchers can be used by the
        // launch in requestNormal right after.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        requestNormal()
    }

    private fun requestNormal() {
        // An empty normal set goes straight to the special step.
        if (normalPermissions.isEmpty()) return requestSpecial()
        // Cancelling the rationale moves on to the special step, with these permissions already
        // counted as denied by withRationale.
        withRationale(applyRationale, normalPermissions, ::requestSpecial) {
            // The handler is set before launch so that the dialog's map of permission to granted
            // flag reaches this step. Denied entries are stored as denied, and then the special
            // step runs.
            fragment.onPermissions = { result ->
                val denied = result.filterValues { !it }.keys.toList()
                if (denied.isNotEmpty()) SharePreferenceUtils.setPermissionsStatusDenied(activity, denied)
                grantedList.addAll(result.filterValues { it }.keys)
                deniedList.addAll(denied)
                requestSpecial()
            }
            fragment.permissionLauncher.launch(normalPermissions.toTypedArray())
        }
    }

    private fun requestSpecial() {
        // An empty special set goes straight to the denied-forever step.
        if (specialPermissions.isEmpty()) return requestDeniedForever()
        withRationale(specialRationale, specialPermissions, ::requestDeniedForever) {
            // Each special permission opens its own settings screen in turn, and
            // requestDeniedForever runs after the last one.
            openSettings(specialPermissions.toList(), ::requestDeniedForever)
        }
    }

    private fun requestDeniedForever() {
        // Without its guide dialog the app's settings page is not opened.
        if (deniedForeverPermissions.isEmpty() || deniedForeverRationale == null) {
            // These permissions count as denied without being checked again; an empty set adds
            // nothing and simply finishes.
            deniedList.addAll(deniedForeverPermissions)
            return finish()
        }
        // On cancel the request finishes, with these permissions already counted as denied by
        // withRationale.
        withRationale(deniedForeverRationale, deniedForeverPermissions, ::finish) {
            // When the user returns from the app details page, every denied-forever permission is
            // checked again, because any of them may have changed there.
            fragment.onSettings = {
                deniedForeverPermissions.forEach { if (isGranted(it)) grantedList.add(it) else deniedList.add(it) }
                finish()
            }
            fragment.settingsLauncher.launch(appSettings())
        }
    }

    /**
     * Opens one settings screen per permission, then checks it when the user comes back.
     */
    private fun openSettings(permissions: List<String>, next: () -> Unit) {
        // The recursion ends on an empty list. For example, [A, B] opens A; on return A is checked
        // and [B] is opened; then [] calls next.
        val permission = permissions.firstOrNull() ?: return next()
        fragment.onSettings = {
            if (isGranted(permission)) grantedList.add(permission) else deniedList.add(permission)
            openSettings(permissions.drop(1), next)
        }
        fragment.settingsLauncher.launch(settingsIntent(permission))
    }

    /**
     * With no rationale the step proceeds at once. Otherwise the dialog decides: OK continues the
     * step, while cancel stores the permissions as limited, counts them as denied and jumps to
     * onCancel.
     */
    private fun withRationale(
        rationale: PermissionRationaleModel?,
        permissions: Set<String>,
        onCancel: () -> Unit,
        onOk: () -> Unit
    ) {
        if (rationale == null) return onOk()
        val dialog = RationaleDialog(
            activity, permissions.toList(), rationale.title, rationale.rationale, rationale.ok, rationale.cancel
        )
        dialog.show()
        dialog.positiveButton.setOnClickListener {
            dialog.dismiss()
            onOk()
        }
        dialog.negativeButton.setOnClickListener {
            dialog.dismiss()
            // Stored as limited, a separate status from the denied one that the system dialog
            // result records.
            SharePreferenceUtils.setPermissionsStatusLimited(activity, permissions.toList())
            deniedList.addAll(permissions)
            onCancel()
        }
    }

    private fun finish() {
        // Stored status is cleared only for permissions that ended granted.
        if (grantedList.isNotEmpty()) SharePreferenceUtils.clearPermissionGrantedStatus(activity, grantedList.toList())
        // commitAllowingStateLoss lets removal go through even after the activity has saved its
        // state, as can happen while a settings screen was in front.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        // With all three sets empty nothing is denied, so allGranted is true and both lists are
        // empty.
        callback.onResult(deniedList.isEmpty(), grantedList.toList(), deniedList.toList())
    }

    /**
     * Special permissions are read from the platform API behind their settings toggle;
     * ACCESS_BACKGROUND_LOCATION, though special, takes the PermissionHelper branch.
     */
    private fun isGranted(permission: String): Boolean = when (permission) {
        Manifest.permission.SYSTEM_ALERT_WINDOW -> Settings.canDrawOverlays(activity)
        Manifest.permission.WRITE_SETTINGS -> Settings.System.canWrite(activity)
        Manifest.permission.REQUEST_INSTALL_PACKAGES -> activity.packageManager.canRequestPackageInstalls()
        Manifest.permission.MANAGE_EXTERNAL_STORAGE -> Environment.isExternalStorageManager()
        Manifest.permission.POST_NOTIFICATIONS -> PermissionHelper.areNotificationsEnabled(activity)
        else -> PermissionHelper.isGranted(activity, permission)
    }

    /**
     * Each special permission gets its own settings action on this package's URI. Notifications
     * use the package extra instead, and anything else opens the app details page.
     */
    private fun settingsIntent(permission: String): Intent {
        val action = when (permission) {
            Manifest.permission.SYSTEM_ALERT_WINDOW -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            Manifest.permission.WRITE_SETTINGS -> Settings.ACTION_MANAGE_WRITE_SETTINGS
            Manifest.permission.REQUEST_INSTALL_PACKAGES -> Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
            Manifest.permission.MANAGE_EXTERNAL_STORAGE -> Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
            Manifest.permission.POST_NOTIFICATIONS ->
                return Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            else -> return appSettings()
        }
        return Intent(action, Uri.parse("package:${activity.packageName}"))
    }

    private fun appSettings() =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))

    /**
     * Receives the system dialog's and the settings screens' results for the builder.
     */
    class ResultFragment : Fragment() {
        // Both handlers default to no-ops and are replaced by each step before it launches.
        internal var onPermissions: (Map<String, Boolean>) -> Unit = {}
        internal var onSettings: () -> Unit = {}
        // The launchers are registered in property initializers, that is before the fragment is
        // created, which registerForActivityResult requires.
        internal val permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onPermissions(it) }
        internal val settingsLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSettings() }
    }

    private companion object {
        /**
         * Tag under which the headless result fragment is added to the activity.
         */
        const val TAG = "OmniPermissionFragment"
    }
}
