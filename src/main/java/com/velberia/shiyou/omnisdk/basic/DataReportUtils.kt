/*
 * Limits how often a report callback runs for each key, using wall-clock stamps stored as a string
 * set in a preferences file named after that key. Each call reads the stored stamps on an IO
 * coroutine and drops any that are older than ten days or cannot be parsed. It counts the rest,
 * and when the count is under the threshold it adds the current time, writes the set back and runs
 * the action. Reads and writes go only through SharePreferenceUtils, so the stamps persist across
 * launches.
 */
package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object DataReportUtils {
    /**
     * This is only a prefix, and each filename passed in gets its own preferences file, so limits
     * for different keys never share stamps.
     */
    private val SP_FILE_NAME = "pre__" + SDK_NAME + "_plugin_"
    // Ten days in milliseconds, matching System.currentTimeMillis(), which a restart does not reset
    private const val TEN_DAY: Long = 10L * 24 * 3600 * 1000

    private const val PAY_REPORT_TIME = "reportTimeSet"
    private const val TAG = "DataReportUtils"

    private fun getPayReportTimeSet(filename: String): Set<String>? {
        return SharePreferenceUtils.getStringSet(
            PAY_REPORT_TIME,
            emptySet(),
            null,
            SP_FILE_NAME + filename
        )
    }

    private fun putPayReportTimeSet(filename: String, value: Set<String>?) {
        SharePreferenceUtils.putStringSet(
            PAY_REPORT_TIME,
            value,
            null,
            SP_FILE_NAME + filename
        )
    }

    /**
     * Calls reportAction at most threshold times per ten days for each filename, using stored
     * wall-clock stamps; runs on Dispatchers.IO.
     */
    fun <T> recordReportTimestamp(
        filename: String,
        threshold: Int,
        data: T,
        reportAction: (T) -> Unit
    ): Job =
        CoroutineScope(Dispatchers.IO).launch {
            val sets = getPayReportTimeSet(filename)
            val curTime = System.currentTimeMillis()
            LogUtils.d(
                TAG,
                "$filename countPayReportRecord ,curTime:$curTime ,TEN_DAY:$TEN_DAY"
            )

            if (sets.isNullOrEmpty()) {
                LogUtils.d(
                    TAG,
                    "$filename countPayReportRecord ,PayReportTime is empty "
                )

                // The stamp is saved before reportAction runs, so a report that throws still
                // counts toward the limit.
                putPayReportTimeSet(filename, setOf(curTime.toString()))
                reportAction.invoke(data)
            } else {
                var reportCount = 0
                val changeList = sets.toMutableSet()
                val iterator = changeList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // A stamp that is not a number becomes 0, so its age equals curTime, which is
                    // far beyond ten days, and it is removed.
                    val millis = next.toSafeLong(0L)
                    val subTime = curTime - millis

                    LogUtils.d(
                        TAG,
                        "$filename countPayReportRecord ,time:$millis, subTime:$subTime "
                    )
                    // A stamp ahead of now (an older boot-clock stamp, or a clock set back) has
                    // no age to count and is dropped like an expired one.
                    if (subTime in 0..TEN_DAY) {
                        reportCount++
                        LogUtils.i(
                            TAG,
                            "$filename countPayReportRecord ,date within 10 days,reportCounts ++"
                        )
                    } else {
                        LogUtils.i(
                            TAG,
                            "$filename countPayReportRecord ,date over 10 days，delete from DB"
                        )
                        iterator.remove()
                    }
                }

                LogUtils.i(TAG, "$filename countPayReportRecord reportCounts:$reportCount")
                // Example: with threshold 3 and stamps aged 1, 5 and 12 days, the 12-day stamp is
                // dropped and the count is 2, so the two kept stamps plus now are stored and the
                // report runs. When the limit is reached, the pruned set is not written back.
                if (reportCount < threshold) {
                    changeList.add(curTime.toString())
                    putPayReportTimeSet(filename, changeList)
                    reportAction.invoke(data)
                } else {
                    LogUtils.i(TAG, "$filename countPayReportRecord >= $threshold do not report")
                }
            }
        }
}
