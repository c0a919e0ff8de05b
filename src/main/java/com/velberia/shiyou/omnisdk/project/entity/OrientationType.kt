/*
 * FULL_SENSOR has value 0 but is declared last, so its ordinal differs.
 */
package com.velberia.shiyou.omnisdk.project.entity

/** 网页展示方向，value 为参数 orientation 的取值 */
enum class OrientationType(val value: Int) {
    LANDSCAPE(1),
    PORTRAIT(2),
    SENSOR_LANDSCAPE(3),
    SENSOR_PORTRAIT(4),
    FULL_SENSOR(0)
}
