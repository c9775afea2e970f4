/*
 * Schedules check-ins and supplies check-in content: getCheckIn queues a CheckInWorker job for the
 * module and returns the template with defaults, and the worker later calls checkIn to send the
 * request.
 */
package com.telrenia.module.ptcheckin.api

import android.content.Context
import android.graphics.Color

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.models.PTText
import com.telrenia.module.ptcore.models.PTTextStyle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CheckInRepository(context: Context, api: PTApi) : PTRepository(api) {
    private val checkInApi = retrofit().create(CheckInApi::class.java)

    /**
     * Each part defaults on its own: a null checkIn gives a red badge, a gray background and N/A
     * texts, while one with only a title keeps that title.
     */
    private fun withDefaults(checkIn: PTCheckIn?) =
      PTCheckIn(
        checkIn?.aqImg ?: PTMedia(PTImage.Color(Color.RED)),
        checkIn?.bg ?: PTMedia(PTImage.Color(Color.GRAY)),
        checkIn?.title ?: PTTextStyle(PTText.Str("N/A"), null, null, null),
        checkIn?.subtitle ?: PTTextStyle(PTText.Str("N/A"), null, null, null))


    internal suspend fun checkIn(moduleId: String) =
      checkInApi.checkIn(PTCore.core.brandId, eventId(), moduleId, qr()).await()

    suspend fun getCheckIn(
      moduleId: String,
      enqueue: Boolean = true,
      checkIn: PTCheckIn?,
    ): PTCheckIn = withContext(Dispatchers.IO) {
        // The async result is never awaited, but withContext waits for it before returning.
        if (enqueue) async {
            val constraints = Constraints.Builder()
              .setRequiredNetworkType(NetworkType.CONNECTED)
              .build()
            // The module_id key must match what CheckInWorker reads, and the job waits for a
            // connected network.
            val request = OneTimeWorkRequestBuilder<CheckInWorker>().setInputData(workDataOf("module_id" to moduleId))
              .setConstraints(constraints)
              .build()
            WorkManager.getInstance().enqueue(request)
        }

        withDefaults(checkIn)
    }
}
