/*
 * An edit field for a text item. The props are only stored. apply sets the input type, the input
 * style and hint, the cursor colour, the background, and then the text. The item's watcher stays
 * detached while these steps run, so only real edits reach it.
 */
package com.telrenia.module.formmodule.form.items

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.InputType
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTTextItemTemplate
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget

/**
 * The input of a text item: plain text or a number.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class EditTextItemView(context: Context) : AppCompatEditText(context) {
    private var watcher: TextWatcher? = null
    private var value: String? = null
    private var type = PTFormItem.Text.Type.GENERIC_TEXT
    private var style: PTTextItemTemplate? = null

    @CallbackProp
    fun listener(watcher: TextWatcher?) {
        // The old watcher is detached before the new one is kept, so a rebound view never has two
        // watchers attached.
        this.watcher?.let { removeTextChangedListener(it) }
        this.watcher = watcher
    }

    @ModelProp
    fun text(text: String?) { value = text }

    @ModelProp
    fun inputType(type: PTFormItem.Text.Type) { this.type = type }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun style(style: PTTextItemTemplate?) { this.style = style }

    @AfterPropsSet
    fun apply() {
        // The watcher is detached while the text is set, so binding never counts as an edit.
        watcher?.let { removeTextChangedListener(it) }
        inputType = if (type == PTFormItem.Text.Type.NUMBER) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        style?.input?.let { it.applyTo(this, true); hint = it.text?.text }
        // textCursorDrawable can only be set from API 29, so older devices keep the default
        // cursor.
        style?.cursorColor?.let { if (Build.VERSION.SDK_INT >= 29) textCursorDrawable = ColorDrawable(it) }
        style?.bg?.let { PTCore.core.mediaLoader().load(it, PTMediaTarget.MatchView(this)).asDrawable() }
        // setText is skipped when the text already matches, so a rebind while the user types does
        // not reset the text or move the cursor; null and empty count as equal.
        if (text?.toString().orEmpty() != value.orEmpty()) setText(value)
        watcher?.let { addTextChangedListener(it) }
    }
}
