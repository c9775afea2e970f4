/*
 * Runs a JavaScript query script in a Rhino interpreter and publishes the query states that the
 * script reports, keyed by the current user id. updateScript builds a new Rhino context and scope
 * and loads the script. initializeSession then calls the script's init, process_events and
 * update_environment functions with JSON arguments. The script calls back through the SDK object,
 * and state_change merges each delta into queryStateSubject. queryStatesObservable emits only
 * while userIdSubject holds a user; initializeSession clears it during setup and sets it at the
 * end. The other mutators are synchronized and throw unless updateScript has already stored
 * jsEngine.
 */
package com.welredor.android.engine

import androidx.annotation.Keep
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.lookalike.api.model.LookalikeData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.math.max
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

/**
 * Holds at most one live script engine; updateScript replaces it as a whole, and the other calls
 * reuse it. The cached third-party, lookalike and segment data let updateData skip input that has
 * not changed.
 */
@Suppress("TooManyFunctions")
internal class RhinoEngine(
    moshi: Moshi,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineTracker: EngineTracker?
) : Engine {
    /**
     * Null until the first updateScript succeeds, and null again after close. It is assigned only
     * after initializeSession returns, so a failed updateScript keeps whatever engine was there
     * before.
     */
    private var jsEngine: JsEngine? = null

    /**
     * The third party data last sent to the engine; it is included in the environment.
     */
    private var thirdPartyData: Map<String, List<String>>? = null

    /**
     * The lookalike data last sent to the engine; it is included in the environment.
     */
    private var lookalikeData: LookalikeData? = null

    /**
     * The segment data last sent to the engine; it is included in the environment.
     */
    private var segments: Set<String>? = null

    // Single engine thread with a 1 MiB stack (64 KiB overflowed in Rhino on the JVM host)
    private val scheduler by lazy {
        // Created on the first engineScheduler call. Rhino ties an entered Context to its thread,
        // and createJsEngine reuses the context already entered on the current thread. Running all
        // engine work on this one thread keeps every call on the same context.
        Schedulers.from(
            Executors.newSingleThreadExecutor(ThreadFactory { runnable -> Thread(null, runnable, "Engine", 1048576L) })
        )
    }
    /**
     * Serializes the Environment argument for init and update_environment.
     */
    private val environmentAdapter: JsonAdapter<Environment> = moshi.adapter(Environment::class.java)

    @Suppress("UnusedPrivateMember")
    private val stringAdapter = moshi.adapter<String>(String::class.java)
    /**
     * Serializes the event lists passed as init's event history and to process_events.
     */
    private val eventListAdapter: JsonAdapter<List<Event>> = moshi
        .adapter<List<Event>>(
            Types.newParameterizedType(
                List::class.java,
                Event::class.java
            )
        )
    /**
     * Used in both directions: it serializes states for init and parses the JSON deltas the script
     * passes to state_change.
     */
    private val queryStatesAdapter: JsonAdapter<Map<String, QueryState>> = moshi
        .adapter<Map<String, QueryState>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                QueryState::class.java
            )
        )

    @Keep
    @Suppress("unused")
    interface EngineCallbackInterface {
        fun state_change(updatedQueries: String)
        fun errors(errors: String)
    }

    /**
     * An empty Option means no user is published, so queryStatesObservable emits nothing. It
     * starts empty, and initializeSession empties it again while a session is being set up.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(Option.empty())
    /**
     * Holds the full merged query state map, not just the latest delta.
     */
    private val queryStateSubject = BehaviorSubject.createDefault<Map<String, QueryState>>(emptyMap())

    /**
     * switchMap drops the previous user's stream whenever the user id changes. Because
     * queryStateSubject is a BehaviorSubject, a new Some emits the current map at once.
     * distinctUntilChanged suppresses maps equal to the previous one, such as after a delta that
     * changes nothing.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> =
        userIdSubject.switchMap { maybeUserId ->
            when (maybeUserId) {
                is Some -> queryStateSubject.map(UserIdQueryStatesMapper(maybeUserId.t)).distinctUntilChanged()
                // If we don't have a user ID, return the empty observable
                None -> Observable.empty<Pair<String, Map<String, QueryState>>>()
            }
        }

    /**
     * Optimization level -1 puts Rhino in interpreted mode, so it does not generate JVM bytecode.
     * The SDK callback object is bound into this scope before any script code runs.
     */
    private fun createJsEngine(): JsEngine {
        val context: Context = Context.getCurrentContext() ?: Context.enter()
        context.optimizationLevel = -1
        context.languageVersion = Context.VERSION_1_8
        val scope: ScriptableObject = context.initStandardObjects()
        ScriptableObject.putProperty(
            scope, "SDK",
            Context.javaToJS(object : EngineCallbackInterface {
                override fun state_change(updatedQueries: String) {
                    logger.d("JAVASCRIPT: SDK.state_change($updatedQueries)")
                    engineTracker?.trackCall("state_change", mapOf("delta" to updatedQueries))
                    // This returns the current value at once, because the subject always has one
                    // (empty by default). Keys in the delta overwrite old keys, and other keys are
                    // kept: old {a, b} plus delta {b'} gives {a, b'}. A null parse merges nothing.
                    val oldState = queryStateSubject.first(emptyMap()).blockingGet()
                    queryStateSubject.onNext(
                        oldState.toMutableMap().apply {
                            putAll(queryStatesAdapter.fromJson(updatedQueries) ?: mapOf())
                        }
                    )
                }

                // Errors from the script are only reported, so the JavaScript call that raised
                // them carries on.
                override fun errors(errors: String) = errorReporter.report(errors)
            }, scope)
        )
        return JsEngine(context, scope)
    }

    private fun sendQueryStates(
        jsEngine: JsEngine,
        queryStates: Map<String, QueryState>,
        initialEnvironment: Environment,
        initialEventHistory: List<Event>
    ) {
        val queryStatesJs = queryStatesAdapter.toJson(queryStates)
        val environmentJs = environmentAdapter.toJson(initialEnvironment)
        val eventHistoryJs = eventListAdapter.toJson(initialEventHistory)
        callInit(jsEngine, queryStatesJs, environmentJs, eventHistoryJs)
    }

    private fun callInit(jsEngine: JsEngine, queryStatesJs: String, environmentJs: String, eventHistoryJs: String) {
        // JSON is valid JavaScript literal syntax, so the three serialized values are passed as
        // object and array arguments, for example init({...},{...},[...]).
        val script = "init($queryStatesJs,$environmentJs,$eventHistoryJs)"
        val map = mapOf("query_states" to queryStatesJs, "environment" to environmentJs, "event_history" to eventHistoryJs)
        engineTracker?.trackCall("init", map)
        evaluate(jsEngine, script)
    }

    private fun sendProcessEvents(jsEngine: JsEngine, eventsJs: String) {
        val script = "process_events($eventsJs)"
        engineTracker?.trackCall("process_events", mapOf("events" to eventsJs))
        evaluate(jsEngine, script)
    }

    private fun sendUpdateEnvironment(jsEngine: JsEngine, environmentJs: String) {
        val script = "update_environment($environmentJs)"
        engineTracker?.trackCall("update_environment", mapOf("environment" to environmentJs))
        evaluate(jsEngine, script)
    }

    /**
     * Returns the value of the script's last expression. Any Throwable, including Errors, is
     * wrapped together with the script text, so callers see one exception type.
     */
    private fun evaluate(jsEngine: JsEngine, script: String): Any? {
        logger.d("JAVASCRIPT: $script")
        return try {
            jsEngine.context.evaluateString(jsEngine.scope, script, "<script>", 1, null)
        } catch (rhinoException: Throwable) {
            throw EngineExecutionThrowable(script, rhinoException)
        }
    }

    /**
     * Maps each query state emission to its segment ids.
     */
    override fun querySegmentsObservable(): Observable<Pair<String, List<Int>>> =
        queryStatesObservable.map(SegmentsMapper())

    /**
     * Builds a new engine rather than changing the old one. The old engine is only dropped once
     * the new session has been fully initialized.
     */
    @Synchronized
    override fun updateScript(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        logger.d(
            "JAVASCRIPT: updateScript(userId = $userId, sessionId = $sessionId, " +
                "cachedEvents = ${cachedEvents.size}, unprocessedEvents = ${unprocessedEvents.size}, " +
                "maxCachedEvents = $maxCachedEvents)"
        )
        val jsEngine = createJsEngine().also {
            // This call does not go through evaluate, so a failure while loading the script is
            // neither logged with the script nor wrapped in EngineExecutionThrowable.
            it.context.evaluateString(it.scope, script, "<script>", 1, null)
        }
        engineTracker?.trackCall("script", mapOf("js" to script))
        initializeSession(
            jsEngine,
            userId,
            sessionId,
            queryState,
            cachedEvents,
            unprocessedEvents,
            thirdParty,
            segments,
            lookalike,
            maxCachedEvents
        )
        this.jsEngine = jsEngine
        logger.d("JAVASCRIPT: updateScript($sessionId) end")
    }

    @Synchronized
    override fun updateSession(
        userId: String,
        sessionId: String
    ) {
        // Ignores calls for any user other than the one published. That includes every call while
        // initializeSession has the user id cleared.
        if (!isCurrentUser(userId)) return
        logger.d("JAVASCRIPT: updateSession")
        jsEngine?.let { jsEngine ->
            val newEnvironment = Environment(sessionId)
            // Sends an environment that carries only the new session id.
            sendEnvironment(jsEngine, newEnvironment)
        } ?: error("Engine not initialized")
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d("JAVASCRIPT: processEvents(${events.size})")
        jsEngine?.let { jsEngine ->
            sendEvents(jsEngine, events)
        } ?: error("Engine not initialized")
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        if (!isCurrentUser(userId)) return
        // Uses structural equality on all three values. Repeated identical data causes no
        // update_environment call.
        if (thirdParty == thirdPartyData && lookalike == lookalikeData && segments == this.segments) return
        thirdPartyData = thirdParty
        lookalikeData = lookalike
        this.segments = segments
        logger.d("JAVASCRIPT: updateData(userId = $userId, segments = $segments")

        jsEngine?.let { jsEngine ->
            val newEnvironment = buildEnvironment(
                thirdParty,
                lookalike,
                segments
            )
            sendEnvironment(jsEngine, newEnvironment)
        } ?: error("Engine not initialized")
    }

    /**
     * False before any session exists, and during initializeSession, because the subject then
     * holds an empty Option.
     */
    private fun isCurrentUser(userId: String) = userIdSubject.value?.orNull() == userId

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    ) {
        logger.d(
            "JAVASCRIPT: updateUser(userId = $userId, sessionId = $sessionId, segments = $segments" +
                ")"
        )
        // Reuses the loaded script but starts the new user with empty synced query state. Only
        // cached events are replayed, as event history.
        jsEngine?.let { jsEngine ->
            initializeSession(
                jsEngine = jsEngine,
                userId = userId,
                sessionId = sessionId,
                newSyncedQueryState = emptyMap(),
                cachedEvents = cachedEvents,
                // Don't double send
                unprocessedEvents = emptyList(),
                thirdPartyData = thirdParty,
                newSegments = segments,
                newLookalikeData = lookalike,
                maxEvents = maxCachedEvents
            )
        } ?: error("Engine not initialized")
        logger.d("JAVASCRIPT: updateUser($sessionId) end")
    }

    /**
     * * Calls the binding to initialize the session given up-to-date JS, synced query state, events and data.
     *
     * * [thirdPartyData] and [newSegments] are kept internally so later environments can be created.
     */
    private fun initializeSession(
        jsEngine: JsEngine,
        userId: String,
        sessionId: String,
        newSyncedQueryState: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdPartyData: Map<String, List<String>>,
        newSegments: Set<String>,
        newLookalikeData: LookalikeData,
        maxEvents: Int
    ) {
        // We don't want to emit query states authoritativeQueryStateChanges if the userId is reported but the engine is still processing
        userIdSubject.onNext(Option.empty())

        // Asks the script which query ids it defines. Stored states and segments are filtered
        // against this set.
        val queriesInJS = queryIds(jsEngine)
        // Drops states for queries the script does not define. Synced {q1, q9} with script queries
        // {q1, q2} leaves {q1}.
        val validQueryState = newSyncedQueryState.filterKeys { queriesInJS.contains(it) }
        val validSegments = newSegments.intersect(queriesInJS)

        // Published before init, so that state_change deltas raised during init merge on top of
        // it. Nothing reaches subscribers yet, because the user id is empty.
        queryStateSubject.onNext(validQueryState)
        // The initial environment has empty segments and traits; the full environment is sent
        // after the events. History size is max(maxEvents + 1000 - unprocessed, 0). For example,
        // maxEvents 500 and 200 unprocessed events keep the last 1300 cached events, while 2000
        // unprocessed events keep none.
        sendQueryStates(
            jsEngine = jsEngine,
            queryStates = validQueryState,
            initialEnvironment = Environment(
                sessionId = sessionId,
                segments = emptyMap(),
                userTraits = emptyMap()
            ),
            // The history contains the full set of events. Need to remove events which we'll send as unsynced below
            initialEventHistory = cachedEvents.takeLast(max(maxEvents + 1000 - unprocessedEvents.size, 0))
        )

        // Unprocessed events go through process_events after init, so the script handles them as
        // new events.
        if (unprocessedEvents.isNotEmpty()) {
            sendEvents(jsEngine, unprocessedEvents)
        }

        // Stores the filtered segments, which updateData later compares against its input.
        this.thirdPartyData = thirdPartyData
        lookalikeData = newLookalikeData
        segments = validSegments
        val environment = buildEnvironment(thirdPartyData, newLookalikeData, validSegments)
        sendEnvironment(jsEngine, environment)
        // Re-enables emission. switchMap subscribes to queryStateSubject and immediately emits the
        // merged states for this user.
        userIdSubject.onNext(Option.just(userId))
    }

    override fun engineScheduler(): Scheduler = scheduler

    /**
     * Context.getCurrentContext and Context.exit act on the calling thread, so the context is
     * released only when this runs on the thread that entered it.
     */
    @Synchronized
    override fun close() {
        // The context stays entered after a failed updateScript too, which leaves jsEngine unset.
        Context.getCurrentContext()?.let {
            Context.exit()
        }
        jsEngine = null
    }

    private fun sendEnvironment(jsEngine: JsEngine, environment: Environment) {
        val environmentJs = environmentAdapter.toJson(environment)
        sendUpdateEnvironment(jsEngine = jsEngine, environmentJs = environmentJs)
    }

    private fun sendEvents(jsEngine: JsEngine, events: List<Event>) {
        val eventsJs = eventListAdapter.toJson(events)
        sendProcessEvents(jsEngine = jsEngine, eventsJs = eventsJs)
    }

    /**
     * The result must be a List whose elements are all Strings, or this throws
     * IllegalArgumentException. Duplicate ids collapse into one. An empty list gives an empty set,
     * which then filters out every stored state and segment.
     */
    private fun queryIds(jsEngine: JsEngine): Set<String> {
        val allResult: Any? = evaluate(jsEngine, "query_ids()")
        return (allResult as? List<*>)
            .toOption()
            .flatMap(StringListOptionMapper())
            .map(ListToSetMapper())
            .getOrElse { throw IllegalArgumentException("query_ids is returning an incorrect type: $allResult") }
    }

    /**
     * For example, third-party {"v": ["x", "y"]} with segments {"s1"} gives segments {"v": {x:
     * true, y: true}, "1p": {s1: true}}. A third-party key named "1p" is overwritten by the
     * first-party entry. Each lookalike model becomes id -> {"1p": weights}; when model ids
     * repeat, the last one wins.
     */
    private fun buildEnvironment(
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    ): Environment {
        val segmentsTraits =
            thirdPartyData
                .mapValues { it.value.map { key -> key to true }.toMap() }
                .toMutableMap()
                .apply { put("1p", segments.map { it to true }.toMap()) }
        val timApiTraits = lookalikeData
            .models
            .map { it.id to mapOf("1p" to it.weights) }
            .toMap()
        return Environment(segments = segmentsTraits, userTraits = timApiTraits)
    }

    /**
     * The scope holds the script's globals and the SDK binding, and every evaluate call runs
     * against it.
     */
    private data class JsEngine(val context: Context, val scope: ScriptableObject)

    /**
     * Tags each state map with the user id captured when switchMap received it.
     */
    private class UserIdQueryStatesMapper(private val userId: String) :
        Function<Map<String, QueryState>, Pair<String, Map<String, QueryState>>> {

        override fun apply(t: Map<String, QueryState>): Pair<String, Map<String, QueryState>> = userId to t
    }

    /**
     * Keeps the user id and turns the state map into a list of Ints through the segments()
     * extension.
     */
    private class SegmentsMapper :
        Function<Pair<String, Map<String, QueryState>>, Pair<String, List<Int>>> {

        override fun apply(t: Pair<String, Map<String, QueryState>>): Pair<String, List<Int>> =
            t.first to t.second.segments()
    }

    /**
     * Returns None if any element is not a String, which makes queryIds throw. An empty list
     * yields Some(empty list).
     */
    private class StringListOptionMapper : (List<*>) -> Option<List<String>> {
        @Suppress("UNCHECKED_CAST")
        override fun invoke(list: List<*>): Option<List<String>> =
            if (list.all { it is String }) Some(list as List<String>) else None
    }

    private class ListToSetMapper : (List<String>) -> Set<String> {
        override fun invoke(list: List<String>): Set<String> = list.toSet()
    }
}

/**
 * Returns the Engine interface rather than the class. A null engineTracker turns off every
 * trackCall, since each call site uses a safe call.
 */
internal fun createEngine(
    moshi: Moshi,
    errorReporter: ErrorReporter,
    logger: Logger,
    engineTracker: EngineTracker?
): Engine = RhinoEngine(
    moshi = moshi,
    errorReporter = errorReporter,
    logger = logger,
    engineTracker
)
