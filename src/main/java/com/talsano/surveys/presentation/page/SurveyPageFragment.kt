/*
 * Shows one survey point as a page. On view creation it gets a page view model from the activity's
 * shared SurveyViewModel through enterPage, injects dependencies and theme colors into the page
 * view, binds data, tints the status bar and routes view callbacks to the view model. Date and
 * file pickers are launched on behalf of question view models, and onActivityResult sends their
 * results back to the question with the matching point id. The point id of a pending file pick is
 * kept on the activity-owned SurveyViewModel, not in this fragment. A language change disposes the
 * page view model, builds a new one and binds the page again.
 */
package com.talsano.surveys.presentation.page

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.cta.CallToActionUtil
import com.talsano.surveys.presentation.date.DateQuestionViewModel
import com.talsano.surveys.presentation.date.micro.MicroDatePickerFragment
import com.talsano.surveys.presentation.fileupload.FilePickerIntentFactory
import com.talsano.surveys.presentation.fileupload.FilePickerRequest
import com.talsano.surveys.presentation.fileupload.FileUploadQuestionViewModel
import com.talsano.surveys.presentation.fileupload.PickedFile
import com.talsano.surveys.presentation.fileupload.PickedFileResolver
import com.talsano.surveys.utils.TalsanoLocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val DATE_PICKER_TAG = "datePicker"

private const val FILE_PICKER_REQUEST_CODE = 101

private const val DATE_REQUEST_CODE = 100

/**
 * Default that getLongExtra returns when a date result carries no point_id extra.
 */
private const val INVALID_POINT_ID = -1L

internal class SurveyPageFragment : Fragment(R.layout.fragment_micro_survey_page) {

    /**
     * Lazy, so the argument is read on first access; Android 13+ uses the typed getParcelable, and
     * older versions use a safe cast. A missing or wrong-typed argument throws
     * IllegalStateException.
     */
    private val surveyPoint: SurveyPoint by lazy {
        val bundle = requireArguments()
        val surveyPoint = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(SURVEY_POINT_ARG, SurveyPoint::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(SURVEY_POINT_ARG) as? SurveyPoint
        }
        checkNotNull(surveyPoint) { "SurveyPoint argument is missing." }
    }

    // The SurveyViewModel is owned by the hosting SurveyActivity.
    private val surveyViewModel: SurveyViewModel
        get() = checkNotNull((requireActivity() as SurveyActivity).surveyViewModel)

    /**
     * Assigned in createPageViewModel and replaced by rebuildPage; callbacks read this property,
     * so they always reach the current instance.
     */
    private lateinit var pageViewModel: SurveyPageViewModel

    private fun getPageView(): SurveyPageView {
        return requireView().findViewById(R.id.fragment_micro_survey_page_view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before the theme is read and the view injected; bindPage
        // follows injection, and listeners are set last.
        createPageViewModel()
        val surveyTheme = checkNotNull(pageViewModel.getSurveyTheme(requireContext()))
        getPageView().apply {
            inject(pageViewModel.viewDependencies, surveyTheme.colorScheme)
        }
        bindPage()
        drawStatusBarColor(surveyTheme.colorScheme)
        setupListeners()
    }

    private fun createPageViewModel() {
        // Callbacks are set on every new view model; the validation callback pushes the model's
        // current validationState to the view.
        pageViewModel = surveyViewModel.enterPage(surveyPoint).also { viewModel ->
            viewModel.onValidationChanged = {
                getPageView().updateValidationState(viewModel.validationState)
            }
            viewModel.onOpenLinkRequested = { linkSettings ->
                CallToActionUtil.openCtaLink(linkSettings, requireContext(), viewModel.logger)
            }
        }
        // Wiring runs after the assignment because it walks the new model's questionViewModels.
        wireDatePickerRequests()
        wireFilePickerRequests()
    }

    // Rebuilds and re-binds the page after the survey language changes.
    private fun rebuildPage() {
        // The old model is disposed and its state saved before a new model replaces it and the
        // page is bound again.
        pageViewModel.dispose()
        pageViewModel.savePageState()
        createPageViewModel()
        bindPage()
    }

    /**
     * Binds the data and validation state, saves page state, then tells the view model it is
     * attached.
     */
    private fun bindPage() {
        val bindingData = pageViewModel.getBindingData(requireContext())
        getPageView().bindData(bindingData)
        getPageView().updateValidationState(pageViewModel.validationState)
        pageViewModel.savePageState()
        pageViewModel.onAttachedToPage()
    }

    private fun wireDatePickerRequests() {
        pageViewModel.questionViewModels.forEach { viewModel ->
            if (viewModel is DateQuestionViewModel) {
                viewModel.onShowDatePickerRequested = { selectedDate ->
                    showDatePicker(viewModel.pointId, selectedDate)
                }
            }
        }
    }

    private fun showDatePicker(pointId: Long, selectedDate: TalsanoLocalDate?) {
        val datePicker = MicroDatePickerFragment.newInstance(selectedDate, pointId)
        // The picker reports back through onActivityResult with DATE_REQUEST_CODE, and its
        // data carries selected_date and point_id.
        datePicker.setTargetFragment(this, DATE_REQUEST_CODE)
        // The picker is shown as a dialog through the parent fragment manager under
        // DATE_PICKER_TAG.
        datePicker.show(parentFragmentManager, DATE_PICKER_TAG)
    }

    private fun wireFilePickerRequests() {
        pageViewModel.questionViewModels.forEach { viewModel ->
            if (viewModel is FileUploadQuestionViewModel) {
                viewModel.onShowFilePickerRequested = { request ->
                    showFilePicker(viewModel.pointId, request)
                }
            }
        }
    }

    private fun showFilePicker(pointId: Long, request: FilePickerRequest) {
        val picker = FilePickerIntentFactory.create(request)
        // The pending point id is recorded only when the launch succeeded, so a failed launch
        // leaves none behind.
        if (startFilePicker(picker)) {
            surveyViewModel.pendingFilePickerPointId = pointId
        }
    }

    private fun startFilePicker(intent: Intent): Boolean {
        return try {
            // An ActivityNotFoundException here is logged and reported as false.
            startActivityForResult(intent, FILE_PICKER_REQUEST_CODE)
            true
        } catch (e: ActivityNotFoundException) {
            pageViewModel.logger.error("Presentation", "No system file picker available", e)
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive after the view is gone are dropped, because handling needs the page
        // view, its lifecycle scope and the view model.
        if (view == null) {
            return
        }
        when (requestCode) {
            DATE_REQUEST_CODE -> handleDatePickerResult(resultCode, data)
            FILE_PICKER_REQUEST_CODE -> handleFilePickerResult(resultCode, data)
        }
    }

    private fun handleFilePickerResult(resultCode: Int, data: Intent?) {
        // The pending id is cleared before the result is checked, so cancelled picks also use it
        // up; a result with no pending id is ignored.
        val pendingPointId = surveyViewModel.pendingFilePickerPointId ?: return
        surveyViewModel.pendingFilePickerPointId = null
        // Without RESULT_OK or a URI in the data, the method returns without telling the question.
        val uri = data?.takeIf { resultCode == Activity.RESULT_OK }?.data ?: return
        // The picked file is resolved off the main thread; the result goes to the question that asked for it.
        val resolver = PickedFileResolver(requireContext(), pageViewModel.logger)
        // The coroutine belongs to the view lifecycle, so it is cancelled if the view is destroyed
        // before resolving ends.
        viewLifecycleOwner.lifecycleScope.launch {
            val picked = withContext(Dispatchers.IO) { resolver.resolve(uri) }
            deliverPickResult(pendingPointId, picked)
        }
    }

    /**
     * Filters by type, then takes the first view model whose pointId matches; it returns null when
     * none matches.
     */
    private inline fun <reified T : QuestionViewModel> findQuestionViewModel(pointId: Long): T? {
        return pageViewModel.questionViewModels
            .filterIsInstance<T>()
            .find { it.pointId == pointId }
    }

    private fun deliverPickResult(pointId: Long, pickedFile: PickedFile?) {
        val fileViewModel = findQuestionViewModel<FileUploadQuestionViewModel>(pointId) ?: return
        // A null result from the resolver counts as a failed pick.
        if (pickedFile != null) {
            fileViewModel.onFilePicked(pickedFile)
        } else {
            fileViewModel.onFilePickFailed()
        }
    }

    private fun handleDatePickerResult(resultCode: Int, data: Intent?) {
        // A cancelled picker or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val selectedDate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data.getParcelableExtra("selected_date", TalsanoLocalDate::class.java)
        } else {
            @Suppress("DEPRECATION")
            data.getParcelableExtra<Parcelable>("selected_date") as? TalsanoLocalDate
        } ?: return
        val pointId = data.getLongExtra("point_id", INVALID_POINT_ID)
        // With no point_id the lookup uses -1; if no date question has that id, the date is
        // dropped.
        findQuestionViewModel<DateQuestionViewModel>(pointId)
            ?.onDateSelected(selectedDate)
    }

    private fun setupListeners() {
        getPageView().apply {
            onCloseSurveyClick = {
                pageViewModel.onSurveyClosed()
            }
            onSubmitClick = {
                pageViewModel.onSubmit()
            }
            onBackClick = {
                pageViewModel.onBack()
            }
            onPoweredByClick = {
                pageViewModel.onPoweredByClick(requireActivity())
            }
            onDisclaimerToggle = { pageViewModel.onDisclaimerToggle(it) }
            // rebuildPage runs after the view model has recorded the language, so the replacement
            // model is created after that change.
            onLanguageSelected = { langCode ->
                pageViewModel.onLanguageSelected(langCode)
                rebuildPage()
            }
        }
    }

    private fun drawStatusBarColor(colorScheme: ColorScheme) {
        // A full-screen page tints the status bar with the scheme's answer color; otherwise the
        // bar is transparent.
        val backgroundColor = if (pageViewModel.isFullScreen()) colorScheme.answer else Color.TRANSPARENT
        requireActivity().window.apply {
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw statusBarColor.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = backgroundColor
        }
    }

    override fun onStop() {
        super.onStop()
        // Page state is saved on every stop, not only on rebuilds.
        pageViewModel.savePageState()
    }

    override fun onDestroyView() {
        // Dispose runs before super, while the view still exists.
        pageViewModel.dispose()
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument key under which the SurveyPoint Parcelable must be passed; surveyPoint reads
         * it.
         */
        const val SURVEY_POINT_ARG = "SURVEY_POINT"
    }
}
