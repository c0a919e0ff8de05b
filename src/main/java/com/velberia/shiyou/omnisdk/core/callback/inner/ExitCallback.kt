/*
 * Internal callback for the result of a channel's exit request.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface ExitCallback {
    /**
     * showExitUi is true when the channel showed its own exit UI.
     */
    fun onExit(showExitUi: Boolean)
}
