package com.telrenia.module.formmodule.form

import com.telrenia.module.formmodule.form.types.PTForm

/**
 * Implemented by the activity or a fragment that wants a form once it is submitted and valid.
 */
interface IPTFormListener {
    fun onFormSubmitted(form: PTForm)
}
