/*
 * Caches one history row's views and is stored as the row's tag, so recycled rows skip the view
 * lookups.
 */
package com.velberia.shiyou.omnisdk.plugin.account.adapter

import android.widget.ImageView
import android.widget.TextView

class ViewHolder {
    var ivIcon: ImageView? = null
    var tvShowName: TextView? = null
    var tvTime: TextView? = null
    var ivCurrent: ImageView? = null
}
