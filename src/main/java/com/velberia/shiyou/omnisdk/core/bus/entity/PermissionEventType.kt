/*
 * Holds the two event-name keys for permission results, one for API requests and one for
 * SDK-internal requests, each carrying the same JSON payload.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * SOURCE retention removes the annotation after compiling; callers use only its constants.
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class PermissionEventType {
    companion object {
        /**
         * api权限请求结果
         *
         * json结构：
         * {
         *      "allGranted": true,
         *      "grantedList": [],
         *      "deniedList": []
         * }
         * */
        const val result = "api_permission_result"
        /**
         * sdk内部权限请求结果
         *
         * json结构：
         * {
         *      "allGranted": true,
         *      "grantedList": [],
         *      "deniedList": []
         * }
         * */
        const val internal = "internal_permission_result"
    }
}
