package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Interface to query and save the vendors for which the user has approved analytics.
 */
class ConsentProvider internal constructor(context: Context) {
    /**
     * The endpoint is the configured base with "/api/v1" appended, so a base of "X" gives
     * "X/api/v1".
     */
    private val baseUrl: String = run {
        val url = GOTextManager.from(context).getString(501732)
        "$url/api/v1"
    }
    private val token: String = GOTextManager.from(context).getString(501609)
    private val client: OkHttpClient
    private val gson = Gson()

    // The presence of the active vendors entry means that preferences were saved.
    // A missing entry means that all vendors are active.
    private val prefs: SecureSharedPreferences

    init {
        prefs = SecureSharedPreferences("goevent", context)

        client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    fun acceptAllVendors(coroutineScope: CoroutineScope) {
        saveVendors(EvidonVendor.values().toList(), coroutineScope)
    }

    fun acceptSegmentVendor(coroutineScope: CoroutineScope) {
        saveVendors(listOf(EvidonVendor.SEGMENT), coroutineScope)
    }

    private fun postConsent(
        activeVendors: Collection<EvidonVendor>,
        coroutineScope: CoroutineScope
    ): Job {
        // Runs on the IO dispatcher because execute() blocks. The returned Job is not awaited by
        // saveVendors, so the isSuccessful value is discarded. A failed request is dropped here, so
        // it cannot crash the given scope; the choice stays stored.
        return coroutineScope.launch(Dispatchers.IO) {
            val json = buildConsentPayload(activeVendors)
            val request = Request.Builder()
                .url(GOWebServiceUtils.resolve(baseUrl))
                .post(RequestBody.create(MediaType.get("application/json"), json))
                .header("token", token)
                .header("referer", "android")
                .header("User-Agent", "okhttp")
                .build()

            try {
                client.newCall(request).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                false
            }
        }
    }

    val vendors: List<EvidonVendor>
        get() = EvidonVendor.values().toList()

    val activeVendors: MutableSet<EvidonVendor>
        get() {
            // A stored name that no longer matches an enum constant makes valueOf throw
            // IllegalArgumentException.
            val active = prefs.getStringSet(PREF_ACTIVE_VENDORS, null)
            if (active != null) {
                return active.map { EvidonVendor.valueOf(it) }.toMutableSet()
            } else {
                // With nothing saved this returns an empty set, not all vendors. Callers wanting
                // the default-on rule must check hasAnyPreferences or use isMetricEnabled.
                return HashSet()
            }
        }

    /**
     * Persist the accepted vendors and send the result to Evidon.
     * The request is sent asynchronously.
     */
    fun saveVendors(activeVendors: Collection<EvidonVendor>, coroutineScope: CoroutineScope) {
        // The post is only launched here, so the choice is stored whether or not the request later
        // succeeds.
        postConsent(activeVendors, coroutineScope)
        prefs.putStringSet(PREF_ACTIVE_VENDORS, activeVendors.map { it.name }.toMutableSet())
    }

    /**
     * To be called to check if a particular vendor's features must be enabled.
     */
    fun isMetricEnabled(vendor: EvidonVendor): Boolean {
        // Until a choice is saved, every vendor counts as enabled. After that, only stored vendors
        // do, so saving an empty set disables all of them.
        if (hasAnyPreferences()) {
            return activeVendors.contains(vendor)
        } else {
            return true
        }
    }

    /**
     * Checks if the user has already saved its preferences, even if none of the optional
     * vendors were enabled.
     */
    fun hasAnyPreferences(): Boolean {
        // This is true even when the stored set is empty.
        return prefs.contains(PREF_ACTIVE_VENDORS)
    }

    /**
     * Generates the JSON payload required for the endpoint, listing which vendors were
     * active and which were inactive.
     */
    private fun buildConsentPayload(activeVendors: Collection<EvidonVendor>): String {
        val consentAccepted = activeVendors
        // Refused is every vendor not in activeVendors: with vendors A, B, C and only A active,
        // refused is B and C.
        val consentRefused = EvidonVendor.values().toList().subtract(activeVendors)

        val consentAcceptedJson = JsonArray()
        for (vendor in consentAccepted) {
            consentAcceptedJson.add(vendor.id)
        }

        val consentRefusedJson = JsonArray()
        for (vendor in consentRefused) {
            consentRefusedJson.add(vendor.id)
        }

        val dJson = JsonObject()
        dJson.addProperty("submissionDate", System.currentTimeMillis())
        // The id arrays are stored as their JSON text, a string value rather than a nested array.
        dJson.addProperty("consentGiven", consentAcceptedJson.toString())
        dJson.addProperty("consentRefused", consentRefusedJson.toString())

        val jsonObject = JsonObject()
        jsonObject.addProperty("r", "consentRecord")
        jsonObject.add("d", dJson)

        return gson.toJson(jsonObject)
    }

    companion object : SingletonHolder<ConsentProvider, Context>(::ConsentProvider) {

        private const val PREF_ACTIVE_VENDORS = "active_vendors"
    }
}
