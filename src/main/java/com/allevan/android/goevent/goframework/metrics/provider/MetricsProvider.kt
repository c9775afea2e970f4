package com.allevan.android.goevent.goframework.metrics.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale

/**
 * Abstract class that any metrics provider must inherit from
 */
abstract class MetricsProvider(open val context: Context) : GoogleApiClient.ConnectionCallbacks {
    /**
     * Google Api Client used for Location Services
     */
    protected var googleApiClient: GoogleApiClient? = null

    /**
     * Secured shared preferences to access stored data
     */
    private lateinit var preferences: SecureSharedPreferences

    /**
     * Metrics provider from this partner in Enum
     */
    abstract val provider: Provider

    /**
     * Initialize the given metrics provider
     */
    open fun initializeProvider() {

        // preferences is lateinit, so reading it before initializeProvider runs throws.
        preferences = SecureSharedPreferences("goevent", context)

        preferences.getString(GOUtils.getGcUserIdKey(), "")

        // This provider is registered for connection callbacks. onConnected and
        // onConnectionSuspended do nothing here.
        googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build()
        googleApiClient?.connect()
    }

    /**
     * Empty by default; providers may override it to set up users' properties
     */
    protected open fun initializeUserProperties() {
    }

    /**
     * Send user's unique identifier to the given analytics
     */
    open fun identifyUser(identity: String) {}

    abstract fun reset()

    /**
     * Send events to the given analytics that tracks user's actions
     * such as taps on some buttons, or some actions, including error tracking
     */
    abstract fun sendMetrics(metrics: GOMetrics)

    /**
     * Send events to the given analytics that tracks user's actions
     * such as taps on some buttons, or some actions, including error tracking
     */
    abstract fun sendMetrics(metrics: GOMetrics, customActivity: Activity)

    /**
     * Send events to the given analytics that tracks user's actions
     * such as taps on some buttons, or some actions, including error tracking
     * First parameter eventName is the event to send
     * second parameter bundle may the params that usually event needs
     */
    open fun sendUserEvent(eventName: String, properties: Bundle) {}

    /**
     * Send user's inherent properties to the given analytics
     */
    abstract fun sendUserProperties(properties: Bundle)

    /**
     * Process big array that are used to store users favorite's artists or persona
     * The values are joined into chunks that fit below MAX_URL_LENGTH, stored in
     * numbered properties built from propertyNameFormat, and the array size is sent
     * under propertyNumberName
     */
    fun processBigArrayMetrics(data: ArrayList<*>, maxProperties: Int, propertyNameFormat: String, propertyNumberName: String) {
        // This name is built with the largest index so the chunk limit leaves room for any
        // property name. For example, with "mac_%d" and maxProperties 10 the name is "mac_10" (6
        // chars), so the limit is 32000 - 6 - 2 = 31986.
        val longestPropertyName = String.format(Locale.US, propertyNameFormat, maxProperties)
        val stringBuilderLimitSize = MAX_URL_LENGTH - longestPropertyName.length - 2

        // The list of joined chunks
        val chunks: MutableList<String> = ArrayList()
        // The string builder used to join the values
        val stringBuilder = StringBuilder()

        for (item in data) {
            // Once maxProperties chunks exist, the remaining items are skipped. data.size still
            // counts them in the final bundle.
            if (chunks.size >= maxProperties)
                continue

            val textData = processUserMetricsValue(item)

            // If the maximum number of allowed characters is reached in stringBuilder
            if (textData.length + stringBuilder.length > stringBuilderLimitSize) {
                chunks.add(stringBuilder.toString())
                stringBuilder.setLength(0)
            }
            // Every value is followed by a comma, including the last one in a chunk. For example,
            // "a" and "b" give "a,b,".
            stringBuilder.append("$textData,")
        }

        // Adding the last chunk to the list
        if (stringBuilder.isNotEmpty()) {
            chunks.add(stringBuilder.toString())
        }

        val maxValue = java.lang.Math.min(chunks.size, maxProperties)
        // Fill the user Properties first, numbered from 1
        for (propertyIndex in 1..maxValue) {
            val propertyName = String.format(Locale.US, propertyNameFormat, propertyIndex)

            val bundle = bundleOf(propertyName to chunks[propertyIndex - 1])
            sendUserProperties(bundle)
        }

        // Then fill the extra properties if necessary
        val finalBundle = bundleOf(propertyNumberName to data.size)

        finalBundle.putInt(propertyNumberName, data.size)
        if (chunks.size < maxProperties) {
            for (propertyIndex in maxValue + 1..maxProperties) {
                val propertyName = String.format(Locale.US, propertyNameFormat, propertyIndex)

                // Numbered properties past those filled are put with a null value.
                // FirebaseMetricsProvider turns that null into the string "null".
                finalBundle.putString(propertyName, null)
            }
        }
        sendUserProperties(finalBundle)
    }

    protected fun processPropertyBundle(bundle: Bundle): Bundle? {

        val keys = bundle.keySet()

        for (key in keys) {
            // Values are replaced in place, so the caller's bundle is changed. The same bundle is
            // returned, never null.
            bundle.putString(key, processUserMetricsValue(bundle.get(key)))
        }

        return bundle
    }

    open fun activityStarted(activity: Activity?) {}

    open fun activityStopped(activity: Activity?) {}

    open fun dispatch() {}

    /**
     * Internal method that returns the metric value as a String,
     * or "NULL" when it is empty or neither a String nor an Int
     */
    protected fun processUserMetricsValue(metricsValue: Any?): String {
        // "NULL" is the result for null, for empty strings and for any type other than String or
        // Int. For example, the Long 5L gives "NULL".
        var processedValue = "NULL"
        if (metricsValue is String)
            processedValue = if (metricsValue.isNotEmpty()) metricsValue else "NULL"
        else if (metricsValue is Int)
            processedValue = metricsValue.toString()

        return processedValue
    }

    override fun onConnected(bundle: Bundle?) {}
    override fun onConnectionSuspended(cause: Int) {}

    /**
     * providerName is a readable label for each provider.
     */
    enum class Provider(val providerName: String) {
        FIREBASE("Firebase Metrics"),
        QUANTCAST("Quantcast Metrics"),
        WELREDOR("Welredor Metrics"),
        SEGMENT("Segment Metrics")
    }

    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms, which is five minutes.
         */
        const val MAX_LOCATION_AGE = 5 * 60 * 1000L
        /**
         * Upper bound on the length of one joined chunk in processBigArrayMetrics.
         */
        const val MAX_URL_LENGTH = 32000
    }
}
