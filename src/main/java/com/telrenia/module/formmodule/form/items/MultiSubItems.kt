package com.telrenia.module.formmodule.form.items

import android.widget.CompoundButton
import com.telrenia.module.formmodule.form.types.PTMultiItemTemplate
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget

/**
 * Binds one option row of a multi item (RadioSubItem, CheckBoxSubItem): its text, its check state
 * and, from the style, its check mark (selected or unselected asset), text style and background.
 */
internal fun CompoundButton.bindOption(style: PTMultiItemTemplate?, option: String, selected: Boolean) {
    text = option
    isChecked = selected
    style?.selection?.applyTo(this, true)
    val mediaLoader = PTCore.core.mediaLoader()
    (if (selected) style?.selectedAsset else style?.unselectedAsset)?.let { img ->
        mediaLoader.load(img, PTMediaTarget.ORIGINAL).asDrawable().get({ buttonDrawable = it })
    }
    style?.bg?.let { mediaLoader.load(it, PTMediaTarget.MatchView(this)).asDrawable() }
}
