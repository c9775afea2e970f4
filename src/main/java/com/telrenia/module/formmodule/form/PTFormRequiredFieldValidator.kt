package com.telrenia.module.formmodule.form

import com.telrenia.module.formmodule.R
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.ptcore.models.PTText

/**
 * A required item with no answer gets the "required" error; every other item passes.
 */
class PTFormRequiredFieldValidator {
    fun validate(item: PTFormItem): PTText? =
        if (item.required && item !is PTFormItem.Section && item.getValueStr() == null) PTText.Res(R.string.form_required) else null
}
