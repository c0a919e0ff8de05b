/*
 * Sorts each requested permission by its current status and answers the callback at once when
 * nothing needs asking; otherwise it stores the request's time limit and asks the system. A
 * FragmentActivity goes through the PermissionHelper chain, while any other Activity starts
 * PermissionActivity with the apply and denied-forever maps as JSON extras. In internal mode the
 * callback is kept in mCallback and this object registers on OmniBus, so a later
 * "internal_permission_result" event carrying result JSON reaches onPermissionResult. That method
 * parses the JSON and forwards it to the stored callback.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.PermissionStatus
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.api.entity.PermissionModel
import com.velberia.shiyou.omnisdk.api.entity.PermissionRequestModel
import com.velberia.shiyou.omnisdk.core.permission.setPermissionTimeLimit
import com.velberia.shiyou.omnisdk.core.permission.ui.PermissionActivity

/**
 * @description: 权限申请工具类，用以目标权限的申请、过滤。
 */
object PermissionManager {
    private const val TAG = "PermissionManager# "

    fun requestPermissions(
        activity: FragmentActivity,
        requestModel: PermissionRequestModel,
        callback: RequestCallback
    ) {
        LogUtils.d(TAG, "requestModel:$requestModel")
        val applyList = mutableMapOf<String, PermissionModel>()
        val foreverList = mutableMapOf<String, PermissionModel>()
        // A true return means filterApply has already called callback, so the system request is
        // skipped.
        if (filterApply(requestModel, activity, applyList, foreverList, callback)) return
        //it didn't filter ,request
        SharePreferenceUtils.setPermissionTimeLimit(activity, requestModel.timeLimit)
        PermissionHelper.init(activity)
            .permissions(requestModel.showDialog, applyList, foreverList)
            .request(object : RequestCallback {
                override fun onResult(
                    allGranted: Boolean,
                    grantedList: List<String>,
                    deniedList: List<String>
                ) {
                    // The helper's result is passed through unchanged.
                    callback.onResult(allGranted, grantedList, deniedList)
                }
            })
    }

    /**
     * Holds the single callback for internal-mode results; each non-fragment call replaces it, so
     * only the latest internal request is answered.
     */
    private var mCallback: RequestCallback? = null
    fun requestPermissions(
        activity: Activity,
        requestModel: PermissionRequestModel,
        callback: RequestCallback,
        internal: Boolean = false  //是否通过内部事件回传结果
    ) {
        // FragmentActivity callers ignore internal and never touch mCallback or OmniBus.
        if (activity is FragmentActivity) {
            requestPermissions(activity, requestModel, callback)
            return
        }

        if (internal) {
            mCallback = callback
            OmniBus.register(this)
        } else {
            // Clearing the callback drops any earlier internal callback, so a late bus event is
            // not delivered to it.
            mCallback = null
        }

        LogUtils.d(TAG, "requestModel:$requestModel")
        val applyList = mutableMapOf<String, PermissionModel>()
        val foreverList = mutableMapOf<String, PermissionModel>()
        if (filterApply(requestModel, activity, applyList, foreverList, callback)) return
        //it didn't filter ,request

        SharePreferenceUtils.setPermissionTimeLimit(activity, requestModel.timeLimit)
        val i = Intent(activity, PermissionActivity::class.java)
        i.putExtra(PermissionHelper.PERMISSION_APPLY, Gson().toJson(applyList))
        i.putExtra(PermissionHelper.PERMISSION_DENIED, Gson().toJson(foreverList))
        // The maps are sent as JSON strings, so PermissionActivity must read them back with the
        // same key constants.
        i.putExtra(PermissionHelper.PERMISSION_SHOW_DIALOG, requestModel.showDialog)
        i.putExtra(PermissionHelper.PERMISSION_INTERNAL, internal)
        activity.startSafeActivity(i)
    }

    /**
     * @return boolean     返回结果，若返回true，代表申请已出结果，若为false，则表示需申请系统权限
     */
    private fun filterApply(
        requestModel: PermissionRequestModel,
        activity: Activity,
        applyList: MutableMap<String, PermissionModel>,
        deniedForeverList: MutableMap<String, PermissionModel>,
        callback: RequestCallback
    ): Boolean {
        val grantedList = mutableListOf<String>()
        val requestList = mutableListOf<String>()
        run {
            // A group listed under several models keeps the last model in applyList or
            // deniedForeverList, but appears more than once in requestList.
            requestModel.permissions.forEach {
                it.group.forEach { group ->
                    requestList.add(group)
                    // Each group's status is read separately, so one model can feed several of the
                    // lists.
                    val status = PermissionHelper.getPermissionGrantedStatus(activity, group)
                    LogUtils.d(TAG, "permission:$group, status:$status")
                    when (status) {
                        PermissionStatus.Granted -> {
                            grantedList.add(group)
                        }
                        PermissionStatus.DeniedOnce -> {
                            applyList[group] = it
                        }
                        PermissionStatus.UnApply -> {
                            applyList[group] = it
                        }
                        PermissionStatus.DeniedForever -> {
                            deniedForeverList[group] = it
                        }
                        else -> {}
                    }
                }
            }
        }
        LogUtils.d(TAG, "grantedList: $grantedList")
        LogUtils.d(TAG, "applyList: $applyList")
        LogUtils.d(TAG, "foreverList: $deniedForeverList")
        // The early answer happens only when no group is applyable or denied forever.
        if (applyList.isEmpty() && deniedForeverList.isEmpty()) {
            //if there is no permissions to apply, the request is finished.
            LogUtils.d(TAG, "applyList-foreverList is empty, request finish.")
            // Example: groups A and B where A is Granted and B has an unlisted status give sizes 2
            // versus 1, so ret is false and deniedList is [B].
            val ret = requestList.size == grantedList.size
            callback.onResult(
                ret,
                grantedList,
                if (ret) emptyList() else requestList.minus(grantedList.toSet())
            )
            return true
        }
        return false
    }


    /**
     * Reached only after this object is registered on OmniBus in internal mode.
     */
    @OmniSubscribe(eventType = "internal_permission_result")
    fun onPermissionResult(permissionJson: String) {
        LogUtils.i(TAG, "onPermissionResult, permissionJson $permissionJson")
        var model: PermissionResultModel? = null
        try {
            model = Gson().fromJson(
                permissionJson,
                object : TypeToken<PermissionResultModel>() {}.type
            )
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        model?.apply {
            // If the last call was not internal, mCallback is null and the result is dropped.
            mCallback?.onResult(allGranted, grantedList, deniedList)
        }
    }

    /**
     * The serialized names must match the keys in the event JSON.
     */
    private data class PermissionResultModel(
        @SerializedName("allGranted")
        val allGranted: Boolean,
        @SerializedName("deniedList")
        val deniedList: List<String>,
        @SerializedName("grantedList")
        val grantedList: List<String>
    )
}
