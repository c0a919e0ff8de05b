/*
 * Wires account bus events to the login, bind and logout view models and to AccountApi. On the
 * first registration of each of these classes, register adds EventManager handlers that turn named
 * events into calls on the subscriber. It then hands the instance to OmniBus. unregister only
 * calls OmniBus.unregister and leaves those handlers installed. The four AtomicBoolean flags are
 * the shared state that keep handler setup to once per class.
 */
package com.velberia.shiyou.omnisdk.plugin.account.bus

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.vm.BaseViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LogoutViewModel
import java.util.concurrent.atomic.AtomicBoolean

object AccountBusEventManager {
    /**
     * Each flag goes from false to true once and is never reset, so its class's handlers are added
     * at most once for the life of this object.
     */
    private val loginEntryEventsInitialized = AtomicBoolean(false)
    private val bindEntryEventsInitialized = AtomicBoolean(false)
    private val logoutEventsInitialized = AtomicBoolean(false)
    private val accountApiEventsInitialized = AtomicBoolean(false)

    /**
     * Subscribers of any other type match no branch and are not registered. For the matched types,
     * handlers are added before the instance goes to OmniBus.
     */
    fun register(subscriber: Any) {
        when (subscriber) {
            is LoginEntryViewModel -> {
                // compareAndSet lets exactly one caller run initialization, even if two instances
                // of the same class register at once.
                if (loginEntryEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<LoginEntryViewModel>()
                }
                OmniBus.register(subscriber)
            }
            is BindEntryViewModel -> {
                if (bindEntryEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<BindEntryViewModel>()
                }
                OmniBus.register(subscriber)
            }
            is LogoutViewModel -> {
                if (logoutEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<LogoutViewModel>()
                }
                OmniBus.register(subscriber)
            }
            is AccountApi -> {
                if (accountApiEventsInitialized.compareAndSet(false, true)) {
                    initializeAccountApiBusEvents()
                }
                OmniBus.register(subscriber)
            }
        }
    }

    /**
     * No flag is cleared here, so a later register of the same class reuses the handlers added the
     * first time.
     */
    fun unregister(subscriber: Any) {
        when (subscriber) {
            is LoginEntryViewModel -> OmniBus.unregister(subscriber)
            is BindEntryViewModel -> OmniBus.unregister(subscriber)
            is LogoutViewModel -> OmniBus.unregister(subscriber)
            is AccountApi -> OmniBus.unregister(subscriber)
        }
    }

    // Binds the success, failure and cancel account events to the view model type T.
    private inline fun <reified T : BaseViewModel> initializeBusEvents() {
        // Handlers are keyed by subscriber class name, event name and payload class name. The safe
        // cast skips the callback when the subscriber is not a T, while a payload of another type
        // makes the data cast throw.
        EventManager.add(
            T::class.java.name,
            "channel_account_success",
            AccountResult::class.java.name
        ) { subscriber, data ->
            val result = data as AccountResult
            (subscriber as? T)?.onSuccess(result.type, result.channelLoginData, result.channelBindData)
        }
        EventManager.add(
            T::class.java.name,
            "channel_account_failure",
            AccountResult::class.java.name
        ) { subscriber, data ->
            val result = data as AccountResult
            (subscriber as? T)?.onFailure(result.type, result.channelResult)
        }
        // The cancel event carries only the AccountResult.Type rather than a whole AccountResult,
        // so its payload class name differs from the other two.
        EventManager.add(
            T::class.java.name,
            "channel_account_cancel",
            AccountResult.Type::class.java.name
        ) { subscriber, data ->
            val type = data as AccountResult.Type
            (subscriber as? T)?.onCancel(type)
        }
    }

    /**
     * These handlers cast the subscriber with a hard cast instead of a safe one, so a subscriber
     * that is not an AccountApi throws ClassCastException.
     */
    private fun initializeAccountApiBusEvents() {
        EventManager.add(
            AccountApi::class.java.name,
            "channel_account_logout",
            Boolean::class.java.name
        ) { subscriber, data ->
            (subscriber as AccountApi).onChannelAccountLogout(data as Boolean)
        }
        EventManager.add(
            AccountApi::class.java.name,
            "channel_account_switch",
            String::class.java.name
        ) { subscriber, data ->
            (subscriber as AccountApi).onChannelSwitch(data as String)
        }
    }
}
