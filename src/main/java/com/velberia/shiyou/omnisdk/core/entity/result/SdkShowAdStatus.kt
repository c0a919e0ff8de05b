/*
 * Ad display status values; START is the only one defined.
 */
package com.velberia.shiyou.omnisdk.core.entity.result

enum class SdkShowAdStatus { START }
