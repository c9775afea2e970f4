/*
 * Builds and runs the preload jobs as an updater task. hasWork decides whether a run is due from
 * the superclass check and a stored success flag. doWork turns the fixed feature list and the
 * deeplink handler's mappings into PTPreload objects through the factory, then runs them one after
 * another. Clearing the flag whenever the superclass reports work means a preload repeats after
 * each update, and also on later checks until a run completes.
 */
package com.telrenia

import android.annotation.SuppressLint
import android.content.Context
import com.allevan.android.goevent.goframework.ota.GOAbstractUpdaterTask.Result
import com.allevan.android.goevent.goframework.ota.GOVersionUpdaterChecker
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.preload.PTPreload
import kotlinx.coroutines.runBlocking

class GOPTPreloadTask(
    private val context: Context,
    checkUrl: String?,
    fetchUrl: String?,
    key: String?
) : GOVersionUpdaterChecker(context, checkUrl, fetchUrl, key) {

    // Each entry is a feature type, optionally followed by "/" and an id
    private val featureNames: List<String>
        get() = "discover,artists,playlist,network,infos,url/100001".split(",")

    /**
     * This getter, like the preferences getter below, builds a new instance on every access rather
     * than caching one.
     */
    private val factory: PTGOFactory
        get() = PTGOFactory.from(context)

    private val preferences: SecureSharedPreferences
        get() = SecureSharedPreferences("goevent", context)

    override fun getLogTag(): String = "GOPTPreloadTask"
    override fun getOTAType(): Int = 2

    override fun prepare(): Result {
        return Result.DONE
    }

    @SuppressLint("ApplySharedPref")
    override fun hasWork(): Boolean {
        val hasWork = super.hasWork()
        if (hasWork) {
            // commit writes synchronously, so the flag is already gone before doWork can run and
            // set it again.
            preferences.edit().remove(PRELOAD_SUCCESSFUL).commit()
        }

        // Example: the superclass reports no work but the flag was never written, as on a first
        // launch or after a run that ended in ERROR, so this still returns true.
        return hasWork || !preferences.contains(PRELOAD_SUCCESSFUL)
    }

    @SuppressLint("ApplySharedPref")
    override fun doWork(): Result {
        val itemsToPreload = featureNames
        val deeplinks = PTCore.core.deeplinkHandler().mappingsLinksList()
        val preloadTasks = mutableListOf<PTPreload>()

        itemsToPreload.forEach { item ->
            val (type, id) = if (item.contains("/"))
                // Example: "url/100001" gives type "url" and id "100001", and limit = 2 keeps any
                // further slashes inside the id; "discover" gives ("discover", null).
                item.split("/", limit = 2).let { it[0] to it[1] }
            else item to null

            // Types the factory does not support are skipped silently, and a null preload from the
            // factory is skipped too.
            if (factory.supportsType(type)) {
                factory.getPreloadOrNull(type, id)?.let {
                    verbose("Preloading feature $item")
                    preloadTasks.add(it)
                }
            }
        }

        deeplinks.forEach { deeplink ->
            factory.getPreloadFromDeeplinkOrNull(deeplink)?.let {
                verbose("Preloading deeplink $deeplink")
                preloadTasks.add(it)
            }
        }

        return try {
            verbose("Running ${preloadTasks.size} preload tasks")
            preloadTasks.forEach {
                try {
                    // Each task blocks the worker thread until it finishes, so the tasks run in
                    // sequence in list order.
                    runBlocking {
                        it.run()
                    }
                } catch (t: Throwable) {
                    // One failing task is only logged, so the rest still run and the success flag
                    // is still written.
                    warn(t, "Preload failure")
                }
            }

            preferences.putBoolean(PRELOAD_SUCCESSFUL, true)
            verbose("Preload complete")
            Result.DONE
        } catch (e: Throwable) {
            // ERROR is reached only through failures outside the per-task catch, such as a failure
            // while writing the flag.
            warn(e, "Error while running preload")
            Result.ERROR
        }
    }

    private companion object {
        private const val PRELOAD_SUCCESSFUL = "PT_PRELOAD_SUCCESSFUL"
    }
}
