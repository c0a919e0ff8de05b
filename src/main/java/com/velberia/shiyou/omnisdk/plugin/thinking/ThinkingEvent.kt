/*
 * Builds the property maps for login and pay category tracking events, each holding a numeric
 * event id and an event name under category-prefixed keys. The vals have getters, so every read
 * makes a new map through the private helpers. The public builders accept ids not listed here or
 * produce failure detail maps with their own keys.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

object ThinkingEvent {

    //region  login

    val INIT_START get() = getToLoginCategoryEvent(Pair(1001, "init_start"))

    val INIT_SUCCESS get() = getToLoginCategoryEvent(Pair(1002, "init_success"))

    val INIT_FAIL get() = getToLoginCategoryEvent(Pair(1003, "init_fail"))

    /**
     * Listed login ids group by stage in their tens digit (100x init, 101x login, 103x register),
     * with the last digit 1 for start, 2 success, 3 fail and 4 cancel.
     */
    val LOGIN_START get() =  getToLoginCategoryEvent(Pair(1011, "login_start"))

    val LOGIN_SUCCESS  get() =  getToLoginCategoryEvent(Pair(1012, "login_success"))

    val LOGIN_CANCEL get() =  getToLoginCategoryEvent(Pair(1014, "login_cancel"))

    val LOGIN_FAIL  get() =  getToLoginCategoryEvent(Pair(1013, "login_fail"))

    val REGISTER_START get() =  getToLoginCategoryEvent(Pair(1031, "register_start"))

    val REGISTER_SUCCESS  get() =  getToLoginCategoryEvent(Pair(1032, "register_success"))

    val REGISTER_FAIL  get() =  getToLoginCategoryEvent(Pair(1033, "register_fail"))

    val REAL_NAME_SUCCESS get() =  getToLoginCategoryEvent(Pair(1042, "realname_success"))

    val REAL_NAME_FAIL  get() =  getToLoginCategoryEvent(Pair(1043, "realname_fail"))

    val ROLE_LOGIN_SUCCESS  get() =  getToLoginCategoryEvent(Pair(1062, "role_login_success"))

    /**
     * An Int first argument picks this overload; for example, (1021, "x") yields
     * sdk_login_event_id 1021 and sdk_login_event_name "x".
     */
    fun buildLoginCategoryEvent(eventId: Int,eventName:String): Map<String, Any> {
        return getToLoginCategoryEvent(Pair(eventId, eventName))
    }

    /**
     * Carries no event id or name, only the failing step and the API call.
     */
    fun buildLoginCategoryEvent(sdkLoginFailStep: String, apiCall:String): Map<String, Any> = mapOf(
        "sdk_login_fail_step" to sdkLoginFailStep,
        "api_call" to apiCall
    )

    // Turns an (id, name) pair into the properties of a login category event
    private fun getToLoginCategoryEvent(event: Pair<Int, String>) = mapOf(
        "sdk_login_event_id" to event.first,
        "sdk_login_event_name" to event.second,
    )

    //endregion

    //region  pay

    val PAY_START get() = getToPayCategoryEvent(Pair(2001, "pay_start"))

    val PAY_CANCEL get() = getToPayCategoryEvent(Pair(2014, "pay_cancel_channel"))

    val PAY_FAIL get() = getToPayCategoryEvent(Pair(2013, "pay_fail_channel"))

   val PAY_FINISH_DELIVERY_SUCCESS  get() = getToPayCategoryEvent(Pair(2032, "delivery_success"))

    fun buildPayCategoryEvent(eventId: Int,eventName:String): Map<String, Any> {
        return getToPayCategoryEvent(Pair(eventId, eventName))
    }

    /**
     * Stores eventId as sdk_pay_error, eventName as sdk_pay_error_reason and errorDomain as
     * sdk_pay_error_domain; all-String arguments pick this overload.
     */
    fun buildPayCategoryEvent(eventId: String,eventName:String, errorDomain:String): Map<String, Any> =  mapOf(
        "sdk_pay_error" to eventId,
        "sdk_pay_error_reason" to eventName,
        "sdk_pay_error_domain" to errorDomain
    )

    // Turns an (id, name) pair into the properties of a pay category event
    private fun getToPayCategoryEvent(event: Pair<Int, String>) = mapOf(
        "sdk_pay_event_id" to event.first,
        "sdk_pay_event_name" to event.second,
    )
    //endregion

}
