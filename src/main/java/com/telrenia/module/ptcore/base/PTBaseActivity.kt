/*
 * Ties coroutine launching to the activity lifecycle and adds view-model and deeplink helpers. A
 * SupervisorJob made in onCreate and cancelled in onDestroy is the parent of every coroutine that
 * onUI and onUIChannel start on the main dispatcher, so their callbacks may touch views. Both
 * helpers catch all failures: cancellation is logged at debug level, and anything else goes to the
 * caller's callback or the error logger. The deeplink helpers pass the intent's data URI to the
 * core's deeplink handler.
 */
package com.telrenia.module.ptcore.base

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.media.PTMediaLoader
import java.io.UnsupportedEncodingException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * Base activity with coroutine helpers bound to its lifecycle
 */
open class PTBaseActivity : AppCompatActivity() {
    protected val core = PTCore.getCore()
    private lateinit var job: Job

    /**
     * Read on every launch, so calling onUI or onUIChannel before onCreate fails because job is
     * uninitialised; the job in this context makes each launch a child of job despite GlobalScope.
     */
    private val jobContext: CoroutineContext get() = job + Dispatchers.Main

    /**
     * Fetches ViewModel from ViewModelFactory and assign template fetcher
     *
     * @param type
     *      Class of the ViewModel to fetch
     * @param factory
     *      ViewModelFactory for present ViewModel
     * @see IJsonConfigFetcher
     */
    protected fun <T: PTBaseViewModel<*>> getConfiguredViewModel(type: Class<T>, factory: ViewModelProvider.Factory? = null): T {
        // Null when the extra is absent; a parcelable of another type makes the cast throw
        // ClassCastException.
        val templateFetcher = intent?.getParcelableExtra<Parcelable>(TEMPLATE_FETCHER) as IJsonConfigFetcher?
        val viewModel = ViewModelProviders.of(this, factory).get(type).apply {
            // Reassigned on each call, even when the provider returns an existing instance.
            this.templateFetcher = templateFetcher
        }

        return viewModel
    }

    protected fun ml(): PTMediaLoader = core.mediaLoader()

    fun getFragmentFromDeeplinkOrNull(): PTBaseFragment? {
        val deeplink = intent?.data
        if(deeplink == null) {
            warn("No deeplink provided")
            return null
        }
        return PTCore.getCore().deeplinkHandler().getFragmentOrNull(deeplink)
    }

    @Throws(UnsupportedEncodingException::class)
    fun getFragmentFromDeeplinkOrThrow(): PTBaseFragment? {
        // Unlike the OrNull variant, a missing data URI throws instead of logging and returning
        // null.
        val deeplink = intent?.data ?: throw IllegalArgumentException("Deeplink must be defined in Intent's Data")
        return PTCore.getCore().deeplinkHandler().getFragmentOrThrow(deeplink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A SupervisorJob keeps one failed child from cancelling its siblings.
        job = SupervisorJob()
    }

    override fun onDestroy() {
        // Cancels every coroutine launched through jobContext before the activity is torn down.
        job.cancel()
        super.onDestroy()
    }

    fun <T> onUI(f: suspend () -> T, r: ((T)->Unit)? = null, err: ((Throwable)->Unit)? = null) {
        GlobalScope.launch (jobContext) {
            try {
                val result = f()
                if (r!=null) {
                    r(result)
                }
            } catch (e: CancellationException) {
                // Cancellation, including from onDestroy, is only logged, and r is not called.
                debug("Job was cancelled")
            } catch (e: Throwable) {
                if (err!=null) {
                    err(e)
                } else {
                    error(e)
                }
            }

        }
    }

    fun <T> onUIChannel(f: suspend () -> ReceiveChannel<T>, r: ((T)->Unit)? = null, err: ((Throwable)->Unit)? = null) {
        GlobalScope.launch (jobContext) {
            try {
                val channel = f()
                // Loops until the channel is closed, and drains its events even when r is null.
                for (event in channel) {
                    if (r!=null) {
                        r(event)
                    }
                }
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                if (err!=null) {
                    err(e)
                } else {
                    error(e)
                }
            }

        }
    }

    /**
     * Fire-and-forget overload that discards the result and sends failures to the error logger.
     */
    fun <T> onUI(f: suspend () -> T) = onUI(f, null, null)
}
