/*
 * Builds the SDK's result codes, each as a pair of an integer code and its message text. The Code
 * enum gives each area (general, account, pay, social, ad) a base in steps of 100000 and a message
 * prefix. Its invoke adds a module offset and the specific value, then looks up the text through
 * getErrorString with that prefix. The properties below name fixed results, and all of them except
 * unspecified call invoke again on each access.
 */
package com.velberia.shiyou.omnisdk.core.config

import com.velberia.shiyou.omnisdk.basic.getErrorString

object OmniResponseCode {
    // code module type
    // 账号 100000
    // 支付 200000
    // 分享 300000
    // 广告 400000
    enum class Code (private val base: Int, private val prefix: String) {
        CODE(0, "omni_state_code"),
        ACCOUNT_CODE(100000, "omni_state_account_code"),
        PAY_CODE(200000, "omni_state_pay_code"),
        SOCIAL_CODE(300000, "omni_state_social_code"),
        AD_CODE(400000, "omni_state_ad_code");

        /**
         * Combines base, moduleId times 100 and codeValue into one number, e.g. ACCOUNT_CODE(10,
         * 2) gives 100000 + 200 + 10 = 100210. With the default moduleId 0, which every call in
         * this object uses, the code is just base plus codeValue. The same number and the enum's
         * prefix are passed to getErrorString for the text.
         */
        operator fun invoke(codeValue: Int, moduleId: Int = 0): Pair<Int, String> {
            val mCode = base + moduleId * 100 + codeValue
            return Pair(mCode, mCode.getErrorString(prefix))
        }
    }

    // default
    val unspecified: Pair<Int, String> = Code.CODE.invoke(999)

    /**
     * A getter rather than a stored value, so the pair and its text are rebuilt on every read,
     * while unspecified is computed once when the object is first initialized. Gives code 0.
     */
    val success: Pair<Int, String>
        get() {
            return Code.CODE.invoke(0)
        }

    val networkError: Pair<Int, String>
        get() {
            return Code.CODE.invoke(400)
        }

    val unknownError: Pair<Int, String>
        get() {
            return Code.CODE.invoke(500)
        }

    val methodNoSupport: Pair<Int, String>
        get() {
            return Code.CODE.invoke(501)
        }

    // account
    val loginFailed: Pair<Int, String>
        get() {
            // Account results start at 100000, so this is 100010; the other account codes follow
            // as 100011, 100012, 100020, 100030 and 100090.
            return Code.ACCOUNT_CODE.invoke(10)
        }

    val loginNoPlugin: Pair<Int, String>
        get() {
            return Code.ACCOUNT_CODE.invoke(11)
        }

    val loginQuickDoubleClick: Pair<Int, String>
        get() {
            return Code.ACCOUNT_CODE.invoke(12)
        }

    val logoutFailed: Pair<Int, String>
        get() {
            return Code.ACCOUNT_CODE.invoke(20)
        }

    val bindFailed : Pair<Int, String>
        get() {
            return Code.ACCOUNT_CODE.invoke(30)
        }

    val accountCancelled: Pair<Int, String>
        get() {
            return Code.ACCOUNT_CODE.invoke(90)
        }

    // pay
    val paySuccess: Pair<Int, String>
        get() {
            // Pay results sit on 200000: this is 200000 itself, consume success is 200001, and the
            // failures further down run from 200010 to 200084.
            return Code.PAY_CODE.invoke(0)
        }

    val payConsumeSuccess: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(1)
        }

    val payNotifyServiceFailed: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(2)
        }

    val payProcessing: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(3)
        }

    val payUnKnown: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(4)
        }

    val payCancel: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(10)
        }

    val payProductParameterError: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(11)
        }

    val payQuickDoubleClick: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(12)
        }

    val payOneOrderInPayment: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(13)
        }

    val payNoPlugin: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(40)
        }

    val payFailed: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(50)
        }

    val payInitFailed: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(51)
        }

    val payNoSupport: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(52)
        }

    val payCreateOrderFailed: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(53)
        }

    val payOwned: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(54)
        }

    val payError: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(55)
        }

    val payCreateOrderNotLoggedIn: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(56)
        }

    val paySignVerificationError: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(60)
        }

    val payFailedProductNoSupport: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(80)
        }

    val payFailedNoProduct: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(81)
        }

    val payFailedPending: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(82)
        }

    val payFailedPurchaseUnknownState: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(83)
        }

    val payFailedRepeatSubscription: Pair<Int, String>
        get() {
            return Code.PAY_CODE.invoke(84)
        }

    // share
    val shareFailed: Pair<Int, String>
        get() {
            // Social results begin at 300000, giving 300010 here and 300011 and 300015 below.
            return Code.SOCIAL_CODE.invoke(10)
        }

    val shareTypeError: Pair<Int, String>
        get() {
            return Code.SOCIAL_CODE.invoke(11)
        }

    val shareFailedWithSdCard: Pair<Int, String>
        get() {
            return Code.SOCIAL_CODE.invoke(15)
        }

    // ad
    val adFailedToLoadError: Pair<Int, String>
        get() {
            // Ad results begin at 400000: 400010 for a failed load and 400020 for a failed show.
            return Code.AD_CODE.invoke(10)
        }

    val adShownError: Pair<Int, String>
        get() {
            return Code.AD_CODE.invoke(20)
        }

}
