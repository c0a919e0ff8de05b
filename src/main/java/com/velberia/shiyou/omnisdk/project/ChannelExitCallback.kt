/*
 * Adapts the channel's exit answer to the game's project-level ExitCallback. The project, the
 * gameCustom flag and the activity are held only so that showExitDialog can be called when the
 * channel did not handle exit itself.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback

class ChannelExitCallback(
    private val callback: com.velberia.shiyou.omnisdk.project.callback.ExitCallback,
    private val project: SdkProject,
    private val gameCustom: Boolean,
    private val activity: Activity,
) : ExitCallback {
    override fun onExit(channelExit: Boolean) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> SdkProject# ", "onExit, channelExit $channelExit")
        }
        // When the channel handled exit itself, the game gets true (its exit answer) and no dialog
        // appears. Otherwise the project shows its own dialog.
        if (channelExit) {
            callback.onExit(true)
        } else {
            // gameCustom and activity pass to showExitDialog unchanged, and the game's callback
            // gets its answer from there.
            project.showExitDialog(gameCustom, activity, callback)
        }
    }
}
