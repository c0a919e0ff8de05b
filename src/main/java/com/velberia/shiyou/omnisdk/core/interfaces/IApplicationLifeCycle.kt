/*
 * Mirrors the Application callbacks; base may be null, and only onApplicationCreate receives the
 * Application itself.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Application
import android.content.Context

/**
 * Application callbacks that the SDK forwards to the channel and the plug-ins.
 */
interface IApplicationLifeCycle {
    fun onApplicationAttachBaseContext(base: Context?)

    fun onApplicationCreate(application: Application)

    fun onApplicationTrimMemory()

    fun onApplicationLowMemory()

    fun onApplicationTerminate()
}
