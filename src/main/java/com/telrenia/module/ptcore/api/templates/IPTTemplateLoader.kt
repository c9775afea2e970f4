/*
 * Contract for anything that asynchronously produces a template of type T.
 */
package com.telrenia.module.ptcore.api.templates

interface IPTTemplateLoader<out T> {
    suspend fun load():T
}
