/*
 * Shows a survey screen: it reads two required string arguments, builds a PTSurveyViewModel
 * through a factory, and embeds a form fragment in formContainer that uses the view model's
 * template fetcher. It observes the view model's survey result. Errors are logged and toasted,
 * loading is ignored, and data is either handed to the form fragment or, when completion info is
 * present, shown in a completed panel instead. Submissions reach it through IPTFormListener: the
 * answers go to the view model to be queued, and any IPTSurveyListener is told the survey is
 * completed. The completed panel's button sends the same notification.
 */
package com.telrenia.module.surveymodule.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telrenia.module.formmodule.form.IPTFormListener
import com.telrenia.module.formmodule.form.PTFormFragment
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.formFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.models.PTResult
import com.telrenia.module.surveymodule.R
import com.telrenia.module.surveymodule.survey.types.PTSurveyCompletedInfo
import com.telrenia.module.surveymodule.survey.types.PTSurveyForm
import kotlinx.android.synthetic.main.fragment_survey_form.*

const val KEY_MODULE_CONFIG_ID = "CONFIG_ID"

const val KEY_PLATFORM_SURVEY_ID = "PLATFORM_SURVEY_ID"

class PTSurveyFragment : PTBaseFragment(), IPTFormListener {

    private lateinit var viewModel: PTSurveyViewModel

    private lateinit var formFragment: PTFormFragment

    /**
     * Logs the throwable and shows a long toast with its string form; it is called for each Error
     * result the observer receives.
     */
    private fun showError(e: Throwable) {
        error(e, "Error while loading Survey")
        Toast.makeText(context, "Error while loading survey: $e", Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_survey_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both IDs are mandatory. A missing arguments bundle, or no value under either key, throws
        // IllegalArgumentException here, before any view model exists.
        val requiredArgs = requireNotNull(arguments)
        val moduleConfigId = requireNotNull(requiredArgs.getString(KEY_MODULE_CONFIG_ID))
        val eventPlatformSurveyId = requireNotNull(requiredArgs.getString(KEY_PLATFORM_SURVEY_ID))

        viewModel = getConfiguredViewModel(
            PTSurveyViewModel::class.java,
            object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds a PTSurveyViewModel with the
                // two IDs, so the unchecked cast holds only while it is requested for that class,
                // as it is here.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return PTSurveyViewModel(
                        moduleConfigId = moduleConfigId,
                        eventPlatformSurveyId = eventPlatformSurveyId,
                    ) as T
                }
            })

        // This must come after viewModel is assigned, because the form fragment takes the view model's
        // template fetcher.
        // A re-created view (rotation, back stack) keeps the form fragment already in the container.
        formFragment = childFragmentManager.findFragmentById(R.id.formContainer) as? PTFormFragment ?: PTCore.hub().formFragment(
            templateFetcher = viewModel.templateFetcher
        ).also { childFragmentManager.beginTransaction().add(R.id.formContainer, it).commit() }

        // The observer is bound to the view lifecycle, so it is dropped with this view and
        // registered again when a new view is created.
        viewModel.surveyForm.observe(viewLifecycleOwner, Observer { result ->
            verbose("Survey result: $result")
            when (result) {
                is PTResult.Error -> showError(result.error)
                is PTResult.Loading -> Unit
                is PTResult.Data -> showSurveyForm(result.data)
            }
        })

        // Nothing here checks for an earlier result, so every view creation starts another load,
        // including after rotation.
        viewModel.loadSurveyForm()

        // This button belongs to the completed panel filled by showCompletedInfo; tapping it
        // reports completion to listeners, just as a form submission does.
        surveyTakenBtn.setOnClickListener {
            withAnyListener<IPTSurveyListener> { it.onCompleted() }
        }

    }

    private fun showSurveyForm(form: PTSurveyForm) {
        verbose("Showing surveys form: $form")
        // A non-null completedInfo means the survey was already taken, so the completed panel
        // replaces the form; otherwise the form fragment renders form.form.
        if (form.completedInfo == null) {
            formFragment.showForm(form.form)
        } else {
            showCompletedInfo(form.completedInfo)
        }
    }

    /**
     * Hides the form container and shows the taken panel. A null title or message clears its text
     * view, while the button label is always taken from info.submit.
     */
    private fun showCompletedInfo(info: PTSurveyCompletedInfo) {
        formContainer.visibility = View.GONE
        surveyTakenContainer.visibility =
            View.VISIBLE

        surveyTakenTitle.text = info.title?.text
        surveyTakenText.text = info.message?.text
        surveyTakenBtn.text = info.submit.text
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Queues the answers through the view model and notifies listeners immediately, without
     * waiting for the background upload to run.
     */
    override fun onFormSubmitted(form: PTForm) {
        viewModel.submitSurvey(form)
        withAnyListener<IPTSurveyListener> { it.onCompleted() }
    }
}
