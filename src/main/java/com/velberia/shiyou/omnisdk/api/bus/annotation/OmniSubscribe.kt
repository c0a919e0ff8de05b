package com.velberia.shiyou.omnisdk.api.bus.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

/**
 * EventBus订阅者注解
 * @param eventType 订阅的事件类型
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class OmniSubscribe(val eventType: String)
