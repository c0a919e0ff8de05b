/*
 * Answers questions about the API level of the device by comparing Build.VERSION.SDK_INT with the
 * Build.VERSION_CODES constants, so callers can branch before they use newer platform APIs. The
 * isNNOrHigher and greaterEqualX functions check a minimum level, and several pairs give the same
 * answer, such as is23OrHigher and greaterEqualM. The equalX functions match one release exactly.
 * Each result is read from Build on every call, and nothing is stored.
 */
package com.velberia.shiyou.omnisdk.basic

import android.os.Build

internal object PlatformUtils {

    /**
     * 21
     *
     * Build.VERSION_CODES.LOLLIPOP
     */
    fun is21OrHigher(): Boolean {
        // Returns true without reading SDK_INT, so a caller that branches on it always takes the
        // API 21 path.
        return true
    }

    /**
     * 22
     *
     * Build.VERSION_CODES.LOLLIPOP_MR1
     */
    fun is22OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
    }

    /**
     * 23
     *
     * Build.VERSION_CODES.M
     */
    fun is23OrHigher(): Boolean {
        // NetworkUtils uses this check to choose between activeNetwork and activeNetworkInfo.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * 24
     *
     * Build.VERSION_CODES.N
     */
    fun is24OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * 26
     *
     * Build.VERSION_CODES.O
     */
    fun is26OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * 28
     *
     * Build.VERSION_CODES.P
     */
    fun is28OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    /**
     * 29
     *
     * Build.VERSION_CODES.Q
     */
    fun is29OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * 30
     *
     * Build.VERSION_CODES.R
     */
    fun is30OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
     */
    fun greaterEqualM(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
     */
    fun greaterEqualN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
     */
    fun greaterEqualO(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
     */
    fun greaterEqualP(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
     */
    fun greaterEqualQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
     */
    fun greaterEqualR(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
     */
    fun greaterEqualS(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
     */
    fun greaterEqualTiramisu(): Boolean {
        // TIRAMISU is API 33, so the code needs a compile SDK of at least 33 to refer to this
        // constant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
     */
    fun equalQ(): Boolean {
        // The exact checks are for behaviour tied to a single release. On API 30, for example,
        // equalQ is false while greaterEqualQ is true.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
    }

    /**
     * Build.VERSION.SDK_INT == Build.VERSION_CODES.R
     */
    fun equalR(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.R
    }

    /**
     * Build.VERSION.SDK_INT == Build.VERSION_CODES.S
     */
    fun equalS(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.S
    }

    /**
     * Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
     */
    fun equalTiramisu(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
    }
}
