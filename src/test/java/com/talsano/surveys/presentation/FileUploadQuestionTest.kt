package com.talsano.surveys.presentation

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.TextView
import com.talsano.surveys.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/**
 * The file upload question: the system picker's result is checked against the accepted types,
 * the accepted file is uploaded to the stand-in and the answer names it.
 */
@RunWith(RobolectricTestRunner::class)
class FileUploadQuestionTest {
    private val screen = SurveyScreen()

    /**
     * Describes two files as a document picker's provider would; their bytes are registered with
     * the content resolver (a provider's file descriptors need reflection Java 17 refuses).
     */
    class PickedFiles : ContentProvider() {
        private val files = mapOf("shot.png" to "image/png", "notes.txt" to "text/plain")

        override fun onCreate() = true

        override fun getType(uri: Uri) = files[uri.lastPathSegment]

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(uri.lastPathSegment!!, FILE_SIZE))
            }

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @After
    fun tearDown() = screen.close()

    private fun pick(name: String) {
        val uri = Uri.parse("content://$AUTHORITY/$name")
        shadowOf(screen.app.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(FILE_SIZE) { it.toByte() }))
        screen.clickRow(R.id.view_micro_survey_point_file_upload_content_add_file_button)
        val picker = checkNotNull(shadowOf(screen.activity).peekNextStartedActivityForResult())
        shadowOf(screen.activity).receiveResult(
            picker.intent,
            Activity.RESULT_OK,
            Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
        screen.settle()
    }

    @Test
    fun wrongTypeIsRefusedAndAnImageIsUploadedAndSent() {
        Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
        screen.show("show_file_upload")

        pick("notes.txt")
        val error = screen.all(R.id.view_micro_survey_point_file_upload_content_error).single()
        assertTrue(error.isShown)
        assertEquals(
            screen.activity.getString(R.string.talsano_micro_file_upload_error_file_type_invalid),
            (screen.all(R.id.view_micro_survey_alert_message).first { it.isShown } as TextView).text.toString(),
        )

        pick("shot.png")
        // The submit uploads the file and holds the page until the upload is done.
        screen.submit()
        screen.backend.awaitReceived("/file-uploads")
        repeat(50) { if (screen.backend.uploadedFiles.isEmpty()) screen.settle() }
        assertEquals(listOf("shot.png"), screen.backend.uploadedFiles.values.map { it.name })
        // The upload done, the held submit goes on by itself and the survey ends.
        repeat(50) { if (!screen.activity.isFinishing) screen.settle() }
        assertTrue(screen.activity.isFinishing)
        assertTrue(screen.responsesFor(1201).toString().contains("shot.png"))
    }

    private companion object {
        const val AUTHORITY = "com.talsano.surveys.test.files"
        const val FILE_SIZE = 2048
    }
}
