/*
 * Declares the calls a web page makes into native code: network and device info, parameters,
 * clipboard, page navigation, orientation, sharing, native method calls and starting activities.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

/**
 * H5 可调用的方法，对象名 syAndroid
 */
interface IJS {
    fun getConnectedNetworkType(): Int

    fun getDeviceInfo(): String

    fun getChannelParams(): String

    fun getCpParams(): String

    fun toCopy(content: String): Boolean

    fun goBack()

    fun goForward()

    fun refresh()

    fun closeWeb()

    fun setOrientation(orientation: Int)

    fun share(shareParams: String): Boolean

    fun callNativeMethod(libraryName: String, methodName: String, methodSignature: String, methodParam: String): String

    fun startActivity(strJson: String)
}
