/*
 * Fans analytics calls out to a list of metrics providers, with the instance supplied by a
 * companion built from SingletonHolder and the private constructor. It also acts as activity
 * lifecycle callbacks. The provider list stays empty until a MainMobileActivity is created, when
 * providers are built and initialized, and activity start and stop events are then forwarded to
 * each one. Only the sendMetrics calls check the metricsEnabled flag loaded from secure
 * preferences. User properties, identity, user events and dispatch go through whatever the flag
 * is, and setActive changes both the flag and its stored value.
 */
package com.allevan.android.goevent.goframework.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.metrics.provider.FirebaseMetricsProvider
import com.allevan.android.goevent.goframework.metrics.provider.MetricsProvider
import com.allevan.android.goevent.goframework.metrics.provider.WelredorMetricsProvider
import com.allevan.android.goevent.goframework.metrics.provider.QuantcastMetricsProvider
import com.allevan.android.goevent.goframework.metrics.provider.SegmentMetricsProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import com.allevan.android.goevent.root.mobile.MainMobileActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GOAnalyticsManager private constructor(private val context: Context) : GOManager, Application.ActivityLifecycleCallbacks {

    // providers
    private var providers = mutableListOf<MetricsProvider>()
    // The opt-out stored by setActive is read back at each start
    var metricsEnabled = SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getMetricsKey(), true)

    private val logTag = GOAnalyticsManager::class.java.simpleName

    companion object : SingletonHolder<GOAnalyticsManager, Context>(::GOAnalyticsManager) {
        @JvmStatic
        fun processUserMetricsValue(value: Any?): String? {
            return when (value) {
                is String -> when {
                    value.isNotBlank() -> value
                    else -> "null"
                }
                is Int -> value.toString()
                null -> "null"
                else -> {
                    value.toString()
                }
            }
        }
    }

    /**
     * Appends to the existing list and returns that same list, so the caller's assignment keeps
     * the same object. The advertising id fetch is launched in the background and is not awaited
     * before the providers initialize.
     */
    private fun createProviders(activity: FragmentActivity): MutableList<MetricsProvider> {
        GlobalScope.launch {
            loadAdvertisingId()
        }

        providers.add(FirebaseMetricsProvider(activity))
        providers.add(QuantcastMetricsProvider((context.applicationContext as Application)))
        providers.add(WelredorMetricsProvider((context.applicationContext as Application)))
        // Segment is only added when enabled and a write key is set
        if (GOConfigManager.from(context)
                        .getBoolean("segmentio_enabled") && "YOUR_SEGMENT_WRITE_KEY".isNotEmpty())
            providers.add(SegmentMetricsProvider(context))

        // Initialize all providers
        providers.forEach {
            // Initialization starts only after every provider has been added, and runs in
            // insertion order.
            it.initializeProvider()
        }

        return providers
    }

    /**
     * Has no effect, so the providers and the flag survive a flush.
     */
    override fun flush(context: Context?) {
        // Do nothing
    }

    fun sendMetrics(metrics: GOMetrics) {
        // When disabled, no provider sees the event; otherwise each one receives it in list order.
        if (!metricsEnabled) {
            return
        }

        providers.forEach {
            it.sendMetrics(metrics)
        }
    }

    /**
     * Uses the same gate as the single-argument form, but also passes the given activity to each
     * provider.
     */
    fun sendMetrics(metrics: GOMetrics, customActivity: Activity) {
        if (!metricsEnabled) {
            return
        }

        providers.forEach {
            it.sendMetrics(metrics, customActivity)
        }
    }

    /**
     * Unlike sendMetrics, this does not check metricsEnabled.
     */
    fun setUserProperty(userProperty: Bundle) {
        providers.forEach {
            it.sendUserProperties(userProperty)
        }
    }

    fun setUserPropertyToSpecificProvider(userProperty: Bundle, provider: MetricsProvider.Provider) {
        // Only providers of the matching type receive the bundle; when none matches, nothing is
        // sent.
        providers.filter {
            it.provider == provider
        }.forEach {
            it.sendUserProperties(userProperty)
        }
    }

    fun setUserPropertyExcluding(userProperty: Bundle, provider: MetricsProvider.Provider) {
        // The inverse of the specific-provider call: every provider except those of the given type
        // receives the bundle.
        providers.filter {
            it.provider != provider
        }.forEach {
            it.sendUserProperties(userProperty)
        }
    }

    fun identifyUser(identity: String) {
        providers.forEach {
            it.identifyUser(identity)
        }
    }

    fun setUserPropertiesFromBigArray(data: ArrayList<*>, maxProperties: Int, propertyNameFormat: String, propertyNumberName: String) {
        providers.forEach {
            it.processBigArrayMetrics(data, maxProperties, propertyNameFormat, propertyNumberName)
        }
    }

    /**
     * The in-memory flag changes at once. Preferences are written only when the stored value
     * differs, and in that case the basic-metrics marker is set to true as well. For example, with
     * true stored, setActive(false) writes false plus the marker, while a second setActive(false)
     * writes nothing.
     */
    fun setActive(active: Boolean) {
        metricsEnabled = active

        val pref = SecureSharedPreferences("goevent", context)
        val oldValue = pref.getBoolean(GOUtils.getMetricsKey(), true)
        if (oldValue != active) {
            pref.putBoolean(GOUtils.getMetricsKey(), active)
            pref.putBoolean(GOUtils.getNewBasicMetrics(), true)
        }
    }

    fun sendUserEvent(name: String, properties: Bundle) {
        providers.forEach {
            it.sendUserEvent(name, properties)
        }
    }

    fun resetProvider(provider: MetricsProvider.Provider) {
        // Resets only the first provider of that type. If none exists, such as before the
        // providers are created, nothing happens.
        findProvider(provider)?.reset()
    }

    private fun findProvider(provider: MetricsProvider.Provider): MetricsProvider? =
            providers
                    .firstOrNull { it.provider == provider }

    /**
     * Runs on the IO dispatcher and stores the id under the advertising-id key. Any exception is
     * only logged, which leaves the stored value unchanged.
     */
    private suspend fun loadAdvertisingId() = withContext(Dispatchers.IO) {
        try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            SecureSharedPreferences("goevent", context).putString(GOUtils.getAdvertisingIdKey(), adInfo.id)
        } catch (e: Exception) {
            Log.w(logTag, "Error fetching ad info " + e.localizedMessage)
        }
    }

    /**
     * Providers are built once, when the first MainMobileActivity is created. Until then the list
     * is empty and every dispatch below does nothing.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity is MainMobileActivity && providers.isEmpty()) {
            providers = createProviders(activity)
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        // Forwarded for every activity type, not only MainMobileActivity.
        providers.forEach {
            it.activityStarted(activity)
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        providers.forEach {
            it.activityStopped(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // no-op
    }

    override fun onActivityPaused(activity: Activity?) {
        // no-op
    }

    override fun onActivityResumed(activity: Activity?) {
        // no-op
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        // no-op
    }

    /**
     * Does not check metricsEnabled; each provider's dispatch is called in list order.
     */
    fun dispatchMetrics() {
        providers.forEach {
            it.dispatch()
        }
    }
}
