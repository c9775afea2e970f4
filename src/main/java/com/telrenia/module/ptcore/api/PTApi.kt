/*
 * Builds the Retrofit client for the mobile app API on an OkHttp stack with optional disk caching,
 * an offline cache fallback, bearer-token auth and debug body logging, and keeps the attendee
 * session (attendee id, JWT, expiry, QR code, tags) in the cache provider. saveRegInfo writes the
 * token and expiry that the auth interceptor reads on every request, and logout clears them.
 * getTags answers from a comma-joined cached list and calls the API only when that list is empty
 * or a refresh is forced. The class also serves as a QR provider by reading a per-event cache key.
 */
package com.telrenia.module.ptcore.api

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonArray
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.api.qr.PTQrProvider
import com.telrenia.module.ptcore.cache.PTCacheProvider
import com.telrenia.module.ptcore.logging.verbose
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class PTApi(internal val context: Context,
                     val brandId: String,
                     val mobileAppId: String,
                     val platformEventId: String,
                     endpoint: String,
                     internal val qrProvider: PTQrProvider? = null,
                     internal val idProvider: PTDeviceIdProvider,
                     internal val cache: PTCacheProvider,
                     cacheRequests: Boolean = true,
                     requestHandler: PTRequestInterceptorHandler = object : PTRequestInterceptorHandler {}
): PTQrProvider {

    internal val updateTrigger = UpdateTrigger()
    internal val os = "Android"


    internal val retrofit: Retrofit
    internal val mobileAppApi: MobileAppApi

    init {
        // OkHttp runs application interceptors in the order they are added. With caching on, the
        // offline rewrite runs first, then auth, and logging runs last, so the logged request
        // already carries the Authorization header.
        val builder = if (cacheRequests) createCachedBuilder() else createBuilder()
        // Attach the JWT to every request while a non-expired one is cached
        builder.addInterceptor { chain: Interceptor.Chain ->
            val jwt = runBlocking { getValidJwtToken() }
            // The handler may replace the request before the header is added.
            val originalRequest = requestHandler.onRequest(chain.request())
            if (jwt != null) {
                chain.proceed(originalRequest.newBuilder()
                    .addHeader("Authorization", "Bearer $jwt")
                    .build())
            } else {
                chain.proceed(originalRequest)
            }
            }
        if (PTCore.core.isDebug) {
            val logging = HttpLoggingInterceptor()
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(logging)
        }
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)

        retrofit = Retrofit.Builder()
            .baseUrl(endpoint)
            .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()

        mobileAppApi = retrofit.create(MobileAppApi::class.java)
    }

    private fun createCachedBuilder() : OkHttpClient.Builder {

        // 5 * 1024 * 1024 = 5,242,880 bytes, stored under the app's cache directory.
        val cacheSize: Long = 5 * 1024 * 1024 // 5 MB
        val cache = Cache(context.cacheDir, cacheSize)

        val builder = OkHttpClient.Builder()
            .cache(cache)
            .addNetworkInterceptor(CacheHeaderInterceptor.interceptor)
            // When offline, answer from the cache even if the entry is stale
            .addInterceptor { chain: Interceptor.Chain ->
                var request = chain.request()
                if (!isNetworkAvailable()) {
                    request = request.newBuilder().header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=$maxStaleSeconds"
                    ).removeHeader("Pragma").build()
                }
                chain.proceed(request)
            }

        return builder
    }

    private fun createBuilder() : OkHttpClient.Builder {
        return OkHttpClient.Builder()
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // This returns false when there is no active network at all.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    override suspend fun getQrCode(): String? = withContext(Dispatchers.IO) {
        // logout clears this same key.
        val qrKey = "qr_${platformEventId}"
        return@withContext cache.getString(qrKey)
    }

    suspend fun getTags(forceRefresh: Boolean = false) : List<String> = withContext(Dispatchers.IO) {

        val tagsKey = "tags"

        val tagsString = cache.getString(tagsKey)
        // Splitting an empty string would yield [""], so the empty case is handled first. For
        // example, "vip,speaker" becomes ["vip", "speaker"].
        val tags = if (tagsString.isEmpty()) emptyList() else tagsString.split(',')
        if (tags.isEmpty() || forceRefresh) {

            val tagResponse = mobileAppApi
                .getAttendeeInfo(brandId, platformEventId, qrCode().orEmpty())
                .await()

            val json = tagResponse.body()
            verbose(this, "Tags JSON: $json")
            val customAnswers: JsonArray? = json?.getAsJsonArray("customAnswers")
            val answers: List<String>? = if (json != null && customAnswers != null) {
                // Each answer can itself hold several comma-separated tags, and these are
                // flattened. For example, ["a,b", "c"] becomes ["a", "b", "c"].
                customAnswers.map {
                    val string = it.asString
                    string.split(',')
                }.flatten()
            } else {
                null
            }
            // Nothing is stored when the body or customAnswers is missing. An empty list is stored
            // as "", so the next call fetches again.
            answers?.let {
                cache.storeString(tagsKey, answers.joinToString(","))
            }

            return@withContext answers ?: emptyList()

        } else {

            return@withContext tags
        }
    }

    // The injected provider wins, but a null from it still falls back to the cached code.
    suspend fun qrCode() : String? = qrProvider?.getQrCode() ?: getQrCode()

    suspend fun logout() {
        cache.storeString("attendeeId", "")
        cache.storeString("jwtToken", "")
        // An expiry of 0 makes getValidJwtToken return null, so later requests go out
        // unauthenticated.
        cache.storeLong("jwtExpiration", 0L)
        cache.storeString("qr_$platformEventId", "")
        cache.storeString("tags", "")
    }

    suspend fun saveRegInfo(attendeeId: String, jwtToken: String?, jwtExpiration: Date?) {
        cache.storeString("attendeeId", attendeeId)
        // A null token or expiry leaves the previously stored value in place.
        jwtToken?.let {
            cache.storeString("jwtToken", it)
        }
        jwtExpiration?.let {
            cache.storeLong("jwtExpiration", it.time)
        }
    }

    private suspend fun getValidJwtToken() : String? {

        val jwtExpiration = cache.getLong("jwtExpiration")
        // Zero or negative values mean no token; a token is returned only while its expiry is
        // still in the future.
        val expires = if (jwtExpiration > 0) Date(jwtExpiration) else null

        return if (expires != null && expires.after(Date())) {
            cache.getString("jwtToken")
        } else {
            null
        }
    }
}
