/*
 * Shows a centred dialog with a title, a message and two buttons, all of whose texts come from the
 * constructor. The layout is inflated and the views are bound only in onCreate. Reading
 * negativeButton or positiveButton before the dialog has been created therefore throws, because
 * the lateinit fields are still unset. The dialog sets no click listeners of its own, so callers
 * attach behaviour through those two getters.
 */
package com.velberia.shiyou.omnisdk.core.permission.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velberia.shiyou.omnisdk.core.R

/**
 * 用户友好界面，用于向用户说明某些权限的用法
 */
internal class RationaleDialog(
    context: Context,
    private val permissions: List<String>,
    private val title: String,
    private val message: String,
    private val positiveText: String,
    private val negativeText: String
) : Dialog(context, R.style.RationaleDialog) {
    private lateinit var titleView: TextView
    private lateinit var rationaleView: TextView
    private lateinit var negativeButtonView: Button
    private lateinit var positiveButtonView: Button

    val negativeButton: View
        get() = negativeButtonView

    val positiveButton: View
        get() = positiveButtonView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rationale_dialog_layout)
        // Neither the back key nor a touch outside dismisses the dialog, so it closes only when
        // code such as a button handler closes it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        titleView = findViewById(R.id.title_text_view)
        rationaleView = findViewById(R.id.rationale_text_view)
        positiveButtonView = findViewById(R.id.positive_button)
        negativeButtonView = findViewById(R.id.negative_button)
        titleView.text = this.title
        rationaleView.text = this.message

        positiveButtonView.text = positiveText
        negativeButtonView.text = negativeText

        setupWindow()
    }

    private fun setupWindow() {
        val screenWidthPx = context.resources.displayMetrics.widthPixels
        val screenHeightPx = context.resources.displayMetrics.heightPixels

        // Portrait (width below height) uses 86% of the screen width; landscape or square uses
        // 60%. For example, a 1080 px portrait width gives 928 px after truncation, and a 2340 px
        // landscape width gives 1404 px.
        if (screenWidthPx < screenHeightPx) {
            val window = window
            if (window != null) {
                val params = window.attributes
                window.setGravity(Gravity.CENTER)
                params.width = (screenWidthPx * 0.86).toInt()
                // Only the width is changed; writing the attributes back is what applies the new
                // width to the window.
                window.attributes = params
            }
        } else {
            val window = window
            if (window != null) {
                val params = window.attributes
                window.setGravity(Gravity.CENTER)
                params.width = (screenWidthPx * 0.6).toInt()
                window.attributes = params
            }
        }
    }

}
