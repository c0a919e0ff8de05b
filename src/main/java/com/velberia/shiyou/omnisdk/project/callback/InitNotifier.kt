/*
 * Declares an initialization listener that reports either success or a failure message.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface InitNotifier{

    fun onSuccess()

    fun onFailure(message: String)

}
