/*
 * Base activity that survives a failing super.onCreate: the stack trace is printed only in debug
 * mode, and the activity then finishes itself.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            finish()
        }
    }
}
