/*
 * Shows a non-cancellable two-button tip dialog whose texts are set through chainable setters.
 * Each button calls an OmniNormalTipDialogListener and then dismisses the dialog. The views are
 * found only in onCreate, which Dialog runs on first show or create, so the text setters must be
 * called after that point. Before it, the view fields are null and the setters do nothing.
 */
package com.velberia.shiyou.omnisdk.plugin.account.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.velberia.shiyou.omnisdk.plugin.account.R

class OmniNormalTipDialog(context: Context) : Dialog(context) {
    /**
     * These fields are null until onCreate and stay null if the layout lacks the id, in which case
     * the safe calls skip that view.
     */
    private var tvContent: TextView? = null
    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null
    private var listener: OmniNormalTipDialogListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.omni_account_normal_dialog, null)
        setContentView(contentView)

        val window = window
        if (null != window) {
            window.decorView.setBackgroundResource(android.R.color.transparent)
            // Sizing matches the deleting-account dialog: half the width in landscape, and the
            // screen width minus twice the margin dimension in portrait.
            val width = context.resources.displayMetrics.widthPixels
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setLayout(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                window.setLayout(
                    (width - context.resources.getDimension(R.dimen.omni_account_normal_tip_dialog_parent_margin_lr)
                        * 2).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        setCancelable(false)


        tvContent = contentView.findViewById(R.id.omni_account_normal_dialog_tv_content)
        tvLeft = contentView.findViewById(R.id.omni_account_normal_dialog_tv_left)
        tvRight = contentView.findViewById(R.id.omni_account_normal_dialog_tv_right)
        tvLeft?.setOnClickListener {
            listener?.onLeftClickListener()
            dismiss()
        }
        tvRight?.setOnClickListener {
            listener?.onRightClickListener()
            dismiss()
        }
    }

    /**
     * The left button triggers onLeftClickListener and the right button triggers
     * onRightClickListener, and each runs before dismiss.
     */
    interface OmniNormalTipDialogListener {
        fun onLeftClickListener()
        fun onRightClickListener()
    }

    fun setOmniNormalTipDialogListener(listener: OmniNormalTipDialogListener): OmniNormalTipDialog {
        this.listener = listener
        return this@OmniNormalTipDialog
    }

    fun setContentText(content: String): OmniNormalTipDialog {
        // An empty string leaves the layout's default text in place, and the same rule applies to
        // the left and right setters.
        if (!TextUtils.isEmpty(content)) {
            tvContent?.text = content
        }
        return this@OmniNormalTipDialog
    }

    fun setLeftText(content: String): OmniNormalTipDialog {
        if (!TextUtils.isEmpty(content)) {
            tvLeft?.text = content
        }
        return this@OmniNormalTipDialog
    }

    fun setRightText(content: String): OmniNormalTipDialog {
        if (!TextUtils.isEmpty(content)) {
            tvRight?.text = content
        }
        return this@OmniNormalTipDialog
    }
}
