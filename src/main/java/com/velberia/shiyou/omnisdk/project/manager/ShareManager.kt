/*
 * Routes a share request to an entry screen, a channel plugin, the active channel or an Android
 * send intent. launchShareEntryUi splits the comma-separated platform string. With several names
 * it stores the activity and callback on this singleton and opens OmniShareEntryActivity with the
 * names and params. With one name it calls share directly. share runs on an IO coroutine: it first
 * turns screenshot and local-file images into content URI strings, then picks a target by platform
 * name, and shareSystemIntent builds the ACTION_SEND intent.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.FileProvider

import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.screenshot
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.ui.OmniShareEntryActivity

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareManager private constructor() {

    // Held until the entry screen has answered it: the caller's wrapper has no other holder.
    internal var cacheCallback: ResponseCallback? = null
    /**
     * Weak, so the singleton does not keep the activity alive; get() can return null once the
     * activity is gone.
     */
    internal var cacheActivity: WeakReference<Activity>? = null

    fun launchShareEntryUi(activity: Activity, platform: String, shareParam: ShareParam, callback: ResponseCallback) {
        LogUtils.d(TAG, "start to share [ Platform($platform) , $shareParam ]")
        // "line,system" splits into two names and opens the entry screen, while "line" gives one
        // name and shares at once; an empty string splits into [""], size 1, so it also goes to
        // share.
        val platforms = platform.split(PLATFORM_DELIMITER)
        if (platforms.size > 1) {
            // 透传callback & activity
            cacheActivity = WeakReference(activity)
            cacheCallback = callback

            val intent = Intent(activity, OmniShareEntryActivity::class.java)
            if (platform.isNotBlank()) {
                val bundle = Bundle()
                // The names and params are nested in one bundle under SHARE_BUNDLE_KEY, so the
                // entry screen must read that bundle before the two inner keys.
                bundle.putStringArrayList(SHARE_PLATFORM_KEY, ArrayList(platform.split(PLATFORM_DELIMITER)))
                bundle.putSerializable(SHARE_PARAM_KEY, shareParam)
                intent.putExtra(SHARE_BUNDLE_KEY, bundle)
            }
            activity.startSafeActivity(intent)
        } else {
            share(activity, platform, shareParam, callback)
        }
    }

    internal fun share(activity: Activity, platform: String, shareParam: ShareParam, callback: ResponseCallback) {
        // A fresh scope on each call, not tied to the activity, so the callback may be invoked
        // from an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.i(TAG, "platform: $platform , $shareParam")
            if (shareParam.type == ShareType.IMAGE) {
                if (isScreenshotShare(shareParam.imageType)) {
                    if (PermissionHelper.hasStoragePermission(activity)) {
                        LogUtils.d(TAG, "start to do screenshot")
                        // If the screenshot or its conversion yields null, imageUri becomes an
                        // empty string and the share still goes ahead.
                        shareParam.imageUri = activity.screenshot()?.toUri(activity)?.toString() ?: ""
                    } else {
                        LogUtils.e(TAG, "$shareParam.imageUri no write_external_storage permission")
                        callback.onFailure(OmniResponseCode.shareFailedWithSdCard)
                        return@launch
                    }
                } else if (isLocalImageShare(shareParam.imageType)) {
                    // Here imageUri must hold a file path; it is replaced by a content URI under
                    // this package's ".omnisdk.FILE_PROVIDER" authority, and getUriForFile throws
                    // if the file is outside the paths that provider declares.
                    val file = File(shareParam.imageUri)
                    LogUtils.d(TAG, "local image ${file.path}, exists: ${file.exists()}")
                    shareParam.imageUri =
                        FileProvider.getUriForFile(activity, activity.packageName + ".omnisdk.FILE_PROVIDER", file)
                            .toString()
                }

            }

            // The platform name doubles as a package name: "system" is passed through as is,
            // "line" is mapped to the LINE package, and any other name tries a plugin, then the
            // channel, then an intent aimed at that name.
            when (platform) {
                "system" -> {
                    shareSystemIntent(activity, platform, shareParam, callback)
                }

                "line" -> {
                    shareSystemIntent(activity, "jp.naver.line.android", shareParam, callback)
                }

                else -> {
                    // 是否存在渠道插件分享
                    val plugin = PluginManager.instance.getPlugin(platform)
                    if (plugin != null) {
                        LogUtils.i(TAG, "$platform-plugin-share start")
                        plugin.share(activity, shareParam, callback)
                        // Returning here keeps the channel and system-intent fallbacks from also
                        // running.
                        return@launch
                    }

                    val channel = ChannelManager.instance.channel
                    // The channel is used only if it declares one of the two share functions;
                    // otherwise the system intent is the fallback.
                    if (channel != null && isChannelSupportShare(channel)) {
                        LogUtils.i(TAG, "channel-share start")
                        channel.share(activity, shareParam, callback)
                    } else {
                        shareSystemIntent(activity, platform, shareParam, callback)
                    }
                }
            }

        }
    }

    /**
     * 系统分享
     */
    internal fun shareSystemIntent(
        activity: Activity,
        platform: String,
        param: ShareParam,
        callback: ResponseCallback
    ) {
        // Network images are refused without storage permission and reported with the same code as
        // a refused screenshot.
        if (isNetworkUrlShare(param.imageType) && !PermissionHelper.hasStoragePermission(activity)) {
            callback.onFailure(OmniResponseCode.shareFailedWithSdCard)
            return
        }

        LogUtils.i(TAG, "shareSystemIntent start, ShareType: ${param.type}")
        // When this is null, fillSendIntent sets neither package nor class, so the system chooses
        // which app handles the send.
        val className = channelShareClassName(activity, platform)
        when (param.type) {
            ShareType.IMAGE -> {
                // onSuccess below fires once the intent is started, not when the user finishes
                // sharing.
                CoroutineScope(Dispatchers.IO).launch {
                    // Local and screenshot images were already turned into URI strings by share,
                    // so they are only parsed; network images go through a bitmap first, and other
                    // image types send a null stream.
                    val uri = when (param.imageType) {
                        ShareImageType.NETWORK -> {
                            param.imageUri.toBitmap()?.toUri(activity)
                        }

                        ShareImageType.LOCAL, ShareImageType.SCREENSHOT -> {
                            param.imageUri.toUri()
                        }

                        else -> {
                            null
                        }
                    }
                    val intent = Intent()
                    fillSendIntent(intent, className, platform, param.title)
                    intent.putExtra(Intent.EXTRA_TEXT, param.description)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.setType("image/*")
                    activity.startSafeActivity(intent)
                    callback.onSuccess()
                }
            }

            ShareType.LINK -> {
                val intent = Intent()
                fillSendIntent(intent, className, platform, param.title)
                // Text and link are joined with "#", so description "Hi" and link "L" send "Hi#L".
                intent.putExtra(Intent.EXTRA_TEXT, "${param.description}#${param.link}")
                intent.setType("text/plain")
                activity.startSafeActivity(intent)
                callback.onSuccess()
            }

            else -> {
                // A share type that is neither IMAGE nor LINK fails with code 1600.
                callback.onFailure(Pair(1600, "no share type"))
            }
        }
    }


    /**
     * Package and class are set together only when a class name was resolved; a null className
     * leaves the intent implicit.
     */
    private fun fillSendIntent(intent: Intent, className: String?, packageName: String, title: String?) {
        intent.action = "android.intent.action.SEND"
        className?.let {
            intent.`package` = packageName
            intent.setClassName(packageName, className)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
    }

    /**
     * 获取渠道所对应包下SHARE_CLASS class 名称
     */
    private fun channelShareClassName(context: Context, packageName: String): String? {
        // Yields the resolved activity's class name, or null if nothing resolves at any step of
        // the chain.
        return AppUtils.getShareResolveInfo(context, packageName)?.activityInfo?.name
    }

    /**
     * 判断当前分享类型 本地截图
     */
    internal fun isScreenshotShare(type: ShareImageType): Boolean {
        return type == ShareImageType.SCREENSHOT
    }

    /**
     * 判断当前分享类型 网络图片
     */
    private fun isNetworkUrlShare(type: ShareImageType): Boolean {
        return type == ShareImageType.NETWORK
    }

    /**
     * 判断当前分享类型 本地图片
     */
    internal fun isLocalImageShare(type: ShareImageType): Boolean {
        return type == ShareImageType.LOCAL
    }

    /**
     * 当前渠道是否支持分享 _ [一体化分享,单独分享]
     */
    internal fun isChannelSupportShare(channel: Channel): Boolean {
        // Either of the two share functions is enough to count as support.
        return channel.isSupported(ChannelFunctionName.INTEGRATED_SHARE.name)
                || channel.isSupported(ChannelFunctionName.SINGLETON_SHARE.name)
    }

    companion object {
        /**
         * The one shared instance, so both cached fields are shared by every caller.
         */
        val instance: ShareManager = SingletonHolder.holder

        const val SHARE_PLATFORM_KEY = "share_platform_key"
        const val SHARE_PARAM_KEY = "share_param_key"
        const val SHARE_BUNDLE_KEY = "share_bundle_key"

        /**
         * Separates platform names in launchShareEntryUi's input and in the list passed to the
         * entry screen.
         */
        const val PLATFORM_DELIMITER = ","
        private const val TAG = "ShareManager# "
    }

    private object SingletonHolder {
        val holder: ShareManager = ShareManager()
    }
}
