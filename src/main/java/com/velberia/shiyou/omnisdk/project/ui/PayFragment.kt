package com.velberia.shiyou.omnisdk.project.ui

/**
 * Argument keys for the pay container, product and order.
 */
internal const val PAY_PARAM_CONTAINER = "pay_param_container"
internal const val PAY_PARAM_PRODUCT = "pay_param_product"
internal const val PAY_PARAM_ORDER = "pay_param_order"
