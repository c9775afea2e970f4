/*
 * Lazily splits a string into pieces of at most 4000 characters.
 */
package com.welredor.android.common

internal object LineChunker : (String) -> Sequence<String> {
    override fun invoke(s: String): Sequence<String> = s.chunkedSequence(4000)
}
