/*
 * Each hook runs after the platform's own handling of the same callback; the trim level is not
 * passed in.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Application
import android.content.Context

/**
 * Application 生命周期，由 OmniApplication 转发
 */
interface IApplicationLifeCycle {
    fun onApplicationAttachBaseContext(base: Context?)

    fun onApplicationCreate(application: Application)

    fun onApplicationLowMemory()

    fun onApplicationTrimMemory()

    fun onApplicationTerminate()
}
