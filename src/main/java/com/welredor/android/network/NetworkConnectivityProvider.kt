/*
 * Turns the system's connectivity broadcasts into one shared stream of four coarse states. The
 * first subscriber registers a receiver. The stream then emits the status read at once and again
 * on each broadcast, drops repeats, and replays the latest status to later subscribers. It
 * unregisters the receiver when the last subscriber leaves.
 */
package com.welredor.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.welredor.android.errorreporting.ErrorReporter
import io.reactivex.Observable

internal interface NetworkConnectivityProvider {
    val observable: Observable<Status>

    enum class Status { NOT_CONNECTED, WIFI, MOBILE, OTHER }
}

/**
 * The current connectivity, then each change that the system broadcasts.
 */
internal class NetworkConnectivityProviderImpl(
    private val context: Context,
    private val errorReporter: ErrorReporter
) : NetworkConnectivityProvider {
    /**
     * Lazy, so every caller gets the same shared stream instead of each registering its own
     * receiver.
     */
    override val observable: Observable<NetworkConnectivityProvider.Status> by lazy {
        Observable.create<NetworkConnectivityProvider.Status> { emitter ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = emitter.onNext(status())
            }
            try {
                @Suppress("DEPRECATION")
                context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                // Set only after registration succeeds, so disposing never unregisters a receiver
                // that was not registered.
                emitter.setCancellable { context.unregisterReceiver(receiver) }
            } catch (e: Exception) {
                // A failed registration is reported but not passed downstream. The stream still
                // emits the current status once below and then no changes.
                errorReporter.report("Unable to watch connectivity", e)
            }
            // The status is read right away so subscribers get a value without waiting for a
            // broadcast. A broadcast that repeats it is dropped by distinctUntilChanged.
            emitter.onNext(status())
        }.distinctUntilChanged().replay(1).refCount()
    }

    @Suppress("DEPRECATION")
    private fun status(): NetworkConnectivityProvider.Status {
        // activeNetworkInfo is null when no network is active. That case maps to NOT_CONNECTED.
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A connected network of any type besides Wi-Fi and mobile, Ethernet for example, is
        // reported as OTHER.
        return when {
            info == null || !info.isConnected -> NetworkConnectivityProvider.Status.NOT_CONNECTED
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkConnectivityProvider.Status.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkConnectivityProvider.Status.MOBILE
            else -> NetworkConnectivityProvider.Status.OTHER
        }
    }
}
