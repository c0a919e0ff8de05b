/*
 * Signals that a requested cache entry is not there, carrying only a message.
 */
package com.velberia.shiyou.omnisdk.core.manager

class CacheNotExist(message: String) : Exception(message)
