package com.telrenia.module.scantowin.api

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.scantowin.models.PTScanToWinResult
import com.telrenia.module.scantowin.models.ScanToWinResultRaw

/**
 * Handles the communication between the app an the BE
 *
 * @param api base class service required for requests
 */
class PTScanToWinRepository(api: PTApi) : PTRepository(api) {

    /*
    Interface with required functionalities
     */
    private val scanToWinApi = retrofit().create(ScanToWinApi::class.java)

    /*
    Execute conversion of raw data to internal data
     */
    private fun ScanToWinResultRaw.toResult(): PTScanToWinResult = PTScanToWinResult(
        this.winner, this.message
    )

    /**
     * Search service for information about success or fail
     *
     * @param scanToWinAppId identifier for game
     */
    suspend fun getScanToWin(scanToWinAppId: String): PTScanToWinResult {
        // Arguments are positional, so their order must match the parameter order declared by
        // ScanToWinApi.checkResult.
        return scanToWinApi.checkResult(
            PTCore.core.mobileAppId,
            scanToWinAppId,
            qr(),
            eventId(),
            os(),
            deviceId(),
            qr()
        ).await().toResult()
    }
}
