/*
 * Element type that adds an optional title, wrapped in Text, to the shared element fields.
 */
package com.telrenia.module.surveymodule.survey.types

class TextElement : ElementBase() {
    var title: Text? = null

}
