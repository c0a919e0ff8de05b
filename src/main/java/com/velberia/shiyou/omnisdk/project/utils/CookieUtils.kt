/*
 * Writes the signed-in account's cpUid, uid and sgToken cookies into the WebView CookieManager for
 * a URL whose host matches a listed domain. injectCookies first checks the URL and host, then
 * clears the three cookies on every listed domain and on the host by setting them with a past
 * expiry. It then sets fresh values that expire three hours from now and flushes to storage on an
 * IO coroutine. With no user info nothing new is set, so the call only clears.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CookieUtils {
    private val domains = listOf(
        "studio-one.example",
        "game-kr.example",
        "games-portal.example",
        "games-kr.example",
        "games-global.example"
    )

    private const val TAG = "CookieUtils# "

    /**
     * A fixed expiry in the past, so cookies set with it are removed.
     */
    private const val EXPIRES_TIME = "Mon, 17 Oct 1970 10:47:11 UTC;"

    /**
     * Recomputed on each read: the current time plus 10,800,000 ms (3 hours), formatted by
     * TimeUtils.timeToUTC.
     */
    private val cookieExpireTime: String get() = TimeUtils.timeToUTC(System.currentTimeMillis() + 3 * 60 * 60 * 1000)

    fun injectCookies(url: String) {
        if (url.isBlank()) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $TAG", "Url is empty")
            }
            return
        }
        val host = getHost(url)
        if (!getInWhiteList(host)) {
            if (DEBUG_MODE) {
                Log.w("OmniSDK=> $TAG", "Url is not in the white list")
            }
            return
        }

        try {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "inject start, host = $host")
            }
            val cookieManager = CookieManager.getInstance()
            // Old values are removed on every domain and on this host first, so no earlier
            // account's cookies stay behind.
            clearCookies(cookieManager, host)

            val cookieValues = getCookies(host, cookieExpireTime)
            for (cookieValue in cookieValues) {
                if (DEBUG_MODE) {
                    // Only the cookie name is logged, the value holds account credentials
                    Log.d("OmniSDK=> $TAG", "cookieValue = ${cookieValue.substringBefore('=')}")
                }
                cookieManager.setCookie(host, cookieValue)
            }
            CoroutineScope(Dispatchers.IO).launch {
                cookieManager.flush()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    private fun getCookies(host: String, expireTime: String): List<String> {
        val user = AccountManager.instance.getUserInfo()?.toMap()
        // Without user info an empty list is returned, so injectCookies sets nothing after
        // clearing.
        return if (user == null) {
            listOf()
        } else {
            listOf(
                "cpUid=${user.get("cpUid")}; Domain=$host; Expires=$expireTime",
                "uid=${user.get("uid")}; Domain=$host; Expires=$expireTime",
                "sgToken=${user.get("token")}; Domain=$host; Expires=$expireTime"
            )
        }
    }


    private fun clearCookies(cookieManager: CookieManager, host: String) {
        (domains + host).forEach {
            cookieManager.setCookie(it, "cpUid=; Domain=$it; Expires=$EXPIRES_TIME")
            cookieManager.setCookie(it, "uid=; Domain=$it; Expires=$EXPIRES_TIME")
            cookieManager.setCookie(it, "sgToken=; Domain=$it; Expires=$EXPIRES_TIME")
            // One flush coroutine is launched for each of the six entries, the five domains plus
            // the host.
            CoroutineScope(Dispatchers.IO).launch {
                cookieManager.flush()
            }
        }


    }

    private fun getHost(url: String?): String {
        // A null, blank or host-less URL gives an empty host, which then fails the whitelist
        // check.
        return if (url.isNullOrBlank()) ""
        else Uri.parse(url).host ?: ""
    }


    // The host must be one of the domains or a subdomain of one
    private fun getInWhiteList(host: String): Boolean {
        // Case is ignored; for example api.games-kr.example matches by suffix, while
        // xgames-kr.example does not because the leading dot is required.
        return domains.firstOrNull { host.equals(it, true) || host.endsWith(".$it", true) } != null
    }
}
