/*
 * Builds a styled processing dialog that shows the given message in white; the back key dismisses
 * it only when cancelable is true, and touching outside never does. The caller must still show it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.widget.TextView
import com.velberia.shiyou.omnisdk.plugin.account.R

internal object DialogUtil {

    /**
     * 处理中等待弹窗
     */
    fun createProcessingDialog(mActivity: Activity, dialogString: String, cancelable: Boolean): Dialog {
        return Dialog(mActivity, R.style.OmniAccountProcessingDialogStyle).apply {
            setContentView(R.layout.omni_account_processing_dialog)
            // The ?. skips the text setup if the layout lacks this view.
            findViewById<TextView>(R.id.omni_account_processing_dialog_tv)?.apply {
                text = dialogString
                setTextColor(Color.WHITE)
            }
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
        }
    }
}
