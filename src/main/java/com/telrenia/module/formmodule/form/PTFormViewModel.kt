/*
 * Supplies the form screen's style as a PTFormStyle. The base view model asks makeTemplateLoader
 * for a loader, and each call returns a new PTFormLoader over the given template fetcher, so all
 * template parsing happens in PTFormLoader.
 */
package com.telrenia.module.formmodule.form

import android.content.Context
import com.telrenia.module.formmodule.form.support.PTFormLoader
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

/**
 * Gives the form fragment its style, read from the template fetcher.
 */
class PTFormViewModel : PTBaseViewModel<PTFormStyle>() {
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFormStyle> =
        PTFormLoader(templateFetcher)
}
