/*
 * A WorkManager coroutine worker that runs OrderPayManager.instance.payApi(context) on the IO
 * dispatcher. Start and end times are logged in debug builds, and success is reported once the
 * call returns.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConsumeWorker(
    private val context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    private val tag = "ConsumeWorker# "

    override suspend fun doWork(): Result {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> " + tag, "doWork start time ${System.currentTimeMillis()}")
        }
        withContext(Dispatchers.IO) {
            // doWork suspends until payApi returns. Anything it returns is ignored, but an
            // exception propagates out of doWork.
            OrderPayManager.instance.payApi(context)
        }
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> " + tag, "doWork end time ${System.currentTimeMillis()}")
        }
        return Result.success()
    }
}
