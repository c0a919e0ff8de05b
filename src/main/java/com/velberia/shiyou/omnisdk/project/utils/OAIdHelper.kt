/*
 * Fetches the device's OAID through an optional identifier SDK that is reached only by reflection,
 * and caches the value in shared preferences. loadSecurityLibrary loads the SDK's native library
 * when one of several known names is packaged. fetchOAId then initializes the SDK on the main
 * thread, optionally passing a certificate read from assets. The ID comes back asynchronously
 * through a dynamic proxy whose handler is IIdentifierListener. Both public entry points return at
 * once when a non-blank OAID is already cached, so a successful callback stops all later work.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.isDeviceIdIllegal
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.getOAId
import com.velberia.shiyou.omnisdk.core.setOAId
import dalvik.system.PathClassLoader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateFactory
import java.security.cert.CertificateNotYetValidException
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat

/**
 *@description:  获取oaid
 */
object OAIdHelper {
    /**
     * Prefix for every log call in this object, including the nested listener, which reads it from
     * the enclosing object.
     */
    private val tag = "OAIdHelper#"

    /**
     * Fallback listener interface name, tried only when class_listener cannot be loaded.
     */
    private val class_oldListener = "com.bun.supplier.IIdentifierListener";
    private val class_listener = "com.bun.miitmdid.interfaces.IIdentifierListener";
    private val class_oaIdHelper = "com.bun.miitmdid.core.MdidSdkHelper";

    // 获取结果返回码
    private const val INIT_INFO_RESULT_OK: Int = 1008610 //读取成功(同步)
    /**
     * Return codes of InitSdk, compared in fetchOAId against the boxed result of a reflective
     * call; the delayed code means the ID arrives later through the listener.
     */
    private const val INIT_ERROR_CERT_ERROR: Int = 1008616 //证书执行失败
    private const val INIT_ERROR_DEVICE_NOSUPPORT: Int = 1008612 //不支持的设备
    private const val INIT_ERROR_LOAD_CONFIGFILE: Int = 1008613 //加载配置文件出错
    private const val INIT_ERROR_MANUFACTURER_NOSUPPORT: Int = 1008611 //不支持的手机厂商
    private const val INIT_ERROR_SDK_CALL_ERROR: Int = 1008615 //sdk 调用出错
    private const val INIT_INFO_RESULT_DELAY: Int = 1008614 //读取成功(延迟)

    /**
     * 加载OAID安全库
     */
    public fun loadSecurityLibrary(context: Context) {
        // A cached OAID makes the native library unnecessary, so it is not loaded again.
        if (SharePreferenceUtils.getOAId(context).isNotBlank()) {
            return
        }
        try {
            // Stays empty when no candidate is packaged; the chain below tries names in order and
            // the first one found wins.
            var midSDKLibraryName = ""
            findLibrary(context, "msaoaidsec")?.also {
                midSDKLibraryName = "msaoaidsec"
            } ?: run {
                findLibrary(context, "nllvm1632808251147706677")?.also {
                    midSDKLibraryName = "nllvm1632808251147706677"
                } ?: kotlin.run {
                    findLibrary(context, "nllvm1630571663641560568")?.also {
                        midSDKLibraryName = "nllvm1630571663641560568"
                    } ?: kotlin.run {
                        findLibrary(context, "nllvm1623827671")?.also {
                            midSDKLibraryName = "nllvm1623827671"
                        }
                    }
                }
            }

            LogUtils.d(tag, "midSDK library-name: $midSDKLibraryName")
            // Loads by name, not by the path findLibrary returned; any load error is swallowed by
            // the Throwable catch below.
            if (midSDKLibraryName.isNotEmpty())
                System.loadLibrary(midSDKLibraryName)

        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only schedules work and returns; the OAID is written later by IIdentifierListener, not
     * returned here.
     */
    fun fetchOAId(context: Context) {
        if (SharePreferenceUtils.getOAId(context).isNotBlank()) {
            return
        }
        // Requires Android 10 (API 29) or higher; older devices only log and return.
        if (PlatformUtils.greaterEqualQ()) {//10以上才能获取oaid
            // All SDK calls below run later on the main thread, after this method has already
            // returned.
            Handler(Looper.getMainLooper()).post {
                // Null means the SDK is not on the classpath; it is checked together with the
                // listener interface further down.
                val midSDKHelper: Class<*>? = try {
                    Class.forName(class_oaIdHelper)
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                        Log.w("OmniSDK=> $tag", "$class_oaIdHelper catch Exception : ${Unit}")
                    }
                    null
                } catch (e: Throwable) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                        Log.w("OmniSDK=> $tag", "$class_oaIdHelper catch Throwable : ${Unit}")
                    }
                    null
                }
                // Tries the current listener interface first and falls back to the old name; null
                // only when both are missing.
                val identifyListener: Class<*>? = try {
                    Class.forName(class_listener)
                } catch (e: Exception) {
                    try {
                        Class.forName(class_oldListener)
                    } catch (e1: Exception) {
                        if (DEBUG_MODE) {
                            e1.printStackTrace()
                            Log.w("OmniSDK=> $tag", "$class_oldListener catch Exception : ${Unit}")
                        }
                        null
                    } catch (e1: Throwable) {
                        if (DEBUG_MODE) {
                            e1.printStackTrace()
                            Log.w("OmniSDK=> $tag", "$class_oldListener catch Throwable : ${Unit}")
                        }
                        null
                    }
                } catch (e: Throwable) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                        Log.w("OmniSDK=> $tag", "$class_listener catch Throwable : ${Unit}")
                    }
                    null
                }
                // Both classes are needed, because InitSdk's signature includes the listener type.
                if (identifyListener != null && midSDKHelper != null) {
                    var idListener: Any? = null
                    try {
                        // The proxy implements the SDK's listener interface, so every SDK callback
                        // is routed to IIdentifierListener.invoke.
                        idListener = Proxy.newProxyInstance(
                            identifyListener.classLoader,
                            arrayOf(identifyListener),
                            IIdentifierListener(context)
                        )
                    } catch (e: Exception) {
                    }
                    // Used only to log how long certificate setup and InitSdk take together.
                    val startTime = System.currentTimeMillis()
                    LogUtils.d(tag, "startTime: $startTime")
                    //获取证书,需要在assets下放置证书
                    try {
                        val initCert: Method = midSDKHelper.exactMethod(
                            "InitCert",
                            Context::class.java,
                            String::class.java
                        )
                        // The certificate is expected in assets under the package name plus
                        // ".cert.pem", e.g. "com.example.app.cert.pem".
                        val certPemInfo = FileUtils.readFileFromAssets(
                            context,
                            context.packageName + ".cert.pem"
                        )
                        LogUtils.d(tag, "initCert: $initCert")
                        //解析 cert 证书内容
                        LogUtils.d(tag, "initCert-certInfo: ${getCertInfo(certPemInfo)}")
                        // InitCert runs only with non-blank PEM text; any exception in this block,
                        // such as a missing InitCert method, is logged and InitSdk is still
                        // attempted.
                        if (certPemInfo.isNotBlank()) {
                            val hasCert: Any? = initCert.invoke(
                                midSDKHelper, context,
                                certPemInfo
                            )
                            LogUtils.d(tag, "hasCert: $hasCert")
                        }
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                        LogUtils.i(tag, "no InitCert.")
                    }
                    // Stays null when both InitSdk signatures fail, which then ends up in the
                    // unknown-code branch.
                    var result: Any? = null
                    try {

                        //获取获取接口调用返回值
                        val initSdk: Method = midSDKHelper.exactMethod(
                            "InitSdk",
                            Context::class.java,
                            Boolean::class.java,
                            identifyListener
                        )
                        LogUtils.d(tag, "initSDK: $initSdk")
                        // Boolean::class.java is the primitive boolean type, so it matches a
                        // boolean parameter; the receiver is passed as the class object.
                        result = initSdk.invoke(midSDKHelper, context, true, idListener)
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }

                        // Fallback for an SDK version whose InitSdk takes four boolean flags
                        // before the listener.
                        try {
                            //获取获取接口调用返回值
                            val initSdk: Method = midSDKHelper.exactMethod(
                                "InitSdk",
                                Context::class.java,
                                Boolean::class.java,
                                Boolean::class.java,
                                Boolean::class.java,
                                Boolean::class.java,
                                identifyListener
                            )
                            LogUtils.d(tag, "initSDK: $initSdk")
                            // Same call with only the first flag set to true, matching the single
                            // true passed to the shorter overload.
                            result =
                                initSdk.invoke(midSDKHelper, context, true, false, false, false, idListener)
                        } catch (e: Exception) {
                            if (DEBUG_MODE) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Elapsed milliseconds, despite the name.
                    val endTime: Long = System.currentTimeMillis() - startTime
                    LogUtils.d(tag, "consume endTime: $endTime")
                    // result is a boxed Integer or null, so == compares values; e.g. 1008614
                    // matches the delay branch, and the OAID then arrives through the listener.
                    when {
                        result == INIT_ERROR_CERT_ERROR -> {
                            LogUtils.w(tag, "cert not init or check not pass")
                        }
                        result == INIT_ERROR_DEVICE_NOSUPPORT -> {
                            LogUtils.w(tag, "device not supported")
                        }
                        result == INIT_ERROR_LOAD_CONFIGFILE -> {
                            LogUtils.w(tag, "failed to load config file")
                        }
                        result == INIT_ERROR_MANUFACTURER_NOSUPPORT -> {
                            LogUtils.w(tag, "manufacturer not supported")
                        }
                        result == INIT_ERROR_SDK_CALL_ERROR -> {
                            LogUtils.w(tag, "sdk call error")
                        }
                        result == INIT_INFO_RESULT_DELAY -> {
                            LogUtils.i(tag, "result delay (async)")
                        }
                        result == INIT_INFO_RESULT_OK -> {
                            LogUtils.i(tag, "result ok (sync)")
                        }
                        else -> {
                            LogUtils.w(tag, "getDeviceIds: unknown code: $result")
                        }
                    }
                } else {
                    // Logged when the SDK classes are absent; nothing is cached, so a later call
                    // to fetchOAId tries again.
                    LogUtils.w(tag, "midSDKHelper or identifyListener is null，library unload.")
                }
            }
        } else {
            LogUtils.d(tag, "android < 10 ")
        }
    }

    @Suppress("DEPRECATION")
    private fun findLibrary(context: Context, libraryName: String): String? {
        // Returns the absolute path of the named library in the app's native library directories,
        // or null when it is absent.
        return (context.classLoader as PathClassLoader).findLibrary(libraryName)
    }

    @Throws(NoSuchMethodException::class)
    private fun Class<*>.exactMethod(name: String, vararg parameterTypes: Class<*>): Method {
        // getMethod finds only public methods, inherited ones included; the fallback walks
        // declared methods up the superclass chain so non-public ones are found as well.
        return try {
            getMethod(name, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            var tmp: Class<*>? = this
            while (tmp != null) {
                try {
                    return tmp.getDeclaredMethod(name, *parameterTypes)
                } catch (ignored: NoSuchMethodException) {
                }
                tmp = tmp.superclass
            }
            // Reached only when no class in the hierarchy declares a matching method.
            throw NoSuchMethodException()
        }
    }

    /**
     * 解析证书
     * @param appCertPem String
     * @return String
     */
    private fun getCertInfo(appCertPem: String): String {
        // Used only to build log text; the PEM string is parsed as an X.509 certificate from its
        // default-charset bytes.
        val bytes: ByteArray = appCertPem.toByteArray()
        val inputStream: InputStream = ByteArrayInputStream(bytes)
        val cert: X509Certificate?
        cert = try {
            val cf = CertificateFactory.getInstance("X.509")
            cf.generateCertificate(inputStream) as X509Certificate
        } catch (e: CertificateException) {
            // Any parse failure yields this marker instead of throwing, so logging never
            // interrupts the InitCert call.
            return "[Cert Format Error]"
        }
        //解析证书对象
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Reports the subject and validity window, followed by a status line that checkValidity
        // decides against the current time.
        return """
             Cert: 
             SubjectName: ${cert.subjectX500Principal.name}
             Not Before: ${sdf.format(cert.notBefore)}
             Not After: ${sdf.format(cert.notAfter)}
             """.trimIndent() + try {
            // Passes if the current time falls within the notBefore to notAfter window; otherwise
            // one of the two exceptions selects the matching status.
            cert.checkValidity()
            "\n[Valid]"
        } catch (e: CertificateExpiredException) {
            "\n[Expired]"
        } catch (e: CertificateNotYetValidException) {
            "\n[NotYetValid]"
        }
    }

    /**
     * Handler behind the proxy listener; it holds the context so it can write the OAID to
     * preferences when the SDK calls back.
     */
    private class IIdentifierListener(var context: Context) :
        InvocationHandler {
        @Throws(Throwable::class)
        override fun invoke(
            proxy: Any?,
            method: Method?,
            args: Array<Any?>?
        ): Any? {
            // Every method called on the proxy lands here, and null is always returned.
            if (method != null && args != null) {
                try {
                    LogUtils.d(tag, "IIdentifierListener-method: ${method.name}")
                    // Both spellings are accepted because the old and new listener interfaces
                    // differ in case.
                    if ("OnSupport" == method.name || "onSupport" == method.name) {
                        var supplier: Any? = args[0]
                        // In the variant whose first argument is a Boolean support flag, the
                        // supplier object is the second argument.
                        if (supplier is Boolean) supplier = args[1]
                        // getOAID is looked up on the supplier's runtime class, so it works
                        // whichever SDK version created the supplier.
                        val oaid: String = supplier?.javaClass?.exactMethod("getOAID")?.invoke(supplier) as String
                        LogUtils.d(tag, "endTime: ${System.currentTimeMillis()}")
                        LogUtils.d(tag, "oaid: $oaid")
                        // Stored only when non-blank and not rejected by isDeviceIdIllegal; once
                        // stored, both public entry points return early on later calls.
                        if (oaid.isNotBlank() && !oaid.isDeviceIdIllegal()) {
                            SharePreferenceUtils.setOAId(context, oaid)// oaid 缓存
                            copyOAIdToChannelPrefs(oaid)
                        }
                    }

                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }

        /**
         * For three specific channel names, also writes the OAID under the key "oaid" in that
         * channel's preference file; any other channel gets nothing extra.
         */
        private fun copyOAIdToChannelPrefs(oaid: String) {
            when (SDKInfo.omniChannelName) {
                "bit_zb" -> SharePreferenceUtils.putString(
                    "oaid",
                    oaid, context, "douyinzb"
                )
                "baidu" -> SharePreferenceUtils.putString(
                    "oaid",
                    oaid, context, "bdp_pref"
                )
                "bili" -> SharePreferenceUtils.putString(
                    "oaid",
                    oaid, context, "game_oaid"
                )
            }
        }
    }
}
