/*
 * Returns a new random UUID as its standard hyphenated string.
 */
package com.welredor.android

import java.util.UUID

internal object UuidGenerator : () -> String {
    override fun invoke(): String {
        return UUID.randomUUID().toString()
    }
}
