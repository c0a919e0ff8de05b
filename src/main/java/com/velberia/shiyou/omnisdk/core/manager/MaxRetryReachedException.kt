package com.velberia.shiyou.omnisdk.core.manager

/**
 * 最大重试抛出的异常
 */
class MaxRetryReachedException(message: String) : Exception(message)
