/*
 * Opens the URL carried by an intent in a Custom Tab, styled from the browser parameters parsed
 * out of that same intent, and falls back to the built-in BrowserActivity when launching fails.
 * The constructor splits the intent into a URL and a BrowserParams. open() then builds the tab
 * with title, close icon, toolbar color and an optional share button, adds game headers and task
 * flags, and launches it. The share button carries a PendingIntent to OmniShareEntryActivity with
 * the share platforms and parameters bundled in. A lazy package-manager check for Custom Tabs
 * support only decides whether a debug warning is logged.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.project.BrowserConfigData
import com.velberia.shiyou.omnisdk.project.entity.BrowserParams
import com.velberia.shiyou.omnisdk.project.toPlatformAndShareParam
import kotlin.random.Random

class CustomTabsBrowser(private val mContext: Context, private val intent: Intent) {

    private val TAG = "CustomTabsBrowser# "

    private val mResource: Resources = mContext.resources

    private val url: String
    private val browserParams: BrowserParams

    init {
        // The parsed pair is read once here, so url and browserParams stay fixed for the life of
        // this object.
        val pair = BrowserConfigData.parse(intent)
        url = pair.first
        browserParams = pair.second
    }

    /**
     * Computed on first access and cached; any exception during the query leaves the result false.
     */
    private val deviceSupportCustomTabs by lazy {
        var supportsCustomTabs = false
        try {
            val activitiesSupportingCustomTabs = ArrayList<ResolveInfo>()
            // Generic VIEW intent for a browsable http url.
            val pm = mContext.packageManager
            val activityIntent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // The data becomes "http:" with an empty host, so the query matches apps that handle
            // http links in general, not one site.
            activityIntent.data = Uri.fromParts("http", "", null)

            // Get all Apps that resolve a generic url
            for (info in pm.queryIntentActivities(activityIntent, 0)) {
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)

                // Check if this package also resolves the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> $TAG", "Activity(Support CustomTabs) : $info")
                    }
                    activitiesSupportingCustomTabs.add(info)
                }
            }

            // Check if there is an app that supports Custom Tabs.
            supportsCustomTabs = activitiesSupportingCustomTabs.isNotEmpty()
        } catch (e: Exception) {
        }
        supportsCustomTabs
    }

    fun open() {
        val intentBuilder = CustomTabsIntent.Builder().apply {
            // A null config or a null showTitle both compare unequal to true, so the title is
            // hidden by default.
            setShowTitle(true == browserParams.customTabsConfig?.showTitle)

            val closeIcon = browserParams.customTabsConfig?.closeIcon
            // A missing icon name, or one that resolves to no drawable id, gives 0 and the default
            // close button is kept.
            val closeIconId = closeIcon?.getDrawableId(mContext) ?: 0
            if (closeIconId > 0) {
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $TAG", "customized close button icon")
                }
                setCloseButtonIcon(BitmapFactory.decodeResource(mResource, closeIconId))
            }

            val intentColorParam = CustomTabColorSchemeParams.Builder()
            // A missing or malformed color string makes parseColor throw and yields 0; a string
            // that parses to 0, such as "#00000000", is also treated as no custom color.
            val toolbarColor = try {
                Color.parseColor(browserParams.customTabsConfig?.toolbarColor ?: "")
            } catch (e: Exception) {
                0
            }
            if (toolbarColor != 0) {
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $TAG", "customized toolbar color")
                }
                intentColorParam.setToolbarColor(toolbarColor)
            }
            // The color scheme is always set, even when empty, in which case the browser keeps its
            // own toolbar color.
            setDefaultColorSchemeParams(intentColorParam.build())

            // 在工具栏添加分享按钮
            if (browserParams.showShare) {
                setShareActionButton(this)
            }
        }

        val customTabsIntent = intentBuilder.build()
        // pass the game headers to the browser
        if (browserParams.gameHeaders.isNotEmpty()) {
            // Headers go in a Bundle under the browser-headers extra, one string entry per map
            // key.
            customTabsIntent.intent.putExtra(
                "com.android.browser.headers",
                Bundle().apply {
                    for ((key, value) in browserParams.gameHeaders) {
                        putString(key, value)
                    }
                }
            )
        }
        if (mContext !is Activity) {
            // A non-Activity context needs a new task to start the activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (!deviceSupportCustomTabs) {
            if (DEBUG_MODE) {
                Log.w("OmniSDK=> $TAG", "using the system browser or the user's default browser")
            }
        }

        try {
            // Any failure to launch, such as no app able to handle the intent, falls through to
            // the catch block.
            customTabsIntent.launchUrl(mContext, Uri.parse(url))
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $TAG", "e = ${e.localizedMessage}")
            }
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            // fall back to the built-in browser activity
            intent.setClass(mContext, BrowserActivity::class.java)
            mContext.startSafeActivity(intent)
        }
    }

    private fun setShareActionButton(builder: CustomTabsIntent.Builder) {
        val icon = BitmapFactory.decodeResource(mResource, android.R.drawable.ic_menu_share)
        builder.setActionButton(
            icon,
            "share",
            createPendingIntentForShareActivity(),
            true
        )
    }

    private fun createPendingIntentForShareActivity(): PendingIntent {
        // The request code is drawn from 1000 to 9998, so separate share PendingIntents rarely
        // share one and overwrite each other's extras.
        val requestCode = Random.nextInt(1000, 9999)
        val activityIntent = Intent(mContext.applicationContext, OmniShareEntryActivity::class.java)
        if (browserParams.shareParam.isNotEmpty()) {
            // Share extras are added only when the platform list is non-blank; a value like "a,b"
            // becomes the list ["a", "b"] under share_platform_key.
            val (platform, shareParam) = browserParams.shareParam.toPlatformAndShareParam()
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "platform: $platform , $shareParam")
            }
            if (platform.isNotBlank()) {
                val shareBundle = Bundle()
                shareBundle.putStringArrayList("share_platform_key", ArrayList(platform.split(",")))
                shareBundle.putSerializable("share_param_key", shareParam)
                activityIntent.putExtra("share_bundle_key", shareBundle)
            }
        }
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getActivity(
            mContext.applicationContext,
            requestCode,
            activityIntent,
            flags
        )
    }

}
