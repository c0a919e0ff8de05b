/*
 * Social operations a channel implements, each aimed at one platform named by a string. Sharing
 * reports only success or failure. Social info, friends and invitations return JSON through
 * ResultCallback, and invite also takes its request as JSON.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.ShareParam

/**
 * 社交：分享、社交信息、好友、邀请
 */
interface ISocial {
    fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback)

    fun getSocialInfo(activity: Activity, platform: String, callback: ResultCallback)

    fun getFriendInfo(activity: Activity, platform: String, callback: ResultCallback)

    fun invite(activity: Activity, platform: String, json: String, callback: ResultCallback)
}
