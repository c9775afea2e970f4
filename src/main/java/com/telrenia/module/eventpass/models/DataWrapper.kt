package com.telrenia.module.eventpass.models

/** A loaded value, or the error that kept it from loading. */
class DataWrapper<T> private constructor(val data: T?, val error: Throwable?) {
    constructor(data: T) : this(data, null)
    constructor(error: Throwable) : this(null, error)

    val isSuccessful: Boolean get() = error == null
}
