/*
 * Gives every subclass a log tag from its runtime class name.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

open class BaseModel {

    val tag: String = this::class.java.simpleName + "# "
}
