package host

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import com.talsano.surveys.FontSource
import com.talsano.surveys.R
import com.talsano.surveys.ResponseAttribute
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.SurveyClosedEvent
import com.talsano.surveys.SurveyCompletedEvent
import com.talsano.surveys.SurveyDisplayedEvent
import com.talsano.surveys.QuestionAnsweredEvent
import com.talsano.surveys.Talsano
import com.talsano.surveys.TalsanoEventListener
import com.talsano.surveys.TalsanoFontSystem
import com.talsano.surveys.ThemeMode
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.traits.UserTrait
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.surveys.SurveysBackend
import java.io.File
import java.time.Duration

/**
 * The host app's calls to the surveys SDK: the backend stand-in serves the workspace file
 * (surveys.workspace) under DEFAULT_KEY, then Talsano.init(surveys.key), identify(surveys.userId),
 * the user's traits (surveys.traits, "k=v,k=v"), setResponseAttributes(surveys.responseAttributes,
 * "k=v,k=v"), setThemeMode(surveys.theme), setFontSystem(surveys.font, a font resource for every
 * style), setLanguage(surveys.language), the screen entered (surveys.screen) and left
 * (surveys.leaveScreen), and the event invoked (surveys.event, with surveys.eventProps "k=v,k=v").
 * Each call and the listener's events are printed; the survey screen, when it shows, is saved as
 * target/host/surveys-survey.png and then closed.
 */
object SurveysStart {
    private const val PART = "surveys"
    private const val DEFAULT_KEY = "0123456789abcdef0123456789abcdef"

    fun run(activity: Activity) {
        val workspaceFile = File(Host.prop("surveys.workspace") ?: "src/example/data/surveys-workspace.json")
        val backend = SurveysBackend.start(DEFAULT_KEY, workspaceFile)
        try {
            UrlProvider.baseUrlOverride = backend.baseUrl
            Host.print(PART, "backend stand-in", backend.baseUrl)
            runSdk(activity, backend)
        } finally {
            backend.stop()
        }
    }

    private fun runSdk(activity: Activity, backend: SurveysBackend) {
        // The device is online.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)

        val key = Host.prop("surveys.key") ?: DEFAULT_KEY
        val talsano = Talsano.init(activity, key)
        Host.print(PART, "Talsano.init($key)", if (talsano == null) "refused" else "started")
        talsano ?: return

        talsano.setEventListener(object : TalsanoEventListener() {
            override fun onSurveyDisplayed(event: SurveyDisplayedEvent) = Host.print(PART, "listener", event)
            override fun onSurveyClosed(event: SurveyClosedEvent) = Host.print(PART, "listener", event)
            override fun onSurveyCompleted(event: SurveyCompletedEvent) = Host.print(PART, "listener", event)
            override fun onQuestionAnswered(event: QuestionAnsweredEvent) = Host.print(PART, "listener", event)
        })
        // The workspace is loaded in the background; targeting starts once it is in (the SDK saves
        // its surveys, then reports the install).
        waitFor(10_000) { backend.received("/installed").isNotEmpty() }
        idle(500)
        Host.print(PART, "workspace loaded", backend.received("/installed").isNotEmpty())

        Host.prop("surveys.userId")?.let { userId ->
            talsano.identify(userId)
            Host.print(PART, "identify", userId)
        }
        Host.prop("surveys.traits")?.let { traits ->
            val list = pairs(traits).map { (k, v) -> UserTrait(k, v) }
            talsano.setUserTraits(list)
            Host.print(PART, "setUserTraits", list.joinToString { "${it.key}=${it.value}" })
        }
        Host.prop("surveys.responseAttributes")?.let { attributes ->
            val list = pairs(attributes).map { (k, v) -> ResponseAttribute(k, v) }
            talsano.setResponseAttributes(list)
            Host.print(PART, "setResponseAttributes", list.joinToString { "${it.name}=${it.value}" })
        }
        Host.prop("surveys.theme")?.let { theme ->
            talsano.setThemeMode(ThemeMode.valueOf(theme.uppercase()))
            Host.print(PART, "setThemeMode", ThemeMode.valueOf(theme.uppercase()))
        }
        Host.prop("surveys.font")?.let { font ->
            val id = activity.resources.getIdentifier(font, "font", activity.packageName)
            val source = FontSource.ResId(id)
            talsano.setFontSystem(TalsanoFontSystem(source, source, source, source))
            Host.print(PART, "setFontSystem", "$font (R.font id $id) for every style")
        }
        Host.prop("surveys.language")?.let { language ->
            talsano.setLanguage(language)
            Host.print(PART, "setLanguage", language)
        }
        // With neither a screen nor an event given, the example workspace's screen survey shows.
        (Host.prop("surveys.screen") ?: "checkout".takeIf { Host.prop("surveys.event") == null })?.let { screen ->
            talsano.enterScreen(screen)
            Host.print(PART, "enterScreen", screen)
            Host.prop("surveys.leaveScreen")?.let { left ->
                talsano.leaveScreen(left)
                Host.print(PART, "leaveScreen", left)
            }
            showSurvey(activity, talsano, "surveys-survey")
        }
        // Each event of the comma-separated list in turn, one screen (PNG) each.
        Host.prop("surveys.event")?.split(',')?.map { it.trim() }?.forEachIndexed { index, event ->
            if (index > 0) {
                // One survey a session: the user logs out, which starts a new session.
                talsano.logout()
                Host.print(PART, "logout", "new session")
            }
            val properties = pairs(Host.prop("surveys.eventProps") ?: "").toMap()
            talsano.invokeEvent(event, properties)
            Host.print(PART, "invokeEvent", "$event $properties")
            showSurvey(activity, talsano, "surveys-$event")
        }
    }

    /** Waits for SurveyActivity to be started, shows it, saves its screen as [png], then closes it. */
    private fun showSurvey(activity: Activity, talsano: Talsano, png: String) {
        // Screen and event delays run on the main looper, against the wall clock.
        val waitMs = (Host.prop("surveys.waitSeconds")?.toLong() ?: 6L) * 1000L
        var started: Intent? = null
        val end = System.currentTimeMillis() + waitMs
        while (started == null && System.currentTimeMillis() < end) {
            idle(100)
            started = shadowOf(activity.application).nextStartedActivity
        }
        if (started?.component?.className != SurveyActivity::class.java.name) {
            Host.print(PART, "survey shown", false)
            return
        }
        val controller = Robolectric.buildActivity(SurveyActivity::class.java, started).setup()
        idle(500)
        val title = controller.get().findViewById<TextView>(R.id.view_micro_question_header_title)?.text
        Host.print(PART, "survey shown", "${talsano.displayEngine.currentSurvey?.id}: $title")
        Host.saveScreen(controller.get(), png)

        talsano.displayEngine.surveyClosed()
        idle(100)
        Host.print(PART, "survey screen finishing", controller.get().isFinishing)
    }

    private fun pairs(text: String): List<Pair<String, String>> =
        text.split(',').map { it.trim() }.filter { '=' in it }.map { it.substringBefore('=') to it.substringAfter('=') }

    /** Lets real time pass and runs what the main looper has due by then. */
    private fun idle(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private fun waitFor(timeoutMs: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) idle(50)
    }
}
