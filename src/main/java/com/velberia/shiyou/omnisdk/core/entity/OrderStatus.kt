package com.velberia.shiyou.omnisdk.core.entity

/**
 * An order trade's state, stored by name: created, paid and delivered by the channel, then
 * confirmed by the server.
 */
enum class OrderStatus { OPEN, DELIVERED, COMPLETE }
