/*
 * Bridges the Android Application lifecycle into OmniSDK. Each override calls the platform's
 * implementation first and then the matching SDK hook, so the SDK always sees a context that is
 * already attached. WorkManager gets its configuration from the SDK each time it asks.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Application
import android.content.Context
import androidx.work.Configuration

/**
 * Base Application of a game using the SDK. It hands each application lifecycle call to OmniSDK,
 * and gives WorkManager the SDK's configuration, so the pay workers can be scheduled.
 */
open class OmniApplication : Application(), Configuration.Provider {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        OmniSDK.instance.onApplicationAttachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        OmniSDK.instance.onApplicationCreate(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        OmniSDK.instance.onApplicationLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is not passed on, so the SDK gets the same call at every level.
        OmniSDK.instance.onApplicationTrimMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        OmniSDK.instance.onApplicationTerminate()
    }

    override val workManagerConfiguration: Configuration
        get() = OmniSDK.instance.getWorkManagerConfiguration()
}
