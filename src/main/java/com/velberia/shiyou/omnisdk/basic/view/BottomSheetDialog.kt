/*
 * Material bottom sheet dialog that opens fully expanded when the device was in landscape as the
 * dialog was built.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.content.Context
import android.content.res.Configuration
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetDialog(context: Context) :
    com.google.android.material.bottomsheet.BottomSheetDialog(context) {
    /**
     * Orientation is read once at construction, so rotating while the dialog exists does not
     * change the onStart check.
     */
    private val orientation = this.context.resources.configuration.orientation
    override fun onStart() {
        super.onStart()
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
