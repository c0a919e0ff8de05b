/*
 * Wires named bus events to callbacks on the SDK's project, payment, account and permission
 * classes by registering each one with EventManager. Each registration gives the subscriber's
 * class name, an event name, the payload's type name and a lambda that casts the subscriber and
 * the payload back to concrete types before calling the matching method. The event name
 * project_pay_success is registered for two subscriber classes, so PayFragment and OrderPayManager
 * each get their own handler. initialize keeps no state of its own; everything it sets up lives in
 * EventManager.
 */
package com.velberia.shiyou.omnisdk.api.bus

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.ui.PayFragment

/**
 * FlowBus 通信接口.
 */
object FlowBusMethods {

    /**
     * FlowBus 初始化.
     */
    fun initialize() {
        // Only the log line depends on debug mode; every registration below runs in all builds.
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> FlowBusMethods", "initialize")
        }

        // 初始化行为.

        EventManager.add(
            SdkProject::class.java.name,
            "project_init_success",
            "java.lang.Object",
            true,
        ) { subscriber, _ -> (subscriber as SdkProject).initSuccess() }

        // The two init events pass true as a fourth argument, unlike the payment and account
        // entries below, which omit it. A failure carries its message as a String.
        EventManager.add(
            SdkProject::class.java.name,
            "project_init_failure",
            String::class.java.name,
            true,
        ) { subscriber, data -> (subscriber as SdkProject).initFailure(data as String) }

        // 支付行为.

        EventManager.add(
            PayFragment::class.java.name,
            "project_pay_success",
            PayResult::class.java.name,
        ) { host, data -> (host as PayFragment).onSuccess(data as PayResult) }

        // Every lambda here uses a hard cast, so a payload under this name that is not a PayResult
        // throws ClassCastException rather than being skipped.
        EventManager.add(
            PayFragment::class.java.name,
            "project_pay_failure",
            PayResult::class.java.name,
        ) { host, data -> (host as PayFragment).onFailure(data as PayResult) }

        // Cancel carries no data. The type name is java.lang.Object and the lambda ignores the
        // payload.
        EventManager.add(
            PayFragment::class.java.name,
            "project_pay_cancel",
            "java.lang.Object",
        ) { host, _ -> (host as PayFragment).onCancel() }

        // Background success is registered only for OrderPayManager; PayFragment has no handler
        // for it.
        EventManager.add(
            OrderPayManager::class.java.name,
            "project_pay_background_success",
            PayResult::class.java.name,
        ) { host, data -> (host as OrderPayManager).onBackgroundSuccess(data as PayResult) }

        // This event name is also registered above for PayFragment. Here it is added again under
        // OrderPayManager with its own handler.
        EventManager.add(
            OrderPayManager::class.java.name,
            "project_pay_success",
            PayResult::class.java.name,
        ) { host, data -> (host as OrderPayManager).onSuccess(data as PayResult) }

        EventManager.add(
            OrderPayManager::class.java.name,
            "project_pay_failure",
            PayResult::class.java.name,
        ) { host, data -> (host as OrderPayManager).onFailure(data as PayResult) }

        EventManager.add(
            OrderPayManager::class.java.name,
            "project_pay_cancel",
            "java.lang.Object",
        ) { host, _ -> (host as OrderPayManager).onCancel() }

        // 账号行为.

        EventManager.add(
            AccountManager::class.java.name,
            "project_account_success",
            AccountResult::class.java.name,
        ) { subscriber, data -> (subscriber as AccountManager).onSuccess((data as AccountResult).type, data.user) }

        // Failure unpacks type, sdkResult and channelResult from one AccountResult, while success
        // passes only type and user.
        EventManager.add(
            AccountManager::class.java.name,
            "project_account_failure",
            AccountResult::class.java.name,
        ) { subscriber, data ->
            val accountResult = data as AccountResult
            (subscriber as AccountManager).onFailure(accountResult.type, accountResult.sdkResult, accountResult.channelResult)
        }

        // Cancel carries only an AccountResult.Type, not a whole AccountResult.
        EventManager.add(
            AccountManager::class.java.name,
            "project_account_cancel",
            AccountResult.Type::class.java.name,
        ) { subscriber, data -> (subscriber as AccountManager).onCancel(data as AccountResult.Type) }

        // Boolean::class.java.name yields the primitive name "boolean", not "java.lang.Boolean",
        // yet the lambda casts the payload to Boolean.
        EventManager.add(
            AccountManager::class.java.name,
            "project_account_channel_logout",
            Boolean::class.java.name,
        ) { subscriber, data -> (subscriber as AccountManager).onChannelAccountLogout(data as Boolean) }

        // API 接口调用返回事件.

        EventManager.add(
            SdkProject::class.java.name,
            "api_pay_success",
            PayResult::class.java.name,
        ) { host, data -> (host as SdkProject).onPaySuccess(data as PayResult) }

        // The api_ events all target SdkProject. They are separate from the project_ events, which
        // go to PayFragment, OrderPayManager and AccountManager.
        EventManager.add(
            SdkProject::class.java.name,
            "api_pay_failure",
            PayResult::class.java.name,
        ) { host, data -> (host as SdkProject).onPayFailure(data as PayResult) }

        // This pay cancel carries a String payload, whereas project_pay_cancel carries none.
        EventManager.add(
            SdkProject::class.java.name,
            "api_pay_cancel",
            String::class.java.name,
        ) { host, data -> (host as SdkProject).onPayCancel(data as String) }

        EventManager.add(
            SdkProject::class.java.name,
            "api_account_success",
            AccountResult.Type::class.java.name,
        ) { subscriber, data -> (subscriber as SdkProject).onAccountSuccess(data as AccountResult.Type) }

        // Unpacks the same three AccountResult fields as the AccountManager failure handler.
        EventManager.add(
            SdkProject::class.java.name,
            "api_account_failure",
            AccountResult::class.java.name,
        ) { subscriber, data ->
            val accountResult = data as AccountResult
            (subscriber as SdkProject).onAccountFailure(accountResult.type, accountResult.sdkResult, accountResult.channelResult)
        }

        // Uses the same primitive "boolean" type name as project_account_channel_logout.
        EventManager.add(
            SdkProject::class.java.name,
            "api_kicked_out_success",
            Boolean::class.java.name,
        ) { subscriber, data -> (subscriber as SdkProject).onKickedOutSuccess(data as Boolean) }

        // Permission results reach SdkProject as a String under this event name. The next entry
        // sends them to PermissionManager under a different name. Both pass true as the fourth
        // argument.
        EventManager.add(
            SdkProject::class.java.name,
            "api_permission_result",
            String::class.java.name,
            true,
        ) { subscriber, data -> (subscriber as SdkProject).onPermissionResult(data as String) }

        // This is the last registration, so PermissionManager only gets results once initialize
        // has run to the end.
        EventManager.add(
            PermissionManager::class.java.name,
            "internal_permission_result",
            String::class.java.name,
            true,
        ) { subscriber, data -> (subscriber as PermissionManager).onPermissionResult(data as String) }
    }
}
