/*
 * Declares the string keys for payment events, split into four project-side outcomes and three
 * API-side notifications. A source-retained StringDef limits annotated String values to these
 * seven keys. Each key is used by exactly one posting helper in PayEvent.kt.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import androidx.annotation.StringDef

@StringDef(
    value = [
        PayEventType.ProjectSuccess,
        PayEventType.ProjectBackgroundSuccess,
        PayEventType.ProjectFailure,
        PayEventType.ProjectCancel,

        PayEventType.ApiSuccess,
        PayEventType.ApiFailure,
        PayEventType.ApiCancel,
    ]
)
/**
 * SOURCE retention keeps the annotation for lint checks only; it leaves no trace in compiled code
 * or at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PayEventType {
    companion object {
        /**
         * 项目端接收：支付成功事件
         */
        const val ProjectSuccess: String = "project_pay_success"
        /**
         * 项目端接收：后台支付成功事件
         */
        const val ProjectBackgroundSuccess: String = "project_pay_background_success"
        /**
         * 项目端接收：支付失败事件
         */
        const val ProjectFailure: String = "project_pay_failure"
        /**
         * 项目端接收：支付取消事件
         */
        const val ProjectCancel: String = "project_pay_cancel"


        /**
         * API接收：支付成功结果通知
         */
        const val ApiSuccess: String = "api_pay_success"
        /**
         * API接收：支付失败结果通知
         */
        const val ApiFailure: String = "api_pay_failure"
        /**
         * API接收：支付取消结果通知
         */
        const val ApiCancel: String = "api_pay_cancel"
    }
}
