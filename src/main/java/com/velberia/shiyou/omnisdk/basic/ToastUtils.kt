/*
 * Shows Android toasts from an Activity, Context or View, with either a short or a long duration.
 * Each public overload picks a private showToast by the argument's static type and by whether it
 * passes a string resource id or text. Activity paths run the toast through runOnUiThread, and
 * Context paths post it to the main looper. A View passes only its context, so a null View acts as
 * a null context. Text paths skip empty messages and only log when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * 吐司工具类
 */
object ToastUtils {
    private const val TAG = "ToastUtils# "

    fun showShort(activity: Activity?, resId: Int){
        showToast(activity, resId, Toast.LENGTH_SHORT)
    }

    fun showShort(activity: Activity?, message: String){
        showToast(activity, message, Toast.LENGTH_SHORT)
    }

    fun showShort(context: Context?, resId: Int){
        showToast(context, resId, Toast.LENGTH_SHORT)
    }

    fun showShort(context: Context?, message: String){
        showToast(context, message, Toast.LENGTH_SHORT)
    }

    fun showShort(view: View?, resId: Int){
        showToast(view?.context, resId, Toast.LENGTH_SHORT)
    }

    fun showShort(view: View?, message: String){
        showToast(view?.context, message, Toast.LENGTH_SHORT)
    }

    fun showLong(activity: Activity?, resId: Int){
        showToast(activity, resId, Toast.LENGTH_LONG)
    }

    fun showLong(activity: Activity?, message: String){
        showToast(activity, message, Toast.LENGTH_LONG)
    }

    fun showLong(context: Context?, resId: Int){
        showToast(context, resId, Toast.LENGTH_LONG)
    }

    fun showLong(context: Context?, message: String){
        showToast(context, message, Toast.LENGTH_LONG)
    }

    fun showLong(view: View?, resId: Int){
        showToast(view?.context, resId, Toast.LENGTH_LONG)
    }

    fun showLong(view: View?, message: String){
        showToast(view?.context, message, Toast.LENGTH_LONG)
    }

    private fun showToast(activity: Activity?, resId: Int, duration: Int){
        // Nothing is shown unless checkNotNull accepts the activity; the safe call below is still
        // needed for the nullable type.
        if(checkNotNull(activity)){
           // runOnUiThread runs the block at once when already on the UI thread, otherwise it
           // queues it, so the toast may show before this returns.
           activity?.runOnUiThread {
               Toast.makeText(activity, resId, duration).show()
           }
        }
    }
    /**
     * The Context overloads post the toast to the main thread, so they can be called from any
     * thread and return at once.
     */
    private fun showToast(context: Context?, resId: Int, duration: Int){
        if(checkNotNull(context)){
            // A new Handler on the main looper is made per call; the context stays referenced
            // until the posted block runs.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, resId, duration).show()
            }
        }
    }

    private fun showToast(activity: Activity?, message: String, duration: Int){
        if(checkNotNull(activity)){
            // An empty message shows nothing for the Activity path as well; it is only logged in
            // debug mode.
            if(message.isNotEmpty()){
                activity?.runOnUiThread {
                    Toast.makeText(activity, message, duration).show()
                }
            }else{
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "toast-message con't be null")
                }
            }
        }
    }

    /**
     * Shown on the main thread like the resource-id Context overload; an empty message only logs.
     */
    private fun showToast(context: Context?, message: String, duration: Int){
        if(checkNotNull(context)){
            if(message.isNotEmpty()){
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, message, duration).show()
                }
            }else{
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "toast-message con't be null")
                }
            }
        }
    }

}
