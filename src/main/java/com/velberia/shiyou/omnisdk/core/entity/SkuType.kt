/*
 * Purchase kinds for a product; insertTradeDao stores the ordinal, so order counts.
 */
package com.velberia.shiyou.omnisdk.core.entity

enum class SkuType { INAPP, SUBS }
