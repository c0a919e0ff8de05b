/*
 * Holds the FlowBus log tag, exposed to Java through a FlowBusKt class.
 */
@file:JvmName("FlowBusKt")

package com.velberia.shiyou.omnisdk.core.bus

const val BUS_TAG = "FlowBusTag"
