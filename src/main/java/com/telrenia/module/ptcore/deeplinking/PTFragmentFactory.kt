/*
 * Base for deeplink handlers that test a Uri and build a PTBaseFragment from it, keyed by a path
 * split into segments.
 */
package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.base.PTBaseFragment
import java.io.UnsupportedEncodingException

abstract class PTFragmentFactory (protected val pathSegments: List<String>) {
    /**
     * Splits on every '/', so a leading slash gives an empty first segment.
     */
    constructor(path: String) : this(path.split('/'))

    @Throws(UnsupportedEncodingException::class)
    abstract fun canHandle(deeplink: Uri): Boolean

    abstract fun getFragment(deeplink :Uri) : PTBaseFragment
}
