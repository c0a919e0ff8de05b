/*
 * A WorkManager coroutine worker that calls workerNotifyDelivered with its tag and context on the
 * IO dispatcher. Start and end times are logged in debug builds, and success is reported
 * afterwards.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayTradeWorker(
    private val context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    private val tag = "PayTradeWorker# "

    override suspend fun doWork(): Result {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> " + tag, "doWork start time ${System.currentTimeMillis()}")
        }
        withContext(Dispatchers.IO) {
            // The tag is passed along with the context, and success is reported unless this call
            // throws.
            workerNotifyDelivered(tag, context)
        }
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> " + tag, "doWork end time ${System.currentTimeMillis()}")
        }
        return Result.success()
    }
}
