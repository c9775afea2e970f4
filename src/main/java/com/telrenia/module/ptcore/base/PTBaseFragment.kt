/*
 * Passes callbacks to the host activity and to every fragment in its fragment tree that implements
 * a given interface. It also runs coroutines on the main thread under a job that lives from
 * onCreate to onDestroy. Finally, it supplies view models that receive the template fetcher stored
 * in the fragment's arguments. The launch helpers need onCreate to have run first, because the job
 * is only assigned there.
 */
package com.telrenia.module.ptcore.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.media.PTMediaLoader
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Argument key under which getConfiguredViewModel looks for a parcelable IJsonConfigFetcher.
 */
const val TEMPLATE_FETCHER = "TEMPLATE_FETCHER"

open class PTBaseFragment : Fragment() {

	/**
	 * Assigned in onCreate and cancelled in onDestroy; calling any onUI variant before onCreate
	 * throws, because the lateinit is still unset.
	 */
	private lateinit var job: Job

	protected val core = PTCore.core

	/**
	 * Re-read on each launch, so coroutines become children of the current job and are dispatched
	 * on the main thread.
	 */
	private val coroutineContext: CoroutineContext
		get() = job + Dispatchers.Main

	/**
	 * The activity is asked first, then the fragment tree depth first; the first f that returns
	 * true ends the search with true, and a missing activity or no taker gives false.
	 */
	inline fun <reified Listener> withAnyFlowListener(noinline f: (Listener) -> Boolean) : Boolean {
		activity?.let {
			if (it is Listener && f(it))
				return true
		}

		val rootFragments = activity?.supportFragmentManager?.fragments ?: return false
		if (rootFragments.let {
			checkFragmentsFlow(f, it, Listener::class.java)
		}) {
			return true
			}
		return false
		}

	/**
	 * Unlike withAnyFlowListener this never stops early; the activity and every matching fragment
	 * get f, with the listener as both receiver and argument.
	 */
	inline fun <reified Listener> withAnyListener(noinline f: Listener.(Listener) -> Unit) {
		activity?.let {
			if (it is Listener)
				f(it, it)
		}


		val rootFragments = activity?.supportFragmentManager?.fragments ?: return
		rootFragments.let {
			checkFragments({ l: Listener -> f(l, l) }, it, Listener::class.java)
		}
	}

	/**
	 * Calls f on the activity only, when it implements T; the receiver string names the caller in
	 * the log otherwise.
	 */
	inline fun <reified T> String.hookActivityInterface(f: (T) -> Unit) {
		val host = activity
		if (host is T) f(host) else debug("$this: activity does not implement ${T::class.java.simpleName}")
	}

	/**
	 * Offers the message to the activity and/or the fragments implementing T, until one handles it
	 * (f returns anything but false). Returns whether one did.
	 */
	inline fun <reified T> onHandlerMessage(withActivity: Boolean, withFragment: Boolean, noinline f: T.() -> Any?): Boolean {
		// A block that ends in Unit or any other non-false value counts as handled; only an
		// explicit false passes the message on.
		val handle: (T) -> Boolean = { it.f() != false }
		val host = activity
		if (withActivity && host is T && handle(host)) return true
		val fs = host?.supportFragmentManager?.fragments ?: return false
		// Returns false when there is no activity, even if withActivity was false.
		return withFragment && checkFragmentsFlow(handle, fs, T::class.java)
	}

	fun Boolean.onFalse(f: () -> Unit) {
		if (!this) f()
	}

	@PublishedApi
	internal fun <Listener> checkFragments(f: (Listener) -> Unit, fs: List<Fragment>, clazz: Class<Listener>) {
		fs.forEach {
			val isListener = clazz.isAssignableFrom(it.javaClass)
			if (it != this && isListener)
				f(clazz.cast(it)!!)
			it.childFragmentManager.fragments.let { children ->
				checkFragments(f, children, clazz)
			}
		}
	}

	@PublishedApi
	internal fun <Listener> checkFragmentsFlow(f: (Listener) -> Boolean, fs: List<Fragment>, clazz: Class<Listener>) : Boolean {
		fs.forEach {
			val isListener = clazz.isAssignableFrom(it.javaClass)
			if (it != this && isListener) {
				if (f(clazz.cast(it)!!)) {
					return true
				}
			}
			it.childFragmentManager.fragments.let { children ->
				if (checkFragmentsFlow(f, children, clazz))
					return true
			}
		}

		return false
	}

	protected fun ml(): PTMediaLoader {
		return core.mediaLoader()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A SupervisorJob keeps one failed child from cancelling the other launches.
		job = SupervisorJob()
	}

	override fun onDestroy() {
		// Cancels every coroutine started through the onUI helpers, so their results are not
		// delivered after destruction.
		job.cancel()
		super.onDestroy()
	}

	fun <T> onUI(f: suspend () -> T) {
		onUI(f, null, null)
	}

	fun <T> onUI(reload: suspend () -> T, onSuccess: (T) -> Unit) {
		onUI(reload, onSuccess, null)
	}

	/**
	 * r and err run on the main thread; an exception thrown by r is also caught and sent to err,
	 * or logged.
	 */
	fun <T> onUI(f: suspend () -> T, r: ((T) -> Unit)? = null, err: ((Throwable) -> Unit)? = null) {
		GlobalScope.launch(coroutineContext) {
			try {
				val result = f()
				r?.invoke(result)
			} catch (_: CancellationException) {
				debug("Job was cancelled")
			} catch (e: Throwable) {
				// When err is set, invoking it yields Unit, so the elvis only logs when err is
				// null.
				err?.invoke(e) ?: error(e)
			}
		}
	}

	/**
	 * Reads the channel until it is closed, passing each item to r; a channel that is never closed
	 * keeps the coroutine alive until onDestroy.
	 */
	fun <T> onUIChannel(f: suspend () -> ReceiveChannel<T>, r: ((T) -> Unit)? = null, err: ((Throwable) -> Unit)? = null) {
		GlobalScope.launch(coroutineContext) {
			try {
				for (item in f()) {
					r?.invoke(item)
				}
			} catch (_: CancellationException) {
				debug("Job was cancelled")
			} catch (e: Throwable) {
				err?.invoke(e) ?: error(e)
			}
		}
	}

	/**
	 * Collects the whole flow; a failure in the flow or in r ends collection and goes to err or
	 * the log.
	 */
	fun <T> onUIFlow(f: suspend () -> Flow<T>, r: ((T) -> Unit)? = null, err: ((Throwable) -> Unit)? = null) {
		GlobalScope.launch(coroutineContext) {
			try {
				f().collect {
					r?.invoke(it)
				}
			} catch (_: CancellationException) {
				debug("Job was cancelled")
			} catch (e: Throwable) {
				err?.invoke(e) ?: error(e)
			}
		}
	}

	inline fun <reified T: PTBaseViewModel<*>> getConfiguredViewModel(
		factory: ViewModelProvider.Factory? = null
	) = getConfiguredViewModel(T::class.java, factory)

	/**
	 * The fetcher (null without arguments or key) is assigned on every call, so even an existing
	 * view model from the provider gets its template loader rebuilt; a null factory uses the
	 * default one.
	 */
	fun <T : PTBaseViewModel<*>> getConfiguredViewModel(
		type: Class<T>,
		factory: ViewModelProvider.Factory? = null
	) : T {
		val templateFetcher = arguments?.getParcelable<IJsonConfigFetcher>(TEMPLATE_FETCHER)
		val viewModel: T = ViewModelProviders.of(this, factory).get(type)
		viewModel.templateFetcher = templateFetcher

		return viewModel
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
