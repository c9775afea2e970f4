/*
 * A base view model whose style template comes from a loader that the subclass builds from a JSON
 * config fetcher. Setting templateFetcher rebuilds or clears that loader, and getStyleTemplate
 * loads through it.
 */
package com.telrenia.module.ptcore.base

import android.content.Context
import androidx.lifecycle.ViewModel
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.media.PTMediaLoader

abstract class PTBaseViewModel<StyleTemplate> : ViewModel() {

	internal var templateLoader: IPTTemplateLoader<StyleTemplate>? = null

	protected val core = PTCore.core

	var templateFetcher: IJsonConfigFetcher? = null
		/**
		 * The loader is built before the field is stored; assigning null drops the loader, so
		 * getStyleTemplate then returns null.
		 */
		internal set(fetcher) {
			templateLoader = fetcher?.let {
				makeTemplateLoader(context(), fetcher)
			}
			field = fetcher
		}

	protected abstract fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher) : IPTTemplateLoader<StyleTemplate>

	protected fun context() : Context {
		return core.context
	}

	protected val api: PTApi
		get() {
			return core.getApiForEvent()
		}

	protected fun ml() : PTMediaLoader {
		return core.mediaLoader()
	}

	/**
	 * Null while no fetcher has been assigned; otherwise it suspends on the loader's load.
	 */
	suspend fun getStyleTemplate() = templateLoader?.load()
}
