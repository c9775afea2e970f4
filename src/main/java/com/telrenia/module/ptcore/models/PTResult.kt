/*
 * The outcome of a load: data, an error, or still loading.
 */
package com.telrenia.module.ptcore.models

sealed class PTResult<out T> {
    class Data<out T>(val data: T) : PTResult<T>()
    class Error(val error: Throwable) : PTResult<Nothing>()
    object Loading : PTResult<Nothing>()
}
