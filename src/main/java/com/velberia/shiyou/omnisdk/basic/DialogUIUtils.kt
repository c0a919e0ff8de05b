/*
 * Builds and shows a one-button alert dialog. The dialog returned is already showing, and the
 * context must be able to host a window, as an Activity can.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object DialogUIUtils {
    /**
     * A plain dialog with a title, a message and one OK button that calls [listener].
     */
    fun showDialog(context: Context, title: String, content: String, listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(android.R.string.ok, listener)
            .show()
}
