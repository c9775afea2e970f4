/*
 * Builds and runs a client-side SDK instance that holds together networking, a Room database,
 * key-value storage, configuration, a script-driven engine, event, alias and third-party data
 * publishers, and metric and error reporting. Nearly every collaborator is a lazy property, so it
 * is built on first use on whatever thread touches it, and most of them share one OkHttp client,
 * one database and one repository adapter factory. Construction queues any identity passed in and
 * then runs initialize on the RxJava io scheduler. That method subscribes to the configuration
 * stream and starts or stops all background loops as the enabled flag changes. Calls made before
 * start-up go through a small function queue that is flushed or discarded once the flag is first
 * known, and close disposes everything.
 */
package com.welredor.android

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.room.Room
import arrow.core.Option
import com.welredor.android.common.LoggerImpl
import com.welredor.android.common.Repository
import com.welredor.android.common.RepositoryAdapterFactory
import com.welredor.android.common.RepositoryImpl
import com.welredor.android.common.UserAgentProviderImpl
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.room.WelredorDb
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.ConfigProviderImpl
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.config.isSdkEnabled
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.engine.EngineStateManager
import com.welredor.android.engine.EngineTracker
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.engine.ScriptProviderImpl
import com.welredor.android.engine.api.ScriptApi
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorPublisher
import com.welredor.android.errorreporting.ErrorReporterImpl
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.event.EventFetcher
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.EventPublisher
import com.welredor.android.event.EventPurger
import com.welredor.android.event.GeoInformationProviderImpl
import com.welredor.android.event.LatestEventTimeRepositoryImpl
import com.welredor.android.event.SegmentEventProcessorImpl
import com.welredor.android.event.SessionIdProviderImpl
import com.welredor.android.event.api.EventApi
import com.welredor.android.identify.AliasPropertiesPublisher
import com.welredor.android.identify.AliasProviderService
import com.welredor.android.identify.AliasPublisher
import com.welredor.android.identify.AliasStorageImpl
import com.welredor.android.identify.CustomAliasProvider
import com.welredor.android.identify.DefaultAliasProvider
import com.welredor.android.identify.UserIdProviderImpl
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identity.AliasProvider
import com.welredor.android.lookalike.LookalikeDataProviderImpl
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.metrics.ApiFunction
import com.welredor.android.metrics.MetricInterceptor
import com.welredor.android.metrics.MetricPublisher
import com.welredor.android.metrics.MetricTrackerImpl
import com.welredor.android.metrics.MetricUpdater
import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.network.NetworkConnectivityProviderImpl
import com.welredor.android.network.NetworkErrorHandlerImpl
import com.welredor.android.thirdparty.ThirdPartyDataEventProcessorImpl
import com.welredor.android.thirdparty.ThirdPartyDataProcessorImpl
import com.welredor.android.thirdparty.ThirdPartyDataProviderImpl
import com.welredor.android.thirdparty.ThirdPartyDataUsagePublisher
import com.welredor.android.thirdparty.ThirdPartyDataUsageRecorder
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.Closeable
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The main entry point for the Welredor SDK.
 *
 * Use the [Welredor.Builder] to get a new instance.
 */
@Keep
class Welredor(
    private val context: Context,
    private val projectId: String,
    private val apiKey: String,
    private val repository: Repository,
    private val aliasProviders: List<AliasProvider>,
    identity: String? = null,
    customAliases: List<Alias> = listOf(),
    // Settings: the system properties "welredor.api" and "welredor.cdn" stand for the default hosts when set.
    private val baseUrl: String = System.getProperty("welredor.api") ?: "https://api.sdk.example/v2.0/",
    private val cdnBaseUrl: String = System.getProperty("welredor.cdn") ?: "https://cdn.sdk.example/",
    private val engineTracker: EngineTracker? = null,
    private val retryBaseTimeInMs: Long = 3000
) : WelredorSdk, Closeable {

    /**
     * Convenience constructor for UUID ids: both are turned into strings, and a RepositoryImpl
     * keyed by the project id string is created here. The base URLs, the engine tracker and the
     * retry time keep the primary constructor's defaults, so the host system properties still
     * apply.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = listOf(),
        identity: String? = null,
        customAliases: List<Alias> = listOf()
    ) : this(
        context = context,
        projectId = projectId.toString(),
        apiKey = apiKey.toString(),
        repository = RepositoryImpl(projectId.toString(), context),
        aliasProviders = aliasProviders,
        identity = identity,
        customAliases = customAliases
    )

    /**
     * Same as the UUID constructor above, but every host, the engine tracker and the base retry
     * time in milliseconds must be given explicitly. None of the primary constructor's defaults or
     * system properties are consulted.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = listOf(),
        identity: String? = null,
        customAliases: List<Alias> = listOf(),
        baseUrl: String,
        cdnBaseUrl: String,
        engineTracker: EngineTracker?,
        retryBaseTimeInMs: Long
    ) : this(
        context = context,
        projectId = projectId.toString(),
        apiKey = apiKey.toString(),
        repository = RepositoryImpl(projectId.toString(), context),
        aliasProviders = aliasProviders,
        identity = identity,
        customAliases = customAliases,
        baseUrl = baseUrl,
        cdnBaseUrl = cdnBaseUrl,
        engineTracker = engineTracker,
        retryBaseTimeInMs = retryBaseTimeInMs
    )

    /**
     * Variant that requires an engine tracker. Its default base URLs are fixed literals, so unlike
     * the primary constructor it ignores the host system properties unless the caller passes the
     * URLs. The retry base time keeps the primary default.
     */
    constructor(
        context: Context,
        projectId: UUID,
        apiKey: UUID,
        aliasProviders: List<AliasProvider> = listOf(),
        identity: String? = null,
        customAliases: List<Alias> = listOf(),
        engineTracker: EngineTracker?,
        baseUrl: String = "https://api.sdk.example/v2.0/",
        cdnBaseUrl: String = "https://cdn.sdk.example/"
    ) : this(
        context = context,
        projectId = projectId.toString(),
        apiKey = apiKey.toString(),
        repository = RepositoryImpl(projectId.toString(), context),
        aliasProviders = aliasProviders,
        identity = identity,
        customAliases = customAliases,
        baseUrl = baseUrl,
        cdnBaseUrl = cdnBaseUrl,
        engineTracker = engineTracker
    )

    /**
     * In-memory cache of the latest reactions. It stays null until either listenForReactionChanges
     * emits or the currentReactions getter loads the stored copy from the repository.
     */
    private var _currentReactions: Map<String, List<Int>>? = null
    /**
     * In-memory cache of the latest segment ids. Like the reactions cache, null means not loaded
     * yet; it is filled by listenForSegmentChanges or on first read of currentSegments.
     */
    private var _currentSegments: List<Int>? = null

    /**
     * Holds the initialisation subscription and, once initialize has run, the main reactive loop.
     * close clears it, which disposes the loop and fires its doOnDispose cleanup.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Read and written only while holding the queuedUpFunctions lock. completeQueue sets it to
     * true whether the queue was run or dropped, and from then on queueFunction runs its argument
     * immediately instead of queueing it.
     */
    private var isInitialised = false
    /**
     * Receives the identity from setIdentity(String). It is registered with the alias provider
     * service alongside aliasProviders when the SDK is enabled, and unregistered with null
     * otherwise.
     */
    private val defaultAliasProvider = DefaultAliasProvider()
    /**
     * Shared stream of engine query states. The engine gets the subject itself, while the metric
     * tracker and the third-party usage recorder subscribe to it. Being a BehaviorSubject, it
     * replays the latest pair to each new subscriber.
     */
    private val queryStatesSubject = BehaviorSubject.create<Pair<String, Map<String, QueryState>>>()
    /**
     * Functions deferred until start-up. The list is also the lock that guards isInitialised, so
     * queueing and flushing cannot interleave.
     */
    private val queuedUpFunctions = mutableListOf<() -> Unit>()
    /**
     * Built on first use. It reads the engine's own query state stream, keeping only the map half
     * of each pair, so touching it also forces the engine and its dependencies to be created.
     */
    internal val triggersProviderImpl by lazy {
        TriggersProviderImpl(
            queryStatesObservable = engine.queryStatesObservable.map { it.second },
            configProvider = configProvider,
            errorReporter = errorReporter,
            logger = logger
        )
    }

    /**
     * Latest SDK metrics snapshot. Inside this class it is only reassigned through metricUpdater,
     * which serialises the read-modify-write.
     */
    var currentMetrics: SdkMetrics = SdkMetrics.initial()
        private set

    /**
     * Moshi cannot express Pair<String, Int> from a class literal, so the parameterized type is
     * assembled by hand. Int uses the boxed class because generic type arguments must be object
     * types.
     */
    internal val metricTracker by lazy {
        val pairStringToIntType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            Int::class.javaObjectType
        )
        MetricTrackerImpl(
            statesObservable = queryStatesSubject.map { it.second },
            configProvider = object : ConfigProvider {
                override val configuration: Observable<SdkConfiguration>
                    get() = configProvider.configuration
            },
            userIdProvider = userIdStorage,
            metricPersister = repositoryAdapterFactory.adapter<Pair<String, Int>>(pairStringToIntType),
            db = database.eventDao(),
            metricDao = database.metricDao(),
            clientContextProvider = clientContextProvider,
            errorReporter = errorReporter,
            logger = logger,
            metricUpdater = metricUpdater,
            randomIntSupplier = RandomIntSupplier,
            currentDateSupplier = { Date() }
        )
    }

    private val metricUpdater = object : MetricUpdater {
        @Synchronized
        override fun updateMetrics(func: SdkMetrics.() -> SdkMetrics) {
            currentMetrics = currentMetrics.func()
        }
    }

    /**
     * Sends metric rows from the metric DAO through the main API Retrofit. Whether timestamps are
     * sent depends on a build flag.
     */
    private val metricPublisher by lazy {
        MetricPublisher(
            metricApi = retrofit.create(MetricApi::class.java),
            metricDao = database.metricDao(),
            networkErrorHandler = networkErrorHandler,
            logger = logger,
            config = configProvider,
            enableMetricDateTime = BuildConfig.ENABLE_METRIC_DATETIME
        )
    }

    private val userAgentProvider by lazy {
        UserAgentProviderImpl()
    }

    /**
     * One DAO instance shared by the usage recorder and the usage publisher, so both work on the
     * same table access object.
     */
    private val tpdUsageDao by lazy { database.tpdDao() }

    /**
     * Publishes stored third-party data usage rows and consults connectivity and the shared
     * network error handler.
     */
    private val tpdUsagePublisher by lazy {
        ThirdPartyDataUsagePublisher(
            api = retrofit.create(ThirdPartyDataApi::class.java),
            tpdDao = tpdUsageDao,
            networkConnectivity = networkConnectivityProvider,
            networkErrorHandler = networkErrorHandler,
            logger = logger
        )
    }

    /**
     * Unlike the metric tracker, it subscribes to the full pair stream rather than just the state
     * map. It writes through the shared usage DAO.
     */
    private val tpdUsageRecorder by lazy {
        ThirdPartyDataUsageRecorder(
            statesObservable = queryStatesSubject,
            configProvider = configProvider,
            errorReporter = errorReporter,
            tpdUsageDao = tpdUsageDao,
            logger = logger,
            currentDateSupplier = { Date() }
        )
    }

    /**
     * Shared by the error reporter, which stores errors, and the ErrorPublisher created in
     * initialize, which sends them.
     */
    private val errorDao by lazy {
        database.errorDao()
    }

    /**
     * Fetches configuration from the CDN Retrofit and persists it through a repository adapter.
     * Other lazies reach it either directly or through forwarding wrappers.
     */
    private val configProvider: ConfigProviderImpl by lazy {
        ConfigProviderImpl(
            projectId = projectId,
            configApi = cdnRetrofit.create(ConfigApi::class.java),
            adapter = repositoryAdapterFactory.adapter<SdkConfiguration>(SdkConfiguration::class.java),
            logger = logger,
            networkErrorHandler = networkErrorHandler
        )
    }

    internal val clientContextProvider by lazy {
        ClientContextProviderImpl(
            userAgentProvider = userAgentProvider
        )
    }

    /**
     * Null device or app fields fall back to empty strings, so an error report can always be
     * built. versionName() may also return null, for example when the package lookup fails.
     */
    private val errorReporter: ErrorReporterImpl by lazy {
        ErrorReporterImpl(
            // Wrappers so that the config and script providers are only created when first used
            configProvider = object : ConfigProvider {
                override val configuration: Observable<SdkConfiguration>
                    get() = configProvider.configuration
            },
            scriptProvider = object : ScriptProvider {
                override val script: Observable<String>
                    get() = scriptProvider.script
            },
            errorDao = errorDao,
            userIdProvider = userIdStorage,
            userAgentProvider = userAgentProvider,
            manufacturer = Build.MANUFACTURER ?: "",
            osVersion = Build.VERSION.RELEASE ?: "",
            appId = context.packageName ?: "",
            appVersion = versionName() ?: "",
            logger = logger,
            currentTimeFunc = System::currentTimeMillis
        )
    }

    /**
     * Needs the error reporter, and the error reporter in turn reaches networking only through
     * lazies, so creating either one does not recurse into the other.
     */
    private val networkConnectivityProvider by lazy {
        NetworkConnectivityProviderImpl(
            context = context,
            errorReporter = errorReporter
        )
    }

    /**
     * LoggerImpl is an object, so every user shares the same logger.
     */
    private val logger by lazy { LoggerImpl }

    /**
     * Produces the user id, creating a random UUID through the supplied generator when the
     * repository has none. Many collaborators read the user id from this provider.
     */
    private val userIdStorage by lazy {
        UserIdProviderImpl(
            repository = repository,
            logger = logger,
            uuidGenerator = { UUID.randomUUID().toString() }
        )
    }

    /**
     * Session ids come from a random UUID and the current time in milliseconds. It reads
     * configuration and the user id, so it pulls in both of those lazies.
     */
    private val sessionIdProvider by lazy {
        SessionIdProviderImpl(
            repository = repository,
            userIdProvider = userIdStorage,
            configProvider = configProvider,
            logger = logger,
            uuidGenerator = { UUID.randomUUID().toString() },
            currentTimeProvider = System::currentTimeMillis
        )
    }

    /**
     * Gets geo information through the main API's event endpoint.
     */
    private val geoInformationProvider by lazy {
        GeoInformationProviderImpl(
            eventApi = retrofit.create(EventApi::class.java)
        )
    }

    /**
     * Exposed internally for the event tracker adapter. Its tracking() Completable is one of the
     * sources in the enabled branch of the main loop.
     */
    internal val eventTrackerImpl by lazy {
        EventTrackerImpl(
            sessionIdProvider = sessionIdProvider,
            geoInformationProvider = geoInformationProvider,
            eventDao = database.eventDao(),
            configProvider = configProvider,
            errorReporter = errorReporter,
            logger = logger
        )
    }

    /**
     * Stores aliases in the alias DAO. The alias provider service and the custom alias provider
     * both use this one storage.
     */
    private val aliasStorage by lazy {
        AliasStorageImpl(
            dao = database.aliasDao(),
            errorReporter = errorReporter,
            logger = logger
        )
    }

    /**
     * Passed to every alias provider on enable, and replaced by null on disable or failure.
     */
    private val aliasProviderService by lazy {
        AliasProviderService(
            aliasStorage = aliasStorage,
            errorReporter = errorReporter
        )
    }

    /**
     * Receives the aliases from setIdentity(List<Alias>).
     */
    private val customAliasesProvider by lazy { CustomAliasProvider(aliasStorage) }

    /**
     * One Moshi instance backs the Retrofit converters, the repository adapters and the engine.
     */
    private val moshi by lazy { MoshiFactory() }

    /**
     * Client shared by every Retrofit instance. The 1 MiB disk cache lives in the app cache
     * directory.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(context.cacheDir, CACHE_SIZE_IN_BYTES))
            .addInterceptor {
                it.proceed(
                    it.request().newBuilder()
                        .cacheControl(CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
                        .addHeader("X-API-Key", apiKey)
                        .addHeader("X-Platform", "android")
                        .addHeader("X-Application-Id", context.packageName ?: "")
                        .addHeader("X-Version", "1.4.2 (22)")
                        .addHeader("Content-Type", "application/json")
                        .build()
                )
            }
            .addNetworkInterceptor(MetricInterceptor(this.metricTracker))
            .addLoggingInterceptor()
            .build()
    }

    /**
     * Persisted third-party data is a pair: a string-to-string map and a string-to-string-list
     * map. The nested Moshi type mirrors that shape.
     */
    private val thirdPartyProvider by lazy {
        val thirdPartyDataType = Types.newParameterizedType(
            Pair::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(List::class.java, String::class.java)
            )
        )
        ThirdPartyDataProviderImpl(
            api = retrofit.create(ThirdPartyDataApi::class.java),
            sessionIdProvider = sessionIdProvider,
            adapter = repositoryAdapterFactory
                .adapter<Pair<Map<String, String>, Map<String, List<String>>>>(thirdPartyDataType),
            networkErrorHandler = networkErrorHandler
        )
    }

    /**
     * Writes third-party data events to the event DAO using the session and client context.
     */
    private val thirdPartyDataEventProcessor by lazy {
        ThirdPartyDataEventProcessorImpl(
            eventDao = database.eventDao(),
            sessionIdProvider = sessionIdProvider,
            clientContextProvider = clientContextProvider,
            config = configProvider,
            errorReporter = errorReporter
        )
    }

    /**
     * Combines provider data with stored aliases and hands the results to the event processor
     * above.
     */
    private val thirdPartyDataProcessor by lazy {
        ThirdPartyDataProcessorImpl(
            config = configProvider,
            thirdPartyProvider = thirdPartyProvider,
            eventProcessor = thirdPartyDataEventProcessor,
            aliasDao = database.aliasDao(),
            logger = logger
        )
    }

    /**
     * Loads lookalike data from the CDN per session and caches it through a repository adapter.
     */
    private val lookalikeProvider by lazy {
        LookalikeDataProviderImpl(
            projectId = projectId,
            lookalikeDataApi = cdnRetrofit.create(LookalikeDataApi::class.java),
            sessionIdProvider = sessionIdProvider,
            adapter = repositoryAdapterFactory.adapter<LookalikeData>(LookalikeData::class.java),
            networkErrorHandler = networkErrorHandler
        )
    }

    /**
     * Has its own Retrofit on the CDN host with the scalars converter, so the script body is
     * returned as a raw String rather than parsed as JSON. It still shares the one OkHttp client.
     */
    private val scriptProvider by lazy {
        val scriptRetrofit = createRetrofitBuilder(cdnBaseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        ScriptProviderImpl(
            projectId = projectId,
            cacheableScriptApi = scriptRetrofit.create(ScriptApi::class.java),
            repository = repository,
            config = configProvider,
            networkErrorHandler = networkErrorHandler
        )
    }

    /**
     * Persists currentSegments under KEY_CACHED_SEGMENTS. Int is boxed because it is a type
     * argument.
     */
    private val currentSegmentsRepositoryAdapter by lazy {
        repositoryAdapterFactory.adapter<List<Int>>(
            Types.newParameterizedType(
                List::class.java,
                Int::class.javaObjectType
            )
        )
    }

    /**
     * Persists currentReactions as a map from string to a list of boxed Ints under
     * KEY_CACHED_REACTIONS.
     */
    private val currentReactionsRepositoryAdapter by lazy {
        repositoryAdapterFactory.adapter<Map<String, List<Int>>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(List::class.java, Int::class.javaObjectType)
            )
        )
    }

    /**
     * The engine's state cache uses a Pair<String, Map<String, QueryState>> type, the same shape
     * as queryStatesSubject.
     */
    private val engine by lazy {
        val pairStringToQueryStatesMapType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, QueryState::class.java)
        )
        // A single event DAO, segment processor and latest-event-time repository are created here
        // and handed to both the fetcher and the state manager, so both see the same instances.
        val eventDao = database.eventDao()
        val segmentEventProcessor = SegmentEventProcessorImpl(
            eventDao,
            sessionIdProvider,
            clientContextProvider,
            configProvider,
            logger
        )
        val pairStringToLongType = Types.newParameterizedType(
            Pair::class.java,
            String::class.java,
            Long::class.javaObjectType
        )
        val pairStringToDateType = Types.newParameterizedType(Pair::class.java, String::class.java, Date::class.java)
        val latestEventTimeRepository = LatestEventTimeRepositoryImpl(
            repositoryAdapterFactory.adapter<Pair<String, Date>>(pairStringToDateType)
        )
        EngineStateManager(
            moshi = moshi,
            queryStatesSubject = queryStatesSubject,
            sessionIdProvider = sessionIdProvider,
            scriptProvider = scriptProvider,
            configProvider = configProvider,
            eventFetcher = EventFetcher(
                sessionIdProvider = sessionIdProvider,
                eventDao = eventDao,
                eventApi = retrofit.create(EventApi::class.java),
                latestRefreshRepository = repositoryAdapterFactory.adapter<Pair<String, Long>>(pairStringToLongType),
                latestEventTimeRepository = latestEventTimeRepository,
                configProvider = configProvider,
                lookalikeDataProvider = lookalikeProvider,
                thirdPartyDataProcessor = thirdPartyDataProcessor,
                segmentEventProcessor = segmentEventProcessor,
                networkConnectivityProvider = networkConnectivityProvider,
                networkErrorHandler = networkErrorHandler,
                metricTracker = metricTracker,
                errorReporter = errorReporter,
                logger = logger,
                currentTimeProvider = System::currentTimeMillis
            ),
            eventProcessor = EventProcessor(
                sessionIdProvider = sessionIdProvider,
                metricTracker = metricTracker,
                eventDao = eventDao,
                logger = logger
            ),
            segmentEventProcessor = segmentEventProcessor,
            lookalikeProvider = lookalikeProvider,
            thirdPartyDataProcessor = thirdPartyDataProcessor,
            thirdPartyDataEventProcessor = thirdPartyDataEventProcessor,
            eventDao = eventDao,
            aliasDao = database.aliasDao(),
            aliasProviders = aliasProviders,
            defaultAliasProvider = defaultAliasProvider,
            repository = repositoryAdapterFactory
                .adapter<Pair<String, Map<String, QueryState>>>(pairStringToQueryStatesMapType),
            latestFetchedEventTimeRepository = latestEventTimeRepository,
            networkConnectivityProvider = networkConnectivityProvider,
            metricTracker = metricTracker,
            errorReporter = errorReporter,
            logger = logger,
            engineTracker = engineTracker
        )
    }

    /**
     * Shared retry and error policy for network calls. retryBaseTimeInMs comes from the
     * constructor and defaults to 3000 ms.
     */
    private val networkErrorHandler: NetworkErrorHandlerImpl by lazy {
        NetworkErrorHandlerImpl(
            networkConnectivityProvider = networkConnectivityProvider,
            requestErrorAdapter = moshi.adapter(RequestError::class.java),
            logger = logger,
            errorReporter = errorReporter,
            retryBaseTimeInMs = retryBaseTimeInMs
        )
    }

    /**
     * Every persisted value goes through this factory, which pairs the repository with Moshi and
     * reports failures to the error reporter.
     */
    private val repositoryAdapterFactory by lazy {
        RepositoryAdapterFactory(repository, moshi, errorReporter)
    }

    /**
     * Retrofit for the main API host, with JSON through the shared Moshi.
     */
    private val retrofit: Retrofit by lazy {
        createRetrofitBuilder(baseUrl).addConverterFactory(MoshiConverterFactory.create(moshi)).build()
    }

    /**
     * Retrofit for the CDN host, used for configuration and lookalike data.
     */
    private val cdnRetrofit: Retrofit by lazy {
        createRetrofitBuilder(cdnBaseUrl).addConverterFactory(MoshiConverterFactory.create(moshi)).build()
    }

    /**
     * Opened on first use. The database file name depends on the project id, so each project has
     * its own database.
     */
    private val database: WelredorDb by lazy {
        buildDatabase(context, projectId)
    }

    @Deprecated("Please use the PageTracker api to track page referrer.")
    fun setReferrer(referrer: Uri?) {
        // The value is set at once, without the start-up queue. Wrapping it in trackApiCall lets
        // the metric tracker record the call.
        trackApiCall(ApiFunction.SET_REFERRER) {
            clientContextProvider.referrer = referrer
        }
    }

    @Deprecated("Please use the PageTracker api to track page url.")
    fun setUrl(url: Uri?) {
        trackApiCall(ApiFunction.SET_URL) {
            clientContextProvider.url = url
        }
    }

    @Deprecated("Please use the PageTracker api to track page title.")
    fun setTitle(title: String?) {
        trackApiCall(ApiFunction.SET_TITLE) {
            clientContextProvider.title = title
        }
    }

    /**
     * Identity setters go through queueFunction. Before start-up they wait in the queue; they are
     * applied when the SDK starts enabled and discarded if it starts disabled or fails. Page setters
     * set the page context at once, as a page tracker does, so an event carries the page set before
     * its track call.
     */
    fun setIdentity(identity: String) {
        // queueFunction runs inside trackApiCall, so the API call is recorded even when the
        // identity change itself is deferred.
        trackApiCall(ApiFunction.SET_IDENTITY) {
            queueFunction {
                defaultAliasProvider.setIdentity(identity)
            }
        }
    }

    /**
     * Same path as setIdentity(String), but the aliases go to the custom alias provider.
     */
    fun setIdentity(customAliases: List<Alias>) {
        trackApiCall(ApiFunction.SET_IDENTITIES) {
            queueFunction {
                customAliasesProvider.setAliases(customAliases)
            }
        }
    }

    /**
     * Runs while the properties above are already initialised, because Kotlin runs property
     * initialisers and init blocks in the order they appear. Identities given to the constructor
     * are queued before initialize can flush the queue.
     */
    init {
        if (identity != null) {
            setIdentity(identity)
        }
        if (customAliases.isNotEmpty()) {
            setIdentity(customAliases)
        }

        // initialize runs on the io scheduler, so database, network and lazy construction stay off
        // the calling thread. Any exception it throws reaches onError and stops the SDK through
        // stopWithError.
        val initDisposable = Completable.fromCallable { initialize() }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { error -> stopWithError("Error initialising welredor", error) }
            )

        disposables.add(initDisposable)
    }

    /**
     * Builds the publishers needed only by the main loop, then subscribes to configuration.
     * Touching the lazies here forces their construction on the io thread.
     */
    private fun initialize() {
        // Guards against running on a composite that has already been disposed.
        if (disposables.isDisposed) {
            throw IllegalStateException("Welredor has already been initialized")
        }
        val errorAdapter = moshi.adapter(RequestError::class.java)
        val metricTracker = this.metricTracker
        val events = retrofit.create(EventApi::class.java)
        val eventPublisher = EventPublisher(
            eventApi = events,
            eventDao = database.eventDao(),
            networkErrorHandler = networkErrorHandler,
            metricTracker = metricTracker,
            logger = logger,
            configProvider = configProvider
        )
        val eventPurger = EventPurger(
            identityProvider = userIdStorage,
            dao = database.eventDao()
        )
        val identifyApi = retrofit.create(IdentifyApi::class.java)
        val aliasPublisher = AliasPublisher(
            api = identifyApi,
            aliasProviders = aliasProviders,
            userIdProvider = userIdStorage,
            errorAdapter = errorAdapter,
            aliasDao = database.aliasDao(),
            networkErrorHandler = networkErrorHandler,
            logger = logger
        )

        val aliasPropertiesPublisher = AliasPropertiesPublisher(
            identifyApi = identifyApi,
            errorAdapter = errorAdapter,
            aliasDao = database.aliasDao(),
            errorReporter = errorReporter,
            logger = logger
        )

        val errorApi = retrofit.create(ErrorApi::class.java)
        val errorPublisher = ErrorPublisher(
            api = errorApi,
            dao = errorDao,
            networkConnectivityProvider = networkConnectivityProvider,
            networkErrorHandler = networkErrorHandler,
            logger = logger
        )
        // Forces the engine to be built here, before the loop subscribes, so construction errors
        // fall into the catch below.
        val engine = this.engine

        // Catches exceptions thrown synchronously while the chain is assembled or subscribed.
        // Errors that happen later go to onError.
        try {
            // distinctUntilChanged ignores configs that leave the flag unchanged.
            // switchMapCompletable disposes the running branch when the flag flips. For example,
            // the flags true, true, false, true start the loops once, keep them on the second
            // true, stop them and run the disabled branch on false, and then start fresh loops.
            val disposable = configProvider.configuration
                .map { it.isEnabled() }
                .distinctUntilChanged()
                .switchMapCompletable {
                    if (it) {
                        // mergeArray subscribes to its sources in array order and runs them all
                        // concurrently. Alias providers are registered first, and the queue is
                        // flushed only after every loop has subscribed. An error from any source
                        // not wrapped in reportAndCompleteIfError ends the whole merge and reaches
                        // onError.
                        Completable.mergeArray(
                            Completable.fromCallable { registerAliasProviders(aliasProviderService) },
                            engine.run(),
                            eventTrackerImpl.tracking(),
                            eventPublisher.publishEvents(),
                            eventPurger.monitor(),
                            aliasPublisher.publish(),
                            aliasPropertiesPublisher.publish(),
                            errorPublisher.publish()
                                .reportAndCompleteIfError("Stop ErrorPublisher in main reactive loop"),
                            metricTracker.track()
                                .reportAndCompleteIfError("Stop MetricTracker in main reactive loop"),
                            metricPublisher.publish()
                                .reportAndCompleteIfError("Stop MetricPublisher in main reactive loop"),
                            listenForReactionChanges(),
                            listenForSegmentChanges(),
                            tpdUsagePublisher.publish()
                                .reportAndCompleteIfError("Stop TpdUsagePublisher in main reactive loop"),
                            tpdUsageRecorder.record()
                                .reportAndCompleteIfError("Stop TpdUsageRecorder in main reactive loop"),
                            Completable.fromCallable { completeQueue(true) }
                        )
                    } else {
                        // The queue is dropped but isInitialised still becomes true, so later
                        // queued calls run immediately even while the SDK is disabled.
                        Completable.fromCallable {
                            completeQueue(executeFunctions = false)
                            registerAliasProviders(null)
                        }
                    }
                }
                .doOnDispose {
                    metricUpdater.updateMetrics(StoppedMetricsReset)
                    completeQueue(executeFunctions = false)
                    registerAliasProviders(null)
                }
                .subscribeBy(
                    onError = { error -> stopWithError("Unhandled error in main reactive loop", error) }
                )

            disposables.add(disposable)
        } catch (e: Throwable) {
            stopWithError("Unhandled error starting main reactive loop", e)
        }
    }

    /**
     * Passes device manufacturer, OS release, package name, app version (empty when unknown) and
     * the SDK version string, together with this configuration, to isSdkEnabled.
     */
    private fun SdkConfiguration.isEnabled(): Boolean {
        return isSdkEnabled(
            Build.MANUFACTURER,
            Build.VERSION.RELEASE,
            context.packageName,
            versionName() ?: "",
            "1.4.2",
            this
        )
    }

    /**
     * Each emission updates the memory cache and then persists it, so currentReactions can return
     * the last value after a restart. Errors are reported and turned into completion, so a failure
     * here does not end the main merge.
     */
    private fun listenForReactionChanges(): Completable = triggersProviderImpl.queryReactionsObservable(Option.empty())
        .doOnNext { _currentReactions = it }
        .doOnNext { currentReactionsRepositoryAdapter.store(KEY_CACHED_REACTIONS, it) }
        .doOnError { errorReporter.report("Error listening for reaction changes", it) }
        .ignoreElements()
        .onErrorComplete()

    /**
     * Same pattern as reactions, applied to segment ids.
     */
    private fun listenForSegmentChanges(): Completable = triggersProviderImpl.querySegmentsObservable()
        .doOnNext { _currentSegments = it }
        .doOnNext { currentSegmentsRepositoryAdapter.store(KEY_CACHED_SEGMENTS, it) }
        .doOnError { errorReporter.report("Error listening for segment changes", it) }
        .ignoreElements()
        .onErrorComplete()

    /**
     * Running the functions and setting the flag under one lock stops queueFunction from adding a
     * function after the flush that would then never run.
     */
    private fun completeQueue(executeFunctions: Boolean) {
        synchronized(queuedUpFunctions) {
            if (executeFunctions) {
                queuedUpFunctions.forEach { it.invoke() }
            }
            queuedUpFunctions.clear()
            isInitialised = true
        }
    }

    /**
     * Runs [func] at once when the SDK has been initialised. Until then it is queued (at most 500
     * functions) and later run or dropped by [completeQueue].
     */
    internal fun queueFunction(func: () -> Unit) {
        // Only the decision is made under the lock. The function runs outside it, so the lock is
        // never held during caller code. Once 500 functions wait in the queue, further calls are
        // silently dropped.
        val invokeNow = synchronized(queuedUpFunctions) {
            if (isInitialised) {
                true
            } else {
                if (queuedUpFunctions.size < 500) {
                    queuedUpFunctions.add(func)
                }
                false
            }
        }

        if (invokeNow) {
            func()
        }
    }

    /**
     * A non-null service enables alias collection for the default provider and every supplied
     * provider. null detaches them all.
     */
    private fun registerAliasProviders(aliasProviderService: AliasProviderService?) {
        defaultAliasProvider.register(aliasProviderService)
        aliasProviders.forEach { it.register(aliasProviderService) }
    }

    /**
     * Reports the error with the given message, then completes normally, so one failing publisher
     * or tracker does not stop its siblings in mergeArray.
     */
    private fun Completable.reportAndCompleteIfError(errorMessage: String): Completable {
        return doOnError { errorReporter.report(errorMessage, it) }.onErrorComplete()
    }

    /**
     * Detaches alias providers and drops the queue before reporting, so no queued call runs after
     * a failure. The stopped metrics record the throwable.
     */
    private fun stopWithError(errorMessage: String, throwable: Throwable) {
        registerAliasProviders(null)
        completeQueue(executeFunctions = false)
        errorReporter.report(errorMessage, throwable)
        metricUpdater.updateMetrics(StoppedMetricsUpdater(throwable))
    }

    /**
     * trackApiCall both records the call and produces the PageTracker by invoking the factory.
     */
    fun trackPage(
            eventProperties: EventProperties? = null,
            title: String? = null,
            url: Uri? = null,
            referrer: Uri? = null
    ): PageTracker {
        return trackApiCall(ApiFunction.CREATE_PAGE_TRACKER, PageTrackerFactory(this, eventProperties, title, url, referrer))
    }

    /**
     * The Builder for an instance of the Welredor class.
     */
    @Keep
    class Builder {
        /**
         * Required. build fails with IllegalStateException if it is missing, and the same holds
         * for apiKey and context.
         */
        private var projectId: UUID? = null
        private var apiKey: UUID? = null
        private var context: Context? = null
        /**
         * Each aliasProvider call appends, so duplicates are kept.
         */
        private val aliasProviders = mutableListOf<AliasProvider>()
        private var identity: String? = null
        /**
         * Each customAlias call appends one alias, and the whole list is applied through
         * setIdentity(List<Alias>) at construction.
         */
        private var customAliases: MutableList<Alias> = mutableListOf()

        fun projectId(projectId: UUID): Builder {
            this.projectId = projectId
            return this
        }

        fun apiKey(apiKey: UUID): Builder {
            this.apiKey = apiKey
            return this
        }

        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        fun identity(identity: String): Builder {
            this.identity = identity
            return this
        }

        fun customAlias(alias: Alias): Builder {
            customAliases.add(alias)
            return this
        }


        fun aliasProvider(aliasProvider: AliasProvider): Builder {
            aliasProviders.add(aliasProvider)
            return this
        }

        /**
         * Uses the application context, so the instance does not keep an Activity alive. Base URLs
         * and the retry time take the primary constructor defaults.
         */
        fun build(): Welredor {
            val applicationContext = checkNotNull(context) { "Context must be set" }.applicationContext
            val projectId = checkNotNull(projectId) { "ProjectId must be set" }
            val apiKey = checkNotNull(apiKey) { "ApiKey must be set" }

            return Welredor(
                context = applicationContext,
                projectId = projectId,
                apiKey = apiKey,
                aliasProviders = aliasProviders,
                identity = identity,
                customAliases = customAliases
            )
        }
    }

    /**
     * Allows access to the event tracker.
     */
    fun eventTracker(): EventTracker = EventTrackerAdapter(this)

    /**
     * Allows access to the triggers provider.
     */
    fun triggersProvider(): TriggersProvider = TriggersProviderAdapter(this)

    /**
     * Reads the memory cache first. On first access it loads the stored list, or an empty list
     * when nothing has been stored, so callers get a non-null value.
     */
    override val currentSegments: List<Int>
        get() {
            if (_currentSegments == null) {
                _currentSegments = currentSegmentsRepositoryAdapter.get(KEY_CACHED_SEGMENTS) ?: listOf()
            }
            return _currentSegments ?: throw IllegalStateException("Current segments is null")
        }

    /**
     * Same lazy fill as currentSegments, falling back to an empty map.
     */
    override val currentReactions: Map<String, List<Int>>
        get() {
            if (_currentReactions == null) {
                _currentReactions = currentReactionsRepositoryAdapter.get(KEY_CACHED_REACTIONS) ?: mapOf()
            }
            return _currentReactions ?: throw IllegalStateException("Current reactions is null")
        }

    /**
     * Returns null when the package manager cannot find this app's own package. Callers substitute
     * an empty string.
     */
    private fun versionName(): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Every Retrofit built here shares okHttpClient, so headers, the cache and metric interception
     * apply to all hosts.
     */
    private fun createRetrofitBuilder(baseUrl: String): Retrofit.Builder {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }

    /**
     * Runs func through the metric tracker and returns its result. Calling it forces the metric
     * tracker and its dependencies to be created.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    override fun <T> trackApiCall(name: ApiFunction, func: () -> T): T {
        return metricTracker.trackApiCall(name, func)
    }

    /**
     * Returns the user id from the user id provider.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    override fun currentUserId(): String = userIdStorage.userId()

    /**
     * Clearing runs on the io scheduler. It disposes the main loop, which triggers its doOnDispose
     * cleanup, and it also disposes the close subscription added here.
     */
    override fun close() {
        trackApiCall(ApiFunction.CLOSE) {
            disposables.add(
                Completable.fromCallable { disposables.clear() }
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { logger.e("Error closing welredor", it) })
            )
        }
    }

    /**
     * This class uses the lazyqueuing mechanism.
     * It ensures that the operations is not executed until the queued mechanism can be executed.
     * If the close function is called before the queued function has fired it will cancel that
     * pending function.
     */
    internal inner class QueuedTriggerAction(createAction: () -> TriggerAction) : TriggerAction {
        /**
         * Null until the queued function runs. It stays null if close was called before that.
         */
        private var action: TriggerAction? = null
        /**
         * Set by close. It tells the queued creator not to build the action.
         */
        private var isClosed: Boolean = false

        init {
            // Both this lambda and close lock on the QueuedTriggerAction instance, because lambdas
            // do not rebind this. As a result, creating the action and closing it cannot overlap.
            queueFunction {
                synchronized(this) {
                    if (!isClosed) {
                        action = createAction()
                    }
                }
            }
        }

        /**
         * Closes any action already created and marks the wrapper closed, so a creation still
         * waiting in the queue is skipped.
         */
        override fun close() {
            trackApiCall(ApiFunction.CLOSE_TRIGGER) {
                synchronized(this) {
                    action?.close()
                    action = null
                    isClosed = true
                }
            }
        }
    }

    companion object {
        private const val KEY_CACHED_SEGMENTS = "cachedSegments"
        private const val KEY_CACHED_REACTIONS = "cachedReactions"
        /**
         * 1 MiB disk cache for the shared OkHttp client.
         */
        private const val CACHE_SIZE_IN_BYTES = 1024L * 1024L

        /**
         * Migrating from schema 1, or downgrading, wipes the database. Moving from schema 2 to 3
         * uses the explicit migration.
         */
        @Suppress("SpreadOperator")
        private fun buildDatabase(context: Context, projectId: String): WelredorDb = Room.databaseBuilder(context, WelredorDb::class.java, "$projectId.db")
            .fallbackToDestructiveMigrationFrom(1)
            .addMigrations(WelredorDb.MIGRATION_2_3)
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()

        /**
         * Clears all persistent data.
         *
         * WARNING: This will result in data loss!
         */
        @WorkerThread
        fun clearPersistentData(context: Context, projectId: UUID) {
            // Opens a separate database instance just for clearing and closes it in finally, even
            // if clearAllTables throws. Room requires clearAllTables to run off the main thread,
            // hence @WorkerThread.
            val db = buildDatabase(context, projectId.toString())
            try {
                db.clearAllTables()
            } finally {
                db.close()
            }

            // Then wipes the key-value repository for the same project id. This runs only if
            // clearing the tables did not throw.
            RepositoryImpl(projectId.toString(), context).clear()
        }
    }
}
