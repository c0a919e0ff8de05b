/*
 * Bundles the arguments of an AdapterView item click into one value.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.view.View
import android.widget.AdapterView

data class AdapterViewItemClickEvent(
    val view: AdapterView<*>,
    val clickedView: View?,
    val position: Int,
    val id: Long,
)
