/*
 * Loads a template in two stages: PTTemplateLoader parses the fetched JSON into the style class,
 * then the subclass's toInternalType converts that object into the internal template.
 */
package com.telrenia.module.ptcore.api.templates

import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

abstract class PTTemplateConversionLoader<StyleTemplate, out InternalTemplate>(type: Class<StyleTemplate>,
                                                                       configFetcher: IJsonConfigFetcher):IPTTemplateLoader<InternalTemplate> {

    private val styleTemplateLoader:PTTemplateLoader<StyleTemplate> = PTTemplateLoader(type, configFetcher)

    /**
     * Conversion runs on the caller's dispatcher, after parsing finishes on IO.
     */
    override suspend fun load(): InternalTemplate = toInternalType(styleTemplateLoader.load())

    abstract fun toInternalType(raw: StyleTemplate): InternalTemplate
}
