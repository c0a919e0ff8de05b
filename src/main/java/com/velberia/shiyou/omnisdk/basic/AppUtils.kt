/*
 * Reads facts about the host app and device: its version name, version code and label, its process
 * name, share targets, installed packages, manifest meta-data and a locale tag. The version name,
 * version code and label are cached in the object's fields after the first non-empty result. An
 * empty field means "not loaded yet", so a lookup that yields "" is tried again on the next call.
 * Package info is read only through getPackageInfo, which returns null until
 * context.isAgreePrivacy() is true. Every failure path ends in "", null or false rather than an
 * exception.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import java.util.Locale

internal object AppUtils {
    private const val TAG = "AppUtils# "

    private var appVersionName = ""
    private var appVersionCode = ""
    private var appName = ""

    fun getSDKVersion(): String {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "getSDKVersion: $SDK_VERSION")
        }
        return SDK_VERSION
    }

    fun getAppVersionName(context: Context): String {
        if (appVersionName.isEmpty()) {
            // A null versionName becomes "", which leaves the cache unset so a later call, for
            // example after privacy consent, looks it up again.
            appVersionName = getPackageInfo(context, context.packageName)?.versionName ?: ""
        }
        return appVersionName
    }

    fun getAppVersionCode(context: Context, packageName: String = ""): String {
        // Only the app's own code is cached; another package is looked up on each call.
        val isOwnPackage = packageName.isEmpty() || packageName == context.packageName
        if (appVersionCode.isEmpty() || !isOwnPackage) {
            val realPackageName = packageName.ifEmpty {
                context.packageName
            }
            val packageInfo = getPackageInfo(context, realPackageName)
            // longVersionCode is read from API 28 on; older versions read the int versionCode. No
            // package info (before privacy consent, or a failed lookup) gives "".
            val versionCode = if (PlatformUtils.is28OrHigher()) {
                packageInfo?.longVersionCode?.toString()
            } else {
                packageInfo?.versionCode?.toString()
            } ?: ""
            // A foreign package's code is returned without being stored. For example,
            // getAppVersionCode(ctx, "com.other") gives that app's code and leaves appVersionCode
            // as it was.
            if (!isOwnPackage) return versionCode
            appVersionCode = versionCode
        }
        return appVersionCode
    }

    fun getAppName(context: Context): String {
        // Returns "" without touching the cache when context.checkNotNull() is false.
        if (!context.checkNotNull()) {
            return ""
        }
        if (appName.isEmpty()) {
            try {
                val packageManager = context.packageManager ?: return ""
                val applicationInfo =
                    packageManager.getApplicationInfo(context.packageName, 0) ?: return ""
                // loadLabel resolves the label resource to text. If any exception is thrown,
                // appName stays empty and the lookup is repeated next time.
                appName = applicationInfo.loadLabel(packageManager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        return appName
    }

    //region 进程相关
    fun isInMainProcess(context: Context, isAgreePrivacy: Boolean): Boolean {
        val mainProcessName = context.applicationInfo.processName
        val currentProcessName = getProcessName(context, isAgreePrivacy)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "mainProcessName: $mainProcessName == $currentProcessName")
        }
        // An empty process name counts as the main process. So on pre-P devices where reflection
        // failed, a secondary process also gets true.
        return currentProcessName.isEmpty() || mainProcessName == currentProcessName
    }

    fun getProcessName(context: Context, isAgreePrivacy: Boolean): String {
        //android P的获取方法
        if (PlatformUtils.greaterEqualP()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "NewAPI for processName")
            }
            // From API 28 the process name comes from the static platform call, with no
            // reflection.
            return Application.getProcessName()
        }
        //android P以下的获取方法
        try {
            val activityThread = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            // currentProcessName is static, hence invoke(null). Any Throwable from loading the
            // class or invoking the method is caught, and the code falls through to the empty
            // result.
            val method = activityThread.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            val result = method.invoke(null)
            if (result is String) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "ActivityThread for processName")
                }
                return result
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "Unable to check ActivityThread for processName")
                e.printStackTrace()
            }
        }
        // Both remaining paths return "". The privacy flag only chooses which debug message is
        // logged.
        if (isAgreePrivacy.not()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "isAgreePrivacy false for processName")
            }
            return ""
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "Failed for processName")
        }
        return ""
    }
    //endregion

    /**
     * 查找指定包名中可处理文本分享的 Activity
     */
    fun getShareResolveInfo(context: Context, packageName: String): ResolveInfo? {
        if (packageName.isEmpty()) {
            return null
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.type = "text/plain"
            val resInfos =
                context.packageManager.queryIntentActivities(shareIntent, 0)
            // queryIntentActivities lists every activity that accepts a plain-text ACTION_SEND.
            // The first one whose package name matches exactly, with case counted, is returned.
            for (info in resInfos) {
                if (packageName == info.activityInfo.packageName) {
                    return info
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }

    /**
     * check applicationPackage's package is installed
     */
    fun checkAppInstalled(context: Context, packageName: String): Boolean {
        if (!context.checkNotNull()) {
            return false
        }
        if (TextUtils.isEmpty(packageName)) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "checkAppInstalled packageName con't be null")
            }
            return false
        }
        try {
            // Signature and meta-data flags are requested, but only packageName is compared below.
            var flags = if (PlatformUtils.is28OrHigher()) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                PackageManager.GET_SIGNATURES
            }
            flags = flags or PackageManager.GET_META_DATA

            val packageInfoList = context.packageManager.getInstalledPackages(flags)
            for (value in packageInfoList) {
                if (value?.packageName.isNullOrEmpty()) continue
                // Unlike getShareResolveInfo, this match ignores case, so "Com.Example" finds
                // "com.example".
                if (packageName.equals(value?.packageName, ignoreCase = true)) return true
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return false
    }

    /**
     * 获取元数据值
     *
     * @param context
     * @param key     元数据key
     * @return 值，没有则返回 null
     */
    fun getMetaData(context: Context, key: String): String? {
        try {
            val info =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            // When the manifest has no meta-data, metaData is null and the resulting exception
            // lands in the generic catch, so the result is null.
            if (info.metaData.containsKey(key)) {
                // The template turns any stored type (Int, Boolean, Float) into text. A key
                // present with a null value yields the string "null".
                return "${info.metaData[key]}"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }

    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        // The gates run in this order: privacy, then context, then an empty name. Each returns
        // null, and so does a lookup exception such as NameNotFoundException.
        if (!context.isAgreePrivacy()) {
            return null
        }
        if (!context.checkNotNull()) {
            return null
        }
        if (TextUtils.isEmpty(packageName)) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "packageName con't be null")
            }
            return null
        }
        try {
            val packageManager: PackageManager? = context.packageManager
            return packageManager?.getPackageInfo(packageName, 0)
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "package: $packageName not found")
            }
        }
        return null
    }

    fun getLanguage(): String {
        val local = if (PlatformUtils.is24OrHigher()) {
            // API24之前(7.0之前)没有该方法
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        val language = local.language.lowercase(Locale.getDefault())
        val country = local.country.lowercase(Locale.getDefault())
        // Both parts are lowercased: en_US gives "en-us". A locale with no country gives "en-".
        return "$language-$country"
    }
}
