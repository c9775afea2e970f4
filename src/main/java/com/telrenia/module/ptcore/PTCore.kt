/*
 * Holds the app-wide services configured once through init and hands them out through a
 * companion-object singleton. It builds one PTApi per event id, keeps up to ten of them, and sends
 * the API for the active event to subscribers over a broadcast channel. The active event id is
 * kept in the cache under "evt". When the core is built, a stored id is sent again, and
 * setActiveEventId stores and sends a new one. init must run before getCore or hub are used.
 */
package com.telrenia.module.ptcore

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.LruCache
import com.telrenia.module.ptcore.R
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.PTRequestInterceptorHandler
import com.telrenia.module.ptcore.api.id.AndroidDeviceIdProvider
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.api.qr.PTQrProvider
import com.telrenia.module.ptcore.cache.PTCacheFactory
import com.telrenia.module.ptcore.cache.PTCacheProvider
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.logging.ILogger
import com.telrenia.module.ptcore.logging.PatronLogger
import com.telrenia.module.ptcore.logging.info
import com.telrenia.module.ptcore.logging.ptLogger
import com.telrenia.module.ptcore.media.HybridMediaLoader
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.models.PTUser
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/***
 * A set of core services tied to their relevant parameters.
 *
 * */
class PTCore private constructor(
    val context: Context,
    val brandId: String,
    val mobileAppId: String,
    val endpoint: String,
    val eventId: String?,
    val qrProvider: PTQrProvider?,
    private val deeplinkHandler: PTDeeplinkHandler,
    private val requestHandler: PTRequestInterceptorHandler,
    internal val logger : ILogger,
    val mediaLoader: PTMediaLoader,
    val cacheFactory: PTCacheFactory,
    val idProvider: PTDeviceIdProvider,
    internal val isDebug: Boolean
) {

    /**
     * Every PTApi built here gets this same provider, and the "evt" key lives in it.
     */
    val cache: PTCacheProvider = cacheFactory.defaultCacheProvider
    /**
     * Holds at most 10 APIs keyed by event id. Asking for an 11th distinct event evicts the least
     * recently used one, so a later request for that event builds a fresh PTApi.
     */
    private val apiCache = LruCache<String, PTApi>(10)
    /**
     * Each subscriber gets a buffer of one element, and a subscription only receives APIs sent
     * after it was opened.
     */
    private val apiChannel = BroadcastChannel<PTApi>(1)

    @SuppressLint("StaticFieldLeak")
    companion object {
        // Each init call replaces both instance and hub, so calling it twice swaps the core seen
        // by later getCore calls.
        private lateinit var instance: PTCore;
        private lateinit var hub: PTHub

        /** The same as getCore(), as Kotlin callers read it. */
        @get:JvmName("coreInstance")
        val core: PTCore get() = getCore()

        fun getCore(): PTCore {
            // Turns the plain lateinit failure into a message that tells the caller where init
            // belongs.
            if (!this::instance.isInitialized) {
                throw UnsupportedOperationException("PTCore.init must be called in Application.onCreate() method!")
            }
            return instance
        }

        // Has no isInitialized guard, so calling it before init throws the lateinit access
        // exception.
        fun hub(): PTHub {
            return hub
        }

        /**
         * Initialises the core instance and the hub; must be called in Application.onCreate().
         * */
        @JvmOverloads
        fun init(
            ctx: Context,
            brandId: String = ctx.getString(R.string.pt_brand_id),
            mobileAppId: String = "",
            endpoint: String = ctx.getString(R.string.pt_endpoint),
            eventId: String = ctx.getString(R.string.pt_event_id),
            qrProvider: PTQrProvider? = null,
            ptDeeplinkHandler: PTDeeplinkHandler = PTDeeplinkHandler(emptyList()),
            requestHandler: PTRequestInterceptorHandler = object : PTRequestInterceptorHandler {},
            logger: ILogger = PatronLogger(),
            mediaLoader: PTMediaLoader = HybridMediaLoader(ctx),
            cacheFactory: PTCacheFactory = SharedPrefsCacheFactory(ctx.applicationContext),
            deviceIdProvider: PTDeviceIdProvider = AndroidDeviceIdProvider(ctx),
            isDebug: Boolean = false
        ) {
            // ptLogger is set before the constructor runs, so logging from the init block already
            // goes to the supplied logger.
            hub = PTHub(ctx.applicationContext)
            ptLogger = logger
            // An empty id, such as a blank resource string, becomes null. With null, the
            // no-argument getApiForEvent fails requireNotNull and getCurrentUser returns null.
            val validEventId = if (TextUtils.isEmpty(eventId)) null else eventId
            instance = PTCore(
                ctx.applicationContext,
                brandId,
                mobileAppId,
                endpoint,
                validEventId,
                qrProvider,
                ptDeeplinkHandler,
                requestHandler,
                logger,
                mediaLoader,
                cacheFactory,
                deviceIdProvider,
                isDebug
            )
        }
    }

    init {
        // Runs off the caller's thread, so subscribers may receive the restored event's API some
        // time after init returns.
        GlobalScope.launch {
            if (!cache.has("evt")) {
                info("No active event, services standby")
            } else {
                val activeEvent = cache.getString("evt")
                apiChannel.send(getApiForEvent(activeEvent))
            }
        }
    }

    fun deeplinkHandler(): PTDeeplinkHandler = deeplinkHandler

    fun mediaLoader(): PTMediaLoader = mediaLoader

    /**
     * Returns Patron API instance for specified event (uses event provided in core init() method by default).
     *
     * [evId] is optional parameter but must be provided either in PTCore.init() method or through individual module config
     *
     * */
    fun getApiForEvent(
        evId: String = requireNotNull(this.eventId) {
            "eventID must be provided either globally via PTCore.init() or through individual module config!"
        }
    ): PTApi {
        // Calling getApiForEvent("A") twice returns the same instance until "A" is evicted. With
        // no argument, the default needs a non-null eventId.
        var api = apiCache[evId]
        if (api == null) {
            api = PTApi(
                context,
                brandId,
                mobileAppId,
                evId,
                endpoint,
                qrProvider,
                idProvider,
                cache,
                requestHandler = requestHandler
            )
            apiCache.put(evId, api)
        }
        return api
    }

    /**
     * The checks run in order: a QR provider wins even when eventId is set. Without one, the
     * user's QR code comes from the init event's API, not from the stored active event.
     */
    suspend fun getCurrentUser(): PTUser? = when {
        qrProvider != null -> {
            PTUser(qrProvider.getQrCode())
        }
        eventId == null -> {
            null
        }
        else -> {
            PTUser(getApiForEvent().getQrCode())
        }
    }

    @ExperimentalCoroutinesApi
    fun getApi(): ReceiveChannel<PTApi> {
        // Every call opens a separate subscription, which the caller must cancel when finished.
        return apiChannel.openSubscription()
    }

    /**
     * Resets the shared provider, which is also where the active event id is stored.
     */
    suspend fun resetCacheAsync() = cache.reset()

    /**
     * Sets active event id. Changes will immediately propagate to any modules that subscribe to PTCore/getApi() flow
     * If event id matches current active id, nothing is emitted and call can be ignored.
     *
     * */
    fun setActiveEventId(newEventId: String) {
        GlobalScope.launch {
            val storedId = cache.getString("evt")
            // Comparing with the stored id means re-assigning the current event sends nothing.
            if (newEventId == storedId) {
                info("Assigned event is already active")
                return@launch
            } else {
                cache.storeString("evt", newEventId)
            }
            // Taken from the LruCache, so switching back to an earlier event usually sends its
            // existing instance.
            val apiForEvent = getApiForEvent(newEventId)
            apiChannel.send(apiForEvent)
        }
    }

}
