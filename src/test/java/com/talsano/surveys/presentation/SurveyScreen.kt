package com.talsano.surveys.presentation

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.Talsano
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.infrastructure.environment.UrlProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.surveys.SurveysBackend
import java.io.File
import java.time.Duration

/**
 * Drives the survey screen as the host app gets it: the SDK starts against the backend stand-in
 * serving workspace-all-types.json (one survey per question type, shown by the event
 * "show_<type>"), the event starts SurveyActivity, and the test answers and submits on screen.
 */
internal class SurveyScreen : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val backend: SurveysBackend = SurveysBackend.start(KEY, File("src/test/resources/surveys/workspace-all-types.json"))
    lateinit var talsano: Talsano
    private var controller: ActivityController<SurveyActivity>? = null

    val activity: SurveyActivity get() = controller!!.get()

    init {
        UrlProvider.baseUrlOverride = backend.baseUrl
        // Robolectric's default network lacks the internet capability, so the SDK would queue
        // its posts as offline.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Starts the SDK, waits for the workspace and shows the survey the event targets. */
    fun show(event: String): SurveyScreen {
        talsano = Talsano.init(app, KEY, LogcatSdkLogger(), TimestampProvider.SYSTEM, Dispatchers.Main, Dispatchers.IO)!!
        backend.awaitReceived("/installed")
        idle()
        talsano.invokeEvent(event)
        idle()
        val intent = checkNotNull(shadowOf(app).nextStartedActivity) { "no survey shown for $event" }
        controller = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup()
        idle()
        return this
    }

    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets the IO threads' answers arrive and the main looper run what they post. */
    fun settle() {
        repeat(10) {
            Thread.sleep(30)
            idle(60)
        }
    }

    val list: RecyclerView get() = activity.findViewById(R.id.view_micro_survey_page_recycler)

    /** All views with the id on the page, in layout order. */
    fun all(id: Int): List<View> = buildList { collect(activity.window.decorView, id, this) }

    private fun collect(view: View, id: Int, into: MutableList<View>) {
        if (view.id == id) into += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), id, into)
    }

    /** Clicks the row holding the nth view with the id (rows take the clicks, not their parts). */
    fun clickRow(id: Int, index: Int = 0) = clickView(all(id).filter { it.isShown }[index])

    /** Clicks the row of the shown view with the id whose text (or description) is [text]. */
    fun clickRow(id: Int, text: String) {
        val part = all(id).first { it.isShown && (it as? TextView)?.text?.toString() == text }
        clickView(part)
    }

    /** Clicks the first shown view whose content description is [description]. */
    fun clickDescribed(description: String) {
        clickView(allViews().first { it.isShown && it.contentDescription?.toString() == description })
    }

    private fun allViews(): List<View> = buildList { collectAll(activity.window.decorView, this) }

    private fun collectAll(view: View, into: MutableList<View>) {
        into += view
        if (view is ViewGroup) for (i in 0 until view.childCount) collectAll(view.getChildAt(i), into)
    }

    private fun clickView(part: View) {
        var row: View = part
        while (!row.hasOnClickListeners() && row.parent is View) row = row.parent as View
        row.performClick()
        idle()
    }

    /** Types into the nth shown text field of the page. */
    fun type(text: String, index: Int = 0) {
        all(R.id.view_micro_text_input_edit).filter { it.isShown }[index].let { (it as EditText).setText(text) }
        idle()
    }

    val submitButton: Button get() = activity.findViewById(R.id.view_micro_submit_button)

    fun submit() {
        submitButton.performClick()
        idle()
    }

    /** Submits unless the question submitted itself on selection (its submit button is hidden). */
    fun submitIfShown() {
        if (submitButton.isShown) submit()
    }

    /** The answer posts the backend got for the point, waiting for them to arrive. */
    fun answersFor(pointId: Long, count: Int = 1): List<JsonObject> {
        backend.awaitReceived("/answers", count)
        return backend.received("/answers").map { it.json }.filter { it["survey_point_id"].toString() == pointId.toString() }
    }

    /** The visit points of the only answer post for the point. */
    fun responsesFor(pointId: Long): List<JsonObject> {
        val posts = answersFor(pointId)
        assertEquals(1, posts.size)
        return posts.single()["visit_points"]!!.jsonArray.map { it.jsonObject }
    }

    /** One field of each visit point sent for the point, e.g. "answer_id". */
    fun sent(pointId: Long, field: String): List<String> =
        responsesFor(pointId).mapNotNull { (it[field] as? JsonPrimitive)?.content }

    override fun close() {
        controller?.pause()?.stop()?.destroy()
        Talsano.reset()
        UrlProvider.baseUrlOverride = null
        backend.stop()
    }

    companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
