/*
 * Checks the first start of a game whose player has not yet answered the privacy terms: the SDK
 * must show its privacy dialog before init answers, carry on when the player agrees and end the
 * process when the player refuses. PrivacyStartApplication writes a project config whose host and
 * privacy API point at a local StubServer and leaves the agreement flag unset. startGameWithDialog
 * registers the context provider, builds StartActivity and returns it with the dialog it raised.
 * The refusal test swaps in a security manager for the click only, so the SDK's process exit comes
 * back as an ExitCalled that holds the exit status.
 */
package com.velberia.shiyou.omnisdk.project

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.velberia.shiyou.omnisdk.api.OmniApplication
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.project.ui.PrivacyDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.security.Permission
import java.util.concurrent.TimeUnit

/**
 * A top-level lazy, so one server starts on first use, when the application attaches, and then
 * serves every test in the process. Its baseUrl goes into both the host domain and the privacy API
 * of the config below.
 */
private val privacyServer: StubServer by lazy { StubServer.start(0) }

/** A start with no privacy choice stored yet (the config copied at an earlier install), and the privacy text comes from the stand-in server. */
class PrivacyStartApplication : OmniApplication() {
    /**
     * The file and the version mark are written before super.attachBaseContext so they are already
     * in place when OmniApplication attaches. Unlike StartApplication, no agreement is stored and
     * initialize is never called. The base!! call fails at once if null is passed.
     */
    override fun attachBaseContext(base: Context?) {
        getProjectFile(base!!).writeText("""{"package_name": "com.kgame.ppcr.aligames", "version": "1",
          "support": "OMNI_CN", "plugin": [],
          "channel": [{"channel_name": "recording", "class_name": "com.velberia.shiyou.omnisdk.project.RecordingChannel",
            "description": "", "artifactId": "", "version": "1"}],
          "project": {"sdk_app_id": "1001", "sdk_channel_name": "recording", "sdk_channel_id": "7",
            "sdk_host_domain": "${privacyServer.baseUrl()}", "sdk_privacy_api": "${privacyServer.baseUrl()}privacy"}}""")
        // Before any agreement the SDK reads no app version, so the installed one is stored here.
        SharePreferenceUtils.setCopyAssetsToFiles(base, base.packageManager.getPackageInfo(base.packageName, 0).versionName!!)
        super.attachBaseContext(base)
    }
}

/**
 * checkExit is declared to throw SecurityException, so this subclass leaves the exit call and
 * reaches the test's runCatching, carrying the status that was asked for.
 */
private class ExitCalled(val status: Int) : SecurityException()

@RunWith(RobolectricTestRunner::class)
@Config(application = PrivacyStartApplication::class, instrumentedPackages = ["com.velberia.shiyou.omnisdk.project.privacy"])
class PrivacyDialogTest {

    private fun startGameWithDialog(): Pair<StartActivity, PrivacyDialogView> {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The dialog is found as the latest one Robolectric recorded, and the cast fails the test
        // if some other dialog came last.
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialogView
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_omni_privacy).text.contains("Privacy Policy"))
        return activity to dialog
    }

    @Test
    fun agreeContinuesTheStartAndIsRemembered() {
        val (activity, dialog) = startGameWithDialog()
        // Init must not answer while the dialog is still waiting for a choice.
        assertFalse(activity.initResult.isDone)

        dialog.findViewById<Button>(R.id.bt_agree).performClick()

        assertEquals("success", activity.initResult.get(10, TimeUnit.SECONDS))
        assertFalse(dialog.isShowing)
        assertTrue(SharePreferenceUtils.isShowedPrivacyAgreement(activity))
    }

    @Test
    fun disagreeStoresTheRefusalAndEndsTheProcess() {
        val (activity, dialog) = startGameWithDialog()
        val exitStatus = runCatching {
            // checkPermission is overridden to allow everything, so installing this manager and
            // the rest of the click go ahead unhindered. Only checkExit throws.
            System.setSecurityManager(object : SecurityManager() {
                override fun checkPermission(perm: Permission?) {}
                override fun checkExit(status: Int) = throw ExitCalled(status)
            })
            try {
                dialog.findViewById<Button>(R.id.bt_disagree).performClick()
            } finally {
                // Removes the manager even if the click throws, and before the cast below. If no
                // exit happened, exceptionOrNull is null and the cast fails the test.
                System.setSecurityManager(null)
            }
        }.exceptionOrNull() as ExitCalled

        // A refusal exits with status 0, stores no agreement and leaves init unanswered.
        assertEquals(0, exitStatus.status)
        assertFalse(SharePreferenceUtils.isShowedPrivacyAgreement(activity))
        assertFalse(activity.initResult.isDone)
    }
}
