/*
 * Game-facing product kind, separating one-time purchases from subscriptions.
 */
package com.velberia.shiyou.omnisdk.api.entity

/** 商品类型：一次性购买或订阅 */
enum class SkuType {
    INAPP,
    SUBS
}
