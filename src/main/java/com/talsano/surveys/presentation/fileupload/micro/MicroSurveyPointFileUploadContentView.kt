/*
 * Renders a file-upload question inside a micro survey. It shows a header, one row per file, an
 * uploading indicator, an add-file button and two alerts. `inject` must run before `bindData` or
 * `updateContent`, because row styling and the uploading block read the `lateinit`
 * `viewDependencies` and `colorScheme` fields. `bindData` binds the header and the content, while
 * `updateContent` rebinds only the content and then moves keyboard focus back near where it was.
 * User actions leave the view through the `onAddFileClicked` and `onRemoveFileClicked` callbacks.
 */
package com.talsano.surveys.presentation.fileupload.micro

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import com.talsano.surveys.R
import com.talsano.surveys.entities.attributes.MicroSurveyAlertType
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.helpers.ViewDependencies
import com.talsano.surveys.presentation.fileupload.FileUploadError
import com.talsano.surveys.presentation.fileupload.FileUploadItem
import com.talsano.surveys.presentation.fileupload.toUserMessage
import com.talsano.surveys.presentation.theming.FontType
import com.talsano.surveys.presentation.theming.MicroButtonDrawableFactory
import com.talsano.surveys.presentation.theming.MicroDrawableFactory
import com.talsano.surveys.presentation.widget.MicroDashedButton
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.MicroSurveyAlert
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.extensions.clipChildrenToBackground

internal class MicroSurveyPointFileUploadContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by `inject`, so reading it before `inject` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var viewDependencies: ViewDependencies
    private lateinit var colorScheme: ColorScheme

    var onAddFileClicked: (() -> Unit)? = null
    /**
     * Receives the `fileUuid` of the row whose remove button was clicked, and a click does nothing
     * while this is null.
     */
    var onRemoveFileClicked: ((String) -> Unit)? = null

    private val questionHeaderView: MicroQuestionHeader
    private val fileContainer: LinearLayout
    private val uploadingView: View
    private val uploadingIndicatorTrack: View
    private val uploadingIndicator: ProgressBar
    private val uploadingLabelView: TextView
    private val addFileButton: MicroDashedButton
    private val stillUploadingAlert: MicroSurveyAlert
    private val errorAlert: MicroSurveyAlert

    /**
     * All child views are looked up once here. The add button listener reads `onAddFileClicked` at
     * click time, so assigning the callback after construction still takes effect.
     */
    init {
        inflate(context, R.layout.view_micro_survey_point_file_upload_content, this)
        questionHeaderView = findViewById(R.id.view_micro_survey_point_file_upload_content_header)
        fileContainer = findViewById(R.id.view_micro_survey_point_file_upload_content_container)
        uploadingView = findViewById(R.id.view_micro_survey_point_file_upload_content_uploading)
        uploadingIndicatorTrack =
            findViewById(R.id.view_micro_survey_point_file_upload_content_uploading_indicator_track)
        uploadingIndicator = findViewById(R.id.view_micro_survey_point_file_upload_content_uploading_indicator)
        uploadingLabelView = findViewById(R.id.view_micro_survey_point_file_upload_content_uploading_label)
        addFileButton = findViewById(R.id.view_micro_survey_point_file_upload_content_add_file_button)
        stillUploadingAlert = findViewById(R.id.view_micro_survey_point_file_upload_content_still_uploading)
        errorAlert = findViewById(R.id.view_micro_survey_point_file_upload_content_error)

        setupListeners()
    }

    /**
     * The fields are assigned before `setupUploadingBlock` because it reads both `colorScheme` and
     * `viewDependencies`.
     */
    fun inject(viewDependencies: ViewDependencies, colorScheme: ColorScheme) {
        this.viewDependencies = viewDependencies
        this.colorScheme = colorScheme

        questionHeaderView.inject(viewDependencies, colorScheme)
        addFileButton.inject(viewDependencies, colorScheme)
        setupUploadingBlock()
        stillUploadingAlert.inject(viewDependencies)
        errorAlert.inject(viewDependencies)
    }

    fun bindData(bindingData: BindingData) {
        bindHeader(bindingData)
        bindContent(bindingData)
    }

    /**
     * Focus state is captured before `bindContent`, because `bindFileRows` removes every row view
     * and the focused view goes with it.
     */
    fun updateContent(bindingData: BindingData) {
        val rowIndexBeforeRefresh = findFocusedRowIndex()
        val shouldRestoreAddFileFocus = addFileButton.isFocused

        bindContent(bindingData)

        // If a row had focus, focus returns to the same index, clamped to the new row count. For
        // example, with 3 rows and row 2 focused, removing a file leaves 2 rows, and
        // `restoreContentFocus(2)` clamps to row 1.
        if (rowIndexBeforeRefresh >= 0) {
            restoreContentFocus(rowIndexBeforeRefresh)
        } else if (shouldRestoreAddFileFocus && !addFileButton.isVisible) {
            restoreContentFocus(preferredRowIndex = fileContainer.childCount - 1)
        }
    }

    private fun setupListeners() {
        addFileButton.setOnClickListener { onAddFileClicked?.invoke() }
    }

    /**
     * Called from `inject` rather than `init`, since the tint and font come from the injected
     * color scheme and font provider.
     */
    private fun setupUploadingBlock() {
        uploadingIndicatorTrack.clipChildrenToBackground()
        uploadingIndicator.indeterminateTintList = ColorStateList.valueOf(colorScheme.button)
        setupAsAnswerText(uploadingLabelView)
    }

    private fun bindHeader(bindingData: BindingData) {
        questionHeaderView.bindData(bindingData.questionHeaderBindingData)
    }

    private fun bindContent(bindingData: BindingData) {
        bindFileRows(bindingData)
        bindUploadingBlock(bindingData)
        bindAddFileButton(bindingData)
        bindStillUploading(bindingData)
        bindError(bindingData)
    }

    /**
     * No row is reused: every bind discards and re-inflates all rows. Old click listeners
     * therefore vanish with their views.
     */
    private fun bindFileRows(bindingData: BindingData) {
        fileContainer.removeAllViews()
        bindingData.files.forEach { file ->
            fileContainer.addView(createFileItemView(file, bindingData.areFilesLocked))
        }
    }

    private fun bindUploadingBlock(bindingData: BindingData) {
        // The plain uploading block and the still-uploading alert are never shown together. For
        // example, `isUploading = true` with `isStillUploading = true` hides this block and shows
        // the alert instead.
        val shouldShowUploading = bindingData.isUploading && !bindingData.isStillUploading
        uploadingView.isVisible = shouldShowUploading
        if (shouldShowUploading) {
            // An empty label falls back to the default string resource, and the alerts and the add
            // button use the same rule.
            uploadingLabelView.text =
                bindingData.uploadingLabel.ifEmpty { context.getString(R.string.talsano_micro_file_upload_uploading) }
        }
    }

    private fun bindAddFileButton(bindingData: BindingData) {
        addFileButton.setText(bindingData.addFileLabel.ifEmpty {
            context.getString(R.string.talsano_micro_file_upload_add_file)
        })
        // Visibility and enabled state come from separate flags, so the button can be shown but
        // disabled.
        addFileButton.isVisible = bindingData.isAddFileVisible
        addFileButton.isEnabled = bindingData.isAddFileEnabled
    }

    private fun bindStillUploading(bindingData: BindingData) {
        stillUploadingAlert.isVisible = bindingData.isStillUploading
        if (bindingData.isStillUploading) {
            stillUploadingAlert.bindData(
                MicroSurveyAlert.BindingData(
                    message = bindingData.stillUploadingLabel.ifEmpty {
                        context.getString(R.string.talsano_micro_file_upload_still_uploading)
                    },
                )
            )
        }
    }

    private fun bindError(bindingData: BindingData) {
        // The alert's visibility follows whether `error` is null. The message comes from
        // `toUserMessage` and is shown with the `Error` alert type.
        errorAlert.isVisible = bindingData.error != null
        bindingData.error?.let {
            errorAlert.bindData(
                MicroSurveyAlert.BindingData(message = it.toUserMessage(context), type = MicroSurveyAlertType.Error)
            )
        }
    }

    private fun createFileItemView(file: FileUploadItem, areFilesLocked: Boolean): View {
        // Passing the container with `attachToRoot` false gives the row layout params from
        // `fileContainer` without adding it. The caller in `bindFileRows` adds it.
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_micro_file_upload,
            fileContainer,
            false,
        )
        // Styling that is the same for every row runs first, then the per-file data is bound.
        setupFileItemView(itemView)
        bindFileRow(itemView, file, areFilesLocked)
        return itemView
    }

    private fun bindFileRow(itemView: View, file: FileUploadItem, areFilesLocked: Boolean) {
        val nameView: TextView = itemView.findViewById(R.id.item_micro_file_upload_name)
        val stagingIndicator: ProgressBar =
            itemView.findViewById(R.id.item_micro_file_upload_staging_indicator)
        val removeButton: ImageView = itemView.findViewById(R.id.item_micro_file_upload_remove)
        val isStaging = file is FileUploadItem.Staging
        // Only staging rows get a row-level content description naming the file. Other rows get
        // null, which clears any description.
        val stagingRowContentDescription = if (file is FileUploadItem.Staging) {
            context.getString(
                R.string.talsano_micro_file_upload_staging_content_description,
                file.name,
            )
        } else {
            null
        }

        nameView.text = file.name
        stagingIndicator.isVisible = isStaging
        itemView.contentDescription = stagingRowContentDescription

        // While files are locked, no row offers removal.
        removeButton.isVisible = areFilesLocked.not()
        removeButton.contentDescription = context.getString(
            R.string.talsano_micro_file_upload_remove_file_content_description,
            file.name,
        )
        // The listener captures this file's `fileUuid` at bind time.
        removeButton.setOnClickListener { onRemoveFileClicked?.invoke(file.fileUuid) }
    }

    private fun setupFileItemView(itemView: View) {
        val nameView: TextView = itemView.findViewById(R.id.item_micro_file_upload_name)
        val stagingIndicator: ProgressBar =
            itemView.findViewById(R.id.item_micro_file_upload_staging_indicator)
        val removeButton: ImageView = itemView.findViewById(R.id.item_micro_file_upload_remove)

        // The row's background and clipping are set before its children are tinted and given the
        // regular font.
        itemView.background = MicroDrawableFactory.createAnswerItemBackground(
            context,
            colorScheme,
            false,
        )
        itemView.clipChildrenToBackground()
        AccessibilityUtils.setScreenReaderFocusAnchor(itemView, true)
        nameView.setTextColor(colorScheme.answer)
        nameView.typeface = viewDependencies
            .fontProvider
            .provideFont(context, FontType.REGULAR)
        stagingIndicator.indeterminateTintList =
            ColorStateList.valueOf(colorScheme.progressBar)
        removeButton.imageTintList = ColorStateList.valueOf(colorScheme.answer)
        removeButton.background = MicroButtonDrawableFactory.createIconButtonBackground(context)
        // The delegate gives the remove image the accessibility role of a button.
        ViewCompat.setAccessibilityDelegate(removeButton, AccessibilityUtils.ButtonRoleAccessibilityDelegate())
    }

    /**
     * Uploading label styling uses the answer color with the bold font, unlike file names, which
     * use the regular font.
     */
    private fun setupAsAnswerText(textView: TextView) {
        textView.setTextColor(colorScheme.answer)
        textView.typeface = viewDependencies
            .fontProvider
            .provideFont(textView.context, FontType.BOLD)
    }

    /**
     * `focusedChild` is the direct child of the container that holds focus. Focus on a row's
     * remove button therefore yields that row's index, and no focus inside the container yields
     * -1.
     */
    private fun findFocusedRowIndex(): Int {
        val focused = fileContainer.focusedChild ?: return -1
        return fileContainer.indexOfChild(focused)
    }

    // Moves focus to the remove button of the nearest remaining row, or to the add button if no row is left.
    private fun restoreContentFocus(preferredRowIndex: Int) {
        // When TalkBack is enabled, the method returns without moving focus.
        if (AccessibilityUtils.isTalkbackEnabled(context)) return

        // Clamping keeps the index inside the shrunken row list. An index of -1 leaves `row` null,
        // and focus falls back to the add button.
        val targetIndex = minOf(preferredRowIndex, fileContainer.childCount - 1)
        val row = fileContainer.getChildAt(targetIndex)
        val focusTarget = row?.findViewById<View>(R.id.item_micro_file_upload_remove)
            ?: addFileButton
        focusTarget.requestFocus()
    }

    /**
     * Holds the full state for one bind as plain values. The three label strings may be empty to
     * request the built-in default texts.
     */
    data class BindingData(
        val questionHeaderBindingData: QuestionHeaderBindingData,
        val files: List<FileUploadItem>,
        val isAddFileVisible: Boolean,
        val isAddFileEnabled: Boolean,
        val addFileLabel: String,
        val uploadingLabel: String,
        val stillUploadingLabel: String,
        val isUploading: Boolean,
        val isStillUploading: Boolean,
        val areFilesLocked: Boolean,
        val error: FileUploadError?,
    )
}
