/*
 * Holds a mutable integer result together with a string value.
 */
package com.velberia.shiyou.omnisdk.project.emulator

class CheckResult(var result: Int, var value: String)
