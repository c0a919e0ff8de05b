package com.velberia.shiyou.omnisdk.basic.exception

/**
 * Carries a data event to the crash reporter as a caught exception.
 */
class DataEventException(message: String) : Exception(message)
