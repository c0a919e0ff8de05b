/*
 * No explicit values, so reordering the constants changes which one each layout number matches.
 */
package com.velberia.shiyou.omnisdk.project.entity

/** 网页工具栏位置，按序号匹配参数 layout */
enum class ToolbarLocation {
    NONE,
    TOP,
    BOTTOM
}
