/*
 * Feeds a list of past logins to an AdapterView for OmniSwitchEntryFragment. getView builds or
 * recycles each row through a ViewHolder kept in the row's tag. It then fills the row from the
 * User at that position: an icon chosen by login type, a display name shortened by formatNickName,
 * and a relative time from getShowTimeText. The list order matters, because the first entry gets
 * the current-account marker. All times are measured against the single curTimestamp given at
 * construction.
 */
package com.velberia.shiyou.omnisdk.plugin.account.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.getAccountImageDrawable
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniSwitchEntryFragment
import okhttp3.internal.format

class HistoryAccountAdapter(
    private val fragment: OmniSwitchEntryFragment,
    private val curTimestamp: Long,
    private val list: List<User>
) : BaseAdapter() {


    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val contentView: View
        if (convertView == null) {
            viewHolder = ViewHolder()
            contentView = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.omni_account_option_switch_account_item_layout, null)
            viewHolder.ivIcon =
                contentView.findViewById(R.id.omni_account_option_switch_account_item_layout_iv_icon)
            viewHolder.tvShowName =
                contentView.findViewById(R.id.omni_account_option_switch_account_item_layout_tv_text)
            viewHolder.tvTime =
                contentView.findViewById(R.id.omni_account_option_switch_account_item_layout_tv_time)
            viewHolder.ivCurrent =
                contentView.findViewById(R.id.omni_account_option_switch_account_item_layout_iv_current)
            contentView.setTag(viewHolder)
        } else {
            // Relies on every recycled row having been inflated by the branch above, which stored
            // a ViewHolder as its tag.
            viewHolder = convertView.tag as ViewHolder
            contentView = convertView
        }
        // The first entry is the account currently in use
        viewHolder.ivCurrent?.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
        val user = list[position]
        viewHolder.ivIcon?.setImageDrawable(getAccountImageDrawable(user.type).getDrawable(fragment.requireContext()))
        // Guests show the guest-name template filled with cpUid instead of showName, and both
        // paths then pass through formatNickName.
        viewHolder.tvShowName?.text = formatNickName(
            if (user.type == OmniLoginType.GUEST) format(
                fragment.getString(R.string.omni_account_history_guest_show_name),
                user.cpUid
            ) else user.showName
        )
        viewHolder.tvTime?.text = getShowTimeText(user.lastLoginTimestamp)
        notifyDataSetChanged()
        return contentView
    }

    private fun formatNickName(nickname: String): String {
        var formatNickName = nickname
        // Names over 18 characters keep the first 11 and the last 6 characters around an ellipsis,
        // so a 25-character name becomes 11 + 3 + 6 = 20 characters.
        if (formatNickName.length > 18) {
            formatNickName = formatNickName.substring(0, 11) +
                    "..." +
                    formatNickName.substring(formatNickName.length - 6, formatNickName.length)
        }
        return formatNickName
    }

    private fun getShowTimeText(lastLoginTimestamp: Long): String {
        var showTimeText: String
        // The difference is treated as seconds. A gap of 7200 gives 120 minutes and 2 hours, so
        // the hours string is filled with 2. A gap under 60, including a negative one, shows the
        // now text, and a gap of 30 days or more shows the long-time text.
        val diffTime = curTimestamp - lastLoginTimestamp
        val minutes = diffTime / 60
        val hours = minutes / 60
        val days = hours / 24
        showTimeText = if (diffTime < 60) {
            fragment.getString(R.string.omni_account_history_time_now)
        } else if (minutes < 60) {
            format(fragment.getString(R.string.omni_account_history_time_minutes), minutes.toString())
        } else if (hours < 24) {
            format(fragment.getString(R.string.omni_account_history_time_hours), hours.toString())
        } else if (days < 30) {
            format(fragment.getString(R.string.omni_account_history_time_days), days.toString())
        } else {
            fragment.getString(R.string.omni_account_history_time_long_time)
        }
        return showTimeText
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        const val TAG = "HistoryAccountAdapter# "
    }

}
