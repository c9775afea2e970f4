package com.telrenia.module.formmodule.form.support

import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.ptcore.PTCore

/**
 * Keeps the values entered in a form, per item id, in the PT cache named by namespace.
 */
class PTFormCache(namespace: String) {
    private val cache = PTCore.core.cacheFactory.getCacheProvider(namespace)

    suspend fun cacheForm(form: PTForm) = form.formItems.forEach { item ->
        item.formItemValue?.let { cache.storeString(item.id, it.save()) }
    }

    suspend fun fillFromCache(form: PTForm) = form.formItems.forEach { item ->
        if (cache.has(item.id)) item.formItemValue?.load(cache.getString(item.id))
    }
}
