package com.telrenia.module.ptwebview.support

import android.text.TextUtils
import com.telrenia.module.ptcore.api.qr.PTQrProvider
import com.telrenia.module.ptcore.cache.PTCacheProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//----------------------------------------------------------------------------------------------
// QR PROVIDER
//----------------------------------------------------------------------------------------------

/**
 * QR provider that keeps the QR code received from the web view and caches it.
 */
open class PTWebViewQrProvider(val cache: PTCacheProvider) : PTQrProvider
{
    // newQr and getQrCode may run on different threads.
    @Volatile
    private var qrCode = ""

    override suspend fun getQrCode(): String
    {
        // An empty value means nothing is in memory yet, so the first read after start returns the
        // last cached code.
        if (TextUtils.isEmpty(this.qrCode))
        {
            this.qrCode = this.cache.getString("WebView_QR")
        }

        return this.qrCode
    }

    /**
     * Updates this.qrCode
     * Also caches the QR code for future retrieval
     */
    open fun newQr(qrCode: String)
    {
        // Memory is updated at once, but the cache write is asynchronous and may not be done
        // before the next cache read.
        this.qrCode = qrCode
        GlobalScope.launch (Dispatchers.IO) {
            // Cache the qr code for when it next starts up
            cache.storeString("WebView_QR", qrCode)
        }
    }
}
