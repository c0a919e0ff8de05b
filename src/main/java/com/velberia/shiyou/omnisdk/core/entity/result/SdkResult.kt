/*
 * Models an SDK outcome as either a Success holding a value or a Fail holding an SdkError. Callers
 * should check isSuccess first, because get and error each throw NoSuchElementException on the
 * other variant.
 */
package com.velberia.shiyou.omnisdk.core.entity.result

import com.velberia.shiyou.omnisdk.core.entity.error.SdkError

sealed class SdkResult<out T> {

    fun isSuccess() = this is Success<*>

    fun get(): T {
        return when (this) {
            is Success<T> -> {
                value
            }
            is Fail -> {
                throw NoSuchElementException("OmniSDKResult is a failure. Use `getError` function.")
            }
        }
    }

    fun error(): SdkError {
        return when (this) {
            is Success<*> -> {
                throw NoSuchElementException("OmniSDKResult is a success. Use `get` function.")
            }
            is Fail -> {
                error
            }
        }
    }

    data class Success<out T>(val value: T) : SdkResult<T>()

    /**
     * Because it extends SdkResult<Nothing>, covariance lets one Fail stand in for an SdkResult of
     * any type.
     */
    data class Fail(val error: SdkError) : SdkResult<Nothing>()

    companion object {
        fun <T> success(value: T): Success<T> {
            return Success(value)
        }

        fun fail(error: SdkError): Fail {
            return Fail(error)
        }
    }

}
