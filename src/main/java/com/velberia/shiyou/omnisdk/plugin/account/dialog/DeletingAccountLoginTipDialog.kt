/*
 * Shows a fixed notice from a string resource in a dialog with a transparent background. It
 * reports which of its three controls was pressed to a DeletingAccountLoginTipDialogListener. The
 * click handlers read the listener field at click time, so the listener can be set before or after
 * show. With no listener set, a click only dismisses the dialog.
 */
package com.velberia.shiyou.omnisdk.plugin.account.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velberia.shiyou.omnisdk.plugin.account.R

/**
 * The dialog cannot be cancelled. Only its close icon and two buttons close it, and each calls the
 * listener before dismissing.
 */
class DeletingAccountLoginTipDialog(context: Context) : Dialog(context) {
    private lateinit var contentTextView: TextView
    private lateinit var switchAccountButton: TextView
    private lateinit var closeCancellationButton: TextView
    private var listener: DeletingAccountLoginTipDialogListener? = null

    /**
     * The close icon maps to onCloseListener, the switch-account button to
     * onSwitchAccountListener, and the cancel-delete button to onCloseCancellationListener.
     */
    interface DeletingAccountLoginTipDialogListener {
        fun onCloseListener()
        fun onSwitchAccountListener()
        fun onCloseCancellationListener()
    }

    /**
     * Replaces any earlier listener and returns this dialog, so the call can be chained into show.
     */
    fun setDeletingAccountLoginTipDialogListener(listener: DeletingAccountLoginTipDialogListener): DeletingAccountLoginTipDialog {
        this.listener = listener
        return this@DeletingAccountLoginTipDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.omni_account_deleting_account_login_tip_dialog, null)
        setContentView(contentView)

        val window = window
        if (null != window) {
            window.decorView.setBackgroundResource(android.R.color.transparent)
            // Landscape uses half the screen width, while portrait subtracts the margin dimension
            // from both sides, so a 1080px screen with a 40px margin gives 1000px. With no window,
            // the default size is kept.
            val width = context.resources.displayMetrics.widthPixels
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setLayout(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                window.setLayout((width - context.resources.getDimension(R.dimen.omni_account_deleting_account_login_tip_dialog_parent_margin_lr) * 2).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        setCancelable(false)

        // These three views are required, because the !! throws during onCreate if the layout
        // lacks any of them. The close icon below is looked up with a safe call instead.
        contentTextView = contentView.findViewById<TextView>(R.id.omni_account_deleting_account_login_tip_dialog_tv_content)!!
        switchAccountButton = contentView.findViewById<TextView>(R.id.omni_account_deleting_account_login_tip_dialog_tv_switch_account)!!
        closeCancellationButton = contentView.findViewById<TextView>(R.id.omni_account_deleting_account_login_tip_dialog_tv_cancel_delete)!!

        switchAccountButton.setOnClickListener {
            listener?.onSwitchAccountListener()
            dismiss()
        }

        contentView.findViewById<View>(R.id.omni_account_deleting_account_login_tip_dialog_iv_close)?.setOnClickListener {
            listener?.onCloseListener()
            dismiss()
        }

        closeCancellationButton.setOnClickListener {
            listener?.onCloseCancellationListener()
            dismiss()
        }

        contentTextView.text = context.getString(R.string.omni_account_login_deleting_dialog_content)
    }
}
