/*
 * Hosts a form passed in the fragment arguments, shows a progress state until the form is
 * displayed, and handles submission. onViewCreated reads the form and an optional cache namespace,
 * then showForm restores cached values, renders the form through PTFormView and applies the
 * view-model style. Pressing submit caches the form and runs every validator over every item. Only
 * when none reports an error does it notify the activity and the fragment list as IPTFormListener.
 * formCache is shared by submitForm, showForm and onDestroyView, so form values are saved on
 * submit and again when the view is torn down.
 */
package com.telrenia.module.formmodule.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.telrenia.module.formmodule.R
import com.telrenia.module.formmodule.form.support.PTFormCache
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTText
import kotlinx.coroutines.runBlocking

class PTFormFragment : PTBaseFragment() {

    /**
     * Each validator runs against every form item, so adding one here extends validation without
     * touching validateForm.
     */
    private val validators: ArrayList<PTFormRequiredFieldValidator> = arrayListOf(PTFormRequiredFieldValidator())
    /**
     * Stays null when no cache namespace argument is given, which turns every cache read and write
     * below into a no-op.
     */
    private var formCache: PTFormCache? = null

    /**
     * true hides the form and submit button and shows the spinner; false does the reverse.
     */
    private fun toggleProgress(loading: Boolean) {
        if (loading) {
            requireView().findViewById<PTFormView>(R.id.formView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.submitBtn).visibility = View.GONE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<PTFormView>(R.id.formView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility = View.GONE
        }
    }

    /**
     * Does not stop at the first error, so every failing item is marked at once; e.g. two items
     * that each fail give two showError calls and a result of false.
     */
    private fun validateForm(form: PTForm): Boolean {
        var isValid = true
        form.formItems.forEach { formItem ->
            validators.forEach { validator ->
                val error = validator.validate(formItem)
                error?.let {
                    isValid = false
                    requireView().findViewById<PTFormView>(R.id.formView).showError(formItem, it)
                }
            }
        }
        return isValid
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_form, container, false)
    }

    // Persist the current form state before the view goes away
    override fun onDestroyView() {
        // Blocks until the current form is written to the cache; it runs before
        // super.onDestroyView while the view is still reachable, and skips caching when the view
        // or its form is null.
        runBlocking {
            val form = view?.findViewById<PTFormView>(R.id.formView)?.form ?: return@runBlocking null
            formCache?.cacheForm(form)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without arguments; a missing FORM entry
        // leaves the spinner showing, because showForm is never called.
        val form: PTForm? = arguments!!.getParcelable("FORM")
        arguments!!.getString("CACHE_NAMESPC")?.let {
            formCache = PTFormCache(it)
        }
        toggleProgress(true)
        form?.let { mForm ->
            onUI { showForm(mForm) }
        }
    }

    fun resetErrors() {
        requireView().findViewById<PTFormView>(R.id.formView).resetErrors()
    }

    fun showError(formItem: PTFormItem, error: PTText?) {
        requireView().findViewById<PTFormView>(R.id.formView).showError(formItem, error)
    }

    fun showForm(form: PTForm) {
        onUI {
            val viewModel = getConfiguredViewModel(PTFormViewModel::class.java, null)
            val style: PTFormStyle? = viewModel.getStyleTemplate()

            toggleProgress(false)
            //fill form with the cached data
            runBlocking { formCache?.fillFromCache(form) }


            // Runs after the cache fill above, so the view shows the restored values rather than
            // the ones passed in.
            requireView().findViewById<PTFormView>(R.id.formView).showForm(form, style)

            style?.bg?.let {
                PTCore.core.mediaLoader().load(it, PTMediaTarget.MatchView(requireView().findViewById<LinearLayout>(R.id.layout))).asDrawable().get {
                    requireView().findViewById<LinearLayout>(R.id.layout).background = it
                }
            }

            // Without a styled button in the template, the default submit string is used instead.
            if (style?.submitButton != null) {
                style.submitButton?.let { it.styleButton(requireView().findViewById(R.id.submitBtn)) }
            } else {
                requireView().findViewById<Button>(R.id.submitBtn).setText(R.string.submit)
            }


            // The listener submits the same form instance that was filled from the cache and
            // shown.
            requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener { submitForm(form) }

        }

    }

    private fun submitForm(form: PTForm) {
        // Caching comes before validation, so input is kept even when the form is rejected.
        runBlocking { formCache?.cacheForm(form) }

        if (validateForm(form)) {
            val notifier = FormSubmittedNotifier(form)
            if (activity is IPTFormListener) notifier.notifyListener(activity as IPTFormListener)

            // After the activity, its fragment list is handed to checkFragments together with the
            // notifier and the listener type.
            activity?.supportFragmentManager?.fragments?.let { checkFragments(notifier, it, IPTFormListener::class.java) }
        }

    }

    /**
     * Implements the function type (IPTFormListener) -> Unit, so one object can be called directly
     * on the activity or passed to checkFragments as a callback.
     */
    private class FormSubmittedNotifier(private val form: PTForm) : (IPTFormListener) -> Unit {
        override fun invoke(listener: IPTFormListener) = notifyListener(listener)

        fun notifyListener(listener: IPTFormListener) = listener.onFormSubmitted(form)
    }

}
