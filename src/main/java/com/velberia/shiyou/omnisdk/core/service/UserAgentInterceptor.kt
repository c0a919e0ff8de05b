/*
 * An OkHttp interceptor that sets the User-Agent and Accept-Language headers on every request and
 * passes the result on through checkAndProceed. The User-Agent joins a system agent string, a
 * fixed okhttp token and omniUserAgent. The system part comes from the http.agent property, or is
 * built from the device model, release, build display and default locale when that property is
 * empty or cannot be read. Either form is reduced to printable ASCII before use.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.os.Build
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.checkAndProceed
import com.velberia.shiyou.omnisdk.basic.toSafeLowercase
import com.velberia.shiyou.omnisdk.core.omniUserAgent
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // If building the headers throws, the request is sent without the added headers; a
        // failure of the call itself reaches the caller, and the request is not sent again.
        val request: Request = try {
            chain.request()
                .newBuilder()
                .header("User-Agent", getCurrentUserAgent())
                .header("Accept-Language", AppUtils.getLanguage())
                .build()
        } catch (e: Exception) {
            chain.request()
        }
        return checkAndProceed(chain, request)
    }

    private fun getCurrentUserAgent(): String {
        // E.g. a system part "Model; 13; Build; en-us" yields "Model; 13; Build; en-us
        // okhttp/4.9.2 " followed by omniUserAgent; the version in the middle is fixed text.
        return getSystemUserAgent() + " okhttp/4.9.2 " + omniUserAgent
    }

    /**
     * Keeps only characters from space (32) through 126, dropping control characters, DEL and
     * non-ASCII, e.g. "Pixel\té" becomes "Pixel"; OkHttp's header builder rejects values outside
     * this range.
     */
    private fun filterNonAsciiString(str: String): String {
        val builder = StringBuilder()
        val length: Int = str.length
        for (i in 0 until length) {
            val charAt: Char = str[i]
            if (' ' <= charAt && charAt < 127.toChar()) {
                builder.append(charAt)
            }
        }
        return builder.toString()
    }

    private fun getSystemUserAgent(): String {
        try {
            // Reading a system property can throw a SecurityException, which is caught so the
            // fallback below is used.
            val uas = System.getProperty("http.agent")
            // A non-empty http.agent is returned through the same ASCII filter.
            if (!TextUtils.isEmpty(uas)) {
                return filterNonAsciiString(uas)
            }
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) throwable.printStackTrace()
        }
        // Fallback layout is "model; release; display; language-country".
        val builder = StringBuilder()
        try {
            val model = Build.MODEL
            // An empty model still gets the "; " separator, so the string then starts with "; ".
            if (model.isNotEmpty()) {
                builder.append(model)
            }
            builder.append("; ")
            val release = Build.VERSION.RELEASE
            if (release.isNotEmpty()) {
                builder.append(release)
            } else {
                builder.append("1.0")
            }
            builder.append("; ")
            val buildVersion = Build.DISPLAY
            if (buildVersion.isNotEmpty()) {
                // Longer display strings are cut to 48 characters plus "...", so this part is at
                // most 51 characters.
                if (buildVersion.length > 48) {
                    builder.append(buildVersion.substring(0, 48))
                    builder.append("...")
                } else {
                    builder.append(buildVersion)
                }
            }
            builder.append("; ")
            // Both parts are lowercased, e.g. en_US gives "en-us"; an empty country leaves a
            // trailing "-".
            val locale = Locale.getDefault()
            builder.append(locale.language.toSafeLowercase())
            builder.append("-")
            builder.append(locale.country.toSafeLowercase())
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) throwable.printStackTrace()
        }
        return filterNonAsciiString(builder.toString())
    }
}
