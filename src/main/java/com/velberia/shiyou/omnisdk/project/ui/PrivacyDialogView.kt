/*
 * A non-cancelable dialog that shows the stored privacy text as HTML with clickable links.
 * Agreeing stores true, dismisses the dialog and then runs mBlock. Disagreeing stores false and
 * ends the whole process, so mBlock never runs.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.html
import com.velberia.shiyou.omnisdk.core.getOmniPrivacyContent
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.R

import kotlin.system.exitProcess

internal class PrivacyDialogView(context: Context, private val mBlock:() -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.omni_privacy_dialog)
        // Back and outside taps do not close it; only the two buttons do.
        this.setCancelable(false)
        setClickButton()
        showPrivacyText()
    }

    private fun setClickButton() {
        findViewById<Button>(R.id.bt_agree)!!.setOnClickListener {
            // The choice is stored before dismissing and running mBlock, so code started by mBlock
            // can read it.
            SharePreferenceUtils.setShowPrivacyAgreement(context, true)
            dismiss()
            mBlock()
        }
        findViewById<Button>(R.id.bt_disagree)!!.setOnClickListener {
            SharePreferenceUtils.setShowPrivacyAgreement(context, false)
            // exitProcess(0) terminates the process right after the refusal is stored.
            exitProcess(0)
        }
    }

    //显示隐私政策内容
    private fun showPrivacyText() {
        val privacyTextView: TextView = findViewById(R.id.tv_omni_privacy)!!

        // A long press is consumed and gives no haptic feedback, so it triggers no action on the
        // text.
        privacyTextView.setOnLongClickListener { true }
        privacyTextView.isLongClickable = false
        privacyTextView.isHapticFeedbackEnabled = false

        val content = SharePreferenceUtils.getOmniPrivacyContent(context)
        // With no stored content, the dialog closes without storing a choice or running mBlock.
        if (content.isEmpty()) {
            dismiss()
            return
        }

        // LinkMovementMethod makes the link spans from html() respond to taps.
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.text = content.html()
    }
}
