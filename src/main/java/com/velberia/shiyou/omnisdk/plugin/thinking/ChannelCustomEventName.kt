/*
 * Holds the custom event names used for the Douyin sub-channel and the Douyin live-stream tracking
 * source.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

object ChannelCustomEventName {

    /**
     * 抖音子渠道事件名
     */
    const val DOUYIN_SUB_CHANNEL_EVENT = "douyin_subChannel"

    /**
     * 抖音直播追踪来源事件名
     */
    const val DOUYIN_ZHIBO_TRACK_SOURCE_EVENT = "douyinzb_extrainfo"

}
