/*
 * Starts the Patron core when Android creates this content provider, which happens during app
 * startup before Application.onCreate. onCreate reads the IDs, URL paths and short-code mappings
 * from GOTextManager. It builds a deeplink handler from one fragment factory per module plus those
 * mappings. It then passes that handler, with a shared SharedPreferences cache and a device ID
 * provider, to PTCore.init. The provider serves no data: each query, insert, update, delete and
 * getType call throws NotImplementedError.
 */
package com.telrenia

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.telrenia.module.eventpass.pass.PTPassFactory
import com.telrenia.module.eventpass.scanner.PTScannerFactory
import com.telrenia.module.fancammodule.PTFanCamFactory
import com.telrenia.module.fancammodule.defaultDir
import com.telrenia.module.ptbadges.PTBadgesFactory
import com.telrenia.module.ptcheckin.PTCheckInFactory
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTRequestInterceptorHandler
import com.telrenia.module.ptcore.cache.PTCacheFactory
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkMapping
import com.telrenia.module.ptwebview.support.PTWebViewQrProvider
import com.telrenia.module.scantowin.PTScanToWinFactory
import com.telrenia.module.surveymodule.survey.PTSurveyFactory
import java.util.HashMap

// Initializes Patron when the content provider is created
class PTGOInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // A provider's context is set by the time onCreate runs, so this only guards the nullable
        // type.
        val ctx = requireNotNull(context)

        // The same cache backs both the QR provider and PTCore, so they read and write one store.
        val cache: PTCacheFactory = SharedPrefsCacheFactory(ctx)

        val appId = GOTextManager.from(ctx).getString(813001)
        val brandId = GOTextManager.from(ctx).getString(813002)
        val eventIdText = GOTextManager.from(ctx).getString(813003)
        val eventpassUrlPath = GOTextManager.from(ctx).getString(813801)
        val scanToWinUrlPath = GOTextManager.from(ctx).getString(813805)
        // Declared nullable, so the scan-to-win and check-in factories get a null fetcher when it
        // has no value.
        val checkinUrlPath: String? = GOTextManager.from(ctx).getString(813804)

        val surveyUrlPath = GOTextManager.from(ctx).getString(813806)
        val fancamUrlPath = GOTextManager.from(ctx).getString(813807)

        // An empty event id text is passed to PTCore as the literal "undefined".
        val eventId = if (eventIdText.isEmpty()) "undefined" else eventIdText
        val deviceId = PTGODeviceIdProvider.from(ctx)

        val qrProvider = PTWebViewQrProvider(cache.defaultCacheProvider)

        // The API endpoint can be overridden through the "pt.endpoint" system property; otherwise
        // the built-in URL is used.
        PTCore.init(ctx,
            brandId,
            appId,
            System.getProperty("pt.endpoint") ?: "https://api.events.example/api/", // API URL (setting: stand-in server)
            eventId,
            qrProvider,
            PTDeeplinkHandler(
                listOf<PTConfigFragmentFactory>( // FRAGMENT FACTORY
                    PTPassFactory(eventpassUrlPath.asUrlFetcher()),
                    PTScannerFactory(eventpassUrlPath.asUrlFetcher()),
                    PTBadgesFactory(),
                    PTScanToWinFactory(scanToWinUrlPath?.asUrlFetcher()),
                    PTCheckInFactory(true, checkinUrlPath?.asUrlFetcher()),
                    PTSurveyFactory(surveyUrlPath.asUrlFetcher()),
                    PTFanCamFactory(fancamUrlPath.asUrlFetcher(), ctx.defaultDir())
                ),
                loadDeeplinkMappings()
            ),
            object : PTRequestInterceptorHandler {},
            cacheFactory = cache, deviceIdProvider = deviceId)
        // Returning true tells Android that the provider loaded.
        return true
    }

    /**
     * The comma-separated short codes map to text keys by offset. For example, "4,7" looks up keys
     * 813004 and 813007, and each non-blank result becomes a mapping under "4" or "7". A code that
     * is not a plain integer, even " 7" with a space, throws and ends the loop. Mappings added
     * before that point are kept, and a repeated code overwrites the earlier entry.
     */
    private fun loadDeeplinkMappings(): Map<String, PTDeeplinkMapping> {
        val textMgr = GOTextManager.from(context)
        val mappings = HashMap<String, PTDeeplinkMapping>()
        try {
            val shortCodes = textMgr.getString(813099)
            shortCodes.split(',').forEach { shortCode ->
                val uri = textMgr.getString(813000 + shortCode.toInt())
                if (uri.isNotBlank()) {
                    mappings[shortCode] = PTDeeplinkMapping(uri)
                }
            }
        } catch (e: Throwable) {}
        return mappings
    }


    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = throw NotImplementedError("Not supported")

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw NotImplementedError("Not supported")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = throw NotImplementedError("Not supported")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw NotImplementedError("Not supported")

    override fun getType(uri: Uri): String? = throw NotImplementedError("Not supported")
}
