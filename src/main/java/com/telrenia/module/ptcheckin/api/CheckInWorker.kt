/*
 * Performs a queued check-in: it reads the module id from the job input, builds a repository for
 * the current event and sends the check-in.
 */
package com.telrenia.module.ptcheckin.api

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn

class CheckInWorker(val context: Context, val params: WorkerParameters) :
  CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val moduleId = params.inputData.getString("module_id")
        // A missing module id ends the job as failed, and it is not retried.
        if (moduleId == null) {
            warn("Misconfigured checkIn job")
            return Result.failure()
        }
        try {
            val api = PTCore.core.getApiForEvent()
            val repo = CheckInRepository(context, api)
            repo.checkIn(moduleId)

        } catch (err: Throwable) {
            // Any error, including a network one, is logged and ends in failure rather than a
            // retry.
            error(err)
            return Result.failure()
        }
        return Result.success()
    }
}
