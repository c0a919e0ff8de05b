/*
 * Launches PermissionActivity with a Gson-serialised map from permission to PermissionModel and
 * with the show-dialog flag. It checks that the activity reads that extra back into the
 * RationaleDialog's title and text, and that it finishes when the dialog's negative button is
 * pressed.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.api.entity.PermissionModel
import com.velberia.shiyou.omnisdk.api.entity.PermissionRationaleModel
import com.velberia.shiyou.omnisdk.core.R
import com.velberia.shiyou.omnisdk.core.permission.ui.PermissionActivity
import com.velberia.shiyou.omnisdk.core.permission.ui.RationaleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    /**
     * The screen shows its layout and the rationale dialog; cancelling it closes the screen.
     */
    @Test
    fun permissionScreenShowsRationaleDialog() {
        val rationale = PermissionRationaleModel("Camera", "To take photos", "OK", "Cancel")
        val apply = mapOf(Manifest.permission.CAMERA to PermissionModel(listOf(Manifest.permission.CAMERA), rationale, null, null))
        // The map travels as a JSON string, so the activity has to parse it back with matching
        // field names for the title and rationale to appear.
        val intent = Intent(ApplicationProvider.getApplicationContext(), PermissionActivity::class.java)
            .putExtra(PermissionHelper.PERMISSION_APPLY, Gson().toJson(apply))
            .putExtra(PermissionHelper.PERMISSION_SHOW_DIALOG, true)

        val activity = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is FrameLayout)
        // The cast fails the test if the latest dialog is of any other class.
        val dialog = ShadowDialog.getLatestDialog() as RationaleDialog
        assertTrue(dialog.isShowing)
        assertEquals("Camera", dialog.findViewById<TextView>(R.id.title_text_view)!!.text)
        assertEquals("To take photos", dialog.findViewById<TextView>(R.id.rationale_text_view)!!.text)

        dialog.negativeButton.performClick()
        // Work the click posts to the main looper runs here, before isFinishing is read.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
