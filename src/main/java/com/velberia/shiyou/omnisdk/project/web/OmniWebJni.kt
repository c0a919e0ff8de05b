/*
 * Passes an H5 page's native call on to the library the page named and returns that library's
 * string answer unchanged; the library is loaded on every call, before the native method is used.
 */
package com.velberia.shiyou.omnisdk.project.web

/**
 * Bridge from H5 to the game's own native library, whose name the page passes in
 * callNativeMethod (JSImpl.JNI_SO_NAME). The library provides the native call.
 */
object OmniWebJni {

    /**
     * Loads the named library (a no-op once loaded) and calls into it. A missing library throws
     * UnsatisfiedLinkError, which the caller turns into an empty result.
     */
    fun call(methodName: String, methodSignature: String, methodParam: String): String {
        System.loadLibrary(JSImpl.JNI_SO_NAME)
        return nativeCall(methodName, methodSignature, methodParam)
    }

    @JvmStatic
    private external fun nativeCall(methodName: String, methodSignature: String, methodParam: String): String
}
