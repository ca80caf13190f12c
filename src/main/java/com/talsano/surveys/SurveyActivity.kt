/*
 * Shows a survey full-screen, using data from the shared Talsano display engine and one fragment
 * for each survey point. onCreate gets the engine and finishes at once if there is no engine or no
 * current survey. Otherwise it registers itself as the engine's activity listener, then builds or
 * recovers the view model and sets up the window, layout, back handling and dimmed background.
 * While resumed, the activity observes the engine's survey point stream, and each request swaps
 * the container fragment, reusing any fragment already tagged with that point's id. The view model
 * is handed across configuration changes and cleared only when the activity is destroyed for good.
 */
package com.talsano.surveys

import com.talsano.surveys.utils.TransitionHelper
import com.talsano.surveys.utils.DisplayCutoutHelper
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.models.SurveyPointDisplayRequest
import com.talsano.surveys.entities.survey.SurveyAnswerType
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.ThemeType
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.presentation.base.ActivityListener
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.page.QuestionViewModelFactory
import com.talsano.surveys.presentation.theming.ColorHelper
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.AndroidLayoutDirectionProvider
import java.util.UUID
import kotlinx.coroutines.Dispatchers

internal class SurveyActivity : AppCompatActivity(), ActivityListener {
    var displayEngine: DisplayEngine? = null
        private set
    /**
     * Random key passed to both setActivityListener and clearActivityListener, tying that
     * registration to this activity instance.
     */
    private val activityUUID = UUID.randomUUID().toString()
    var surveyViewModel: SurveyViewModel? = null
        private set

    /**
     * Held in a field so the same observer instance added in onResume can be removed in onPause.
     */
    private val surveyPointObserver = Observable.Observer<SurveyPointDisplayRequest> {
        attachToActivity(it)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // run calls finish() and then returns from onCreate, so none of the later setup runs
        // without an engine.
        displayEngine = Talsano.instance?.displayEngine ?: run {
            finish()
            return
        }
        if (displayEngine?.currentSurvey == null) {
            finish()
            return
        }

        displayEngine?.setActivityListener(this, activityUUID)
        // The !! cannot throw here, because the code above has already returned if displayEngine
        // is null.
        surveyViewModel = initializeViewModel(displayEngine!!)
        setupWindow()

        overrideStartAnimation()
        // Must come before setSurveyBackground, which finds survey_point_container in this layout
        // and would fail on a null view otherwise.
        setContentView(R.layout.activity_survey)
        registerOnBackPressedCallback()
        setSurveyBackground()
    }

    override fun onDestroy() {
        super.onDestroy()

        displayEngine?.clearActivityListener(activityUUID)
        // On a configuration change the same view model goes to the next instance through
        // onRetainCustomNonConfigurationInstance, so it is cleared only on a real destroy.
        if (!isChangingConfigurations) {
            surveyViewModel?.onCleared()
        }
    }

    override fun finishActivity() {
        clearSurveyBackground()
        finish()
        // Only micro-themed surveys slide out to the bottom; other themes keep the default finish
        // transition.
        if (isCurrentSurveyMicroThemed()) {
            overrideFinishAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        // Observing only between onResume and onPause means attachToActivity commits its fragment
        // transactions only while the activity is resumed.
        displayEngine?.surveyPointObservable?.removeObserver(surveyPointObserver)
    }

    public override fun onResume() {
        super.onResume()
        displayEngine?.surveyPointObservable?.addObserver(surveyPointObserver)
    }

    override fun onRetainCustomNonConfigurationInstance(): Any? {
        return surveyViewModel
    }

    @Suppress("DEPRECATION")
    override fun setLayoutDirection(layoutDirection: Int) {
        window?.decorView?.layoutDirection = layoutDirection
    }

    /**
     * lastCustomNonConfigurationInstance is whatever the previous instance returned from
     * onRetainCustomNonConfigurationInstance; this class returns only its SurveyViewModel, which
     * makes the cast below hold.
     */
    private fun initializeViewModel(displayEngine: DisplayEngine): SurveyViewModel {
        // recover from instance if possible
        lastCustomNonConfigurationInstance?.let {
            return it as SurveyViewModel
        }

        // create new instance otherwise

        val questionViewModelFactory = createQuestionViewModelFactory(displayEngine)
        return SurveyViewModel(
            displayEngine,
            AndroidLayoutDirectionProvider(),
            questionViewModelFactory,
        )
    }

    private fun registerOnBackPressedCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back does not pop fragments or finish the activity here; it only reports the
                // close to the engine.
                displayEngine?.surveyClosed()
            }
        })
    }

    private fun attachToActivity(surveyPointDisplayRequest: SurveyPointDisplayRequest) {
        val surveyPoint = surveyPointDisplayRequest.surveyPoint
        // The point id is also the fragment tag, so a request for a point the manager already
        // holds reuses that fragment instead of creating a new one.
        val tag = surveyPoint.id.toString()

        val surveyActivityFragment = supportFragmentManager.findFragmentByTag(tag)
            ?: createSurveyPointFragment(surveyPoint)

        // The transaction is skipped when the requested fragment is already the one in the
        // container, for example when the same point is requested twice.
        if (surveyActivityFragment != supportFragmentManager.findFragmentById(R.id.survey_point_container)) {
            replaceFragment(
                surveyActivityFragment,
                surveyPointDisplayRequest.isNavigatingBack,
                tag,
            )
        }
    }

    private fun overrideStartAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TransitionHelper.overrideStart(this)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, 0)
        }
    }

    private fun createSurveyPointFragment(surveyPoint: SurveyPoint): Fragment {
        // checkNotNull throws IllegalStateException when the answer type string is not recognised,
        // or when the engine has no design factory or theme. The factory then picks the fragment
        // from both the answer type and the theme type.
        val surveyAnswerType = checkNotNull(
            SurveyAnswerType.fromString(
                surveyPoint.answerType,
            ),
        )
        val designFactory = checkNotNull(displayEngine?.provideDesignFactory())
        val theme = checkNotNull(displayEngine?.getSurveyTheme(this))

        val pointFragment = designFactory.createSurveyPointFragment(
            surveyAnswerType,
            theme.type,
        )

        val arguments = Bundle().apply {
            putParcelable("SURVEY_POINT", surveyPoint)
        }

        pointFragment.arguments = arguments
        return pointFragment
    }

    private fun replaceFragment(
        pointFragment: Fragment,
        isNavigatingBack: Boolean,
        tag: String,
    ) {
        supportFragmentManager.commit {
            // With TalkBack on there are no slides. Backward moves enter from the left and exit to
            // the right, forward moves do the opposite, and the same pair is used for pop
            // animations.
            if (!AccessibilityUtils.isTalkbackEnabled(this@SurveyActivity)) {
                val enterAnim = if (isNavigatingBack) {
                    R.anim.talsano_slide_in_from_left
                } else {
                    R.anim.talsano_slide_in_from_right
                }
                val exitAnim = if (isNavigatingBack) {
                    R.anim.talsano_slide_out_to_right
                } else {
                    R.anim.talsano_slide_out_to_left
                }
                setCustomAnimations(
                    enterAnim,
                    exitAnim,
                    enterAnim,
                    exitAnim,
                )
            }

            replace(R.id.survey_point_container, pointFragment, tag)
        }
    }

    private fun overrideFinishAnimation() {
        val exitAnim = R.anim.talsano_slide_out_bottom
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TransitionHelper.overrideFinish(this, exitAnim)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, exitAnim)
        }
    }

    private fun isCurrentSurveyMicroThemed(): Boolean {
        // The theme is fetched from the engine again on each call rather than cached.
        return displayEngine?.getSurveyTheme(this)?.type == ThemeType.MICRO
    }

    private fun setupWindow() {
        // edge-to-edge handling
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Short-edge cutout mode is only applied on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutHelper.enableShortEdges(window.attributes)
        }
    }

    /**
     * The function references make limits and upload context come from the engine when they are
     * used rather than being fixed here, and work is dispatched on Dispatchers.Main.immediate.
     */
    private fun createQuestionViewModelFactory(displayEngine: DisplayEngine): QuestionViewModelFactory = QuestionViewModelFactory(
        displayEngine.followUpQuestionRepository,
        Dispatchers.Main.immediate,
        displayEngine::getSurveyFollowUpLimit,
        displayEngine::getFileUploadLimits,
        displayEngine.fileUploadStore,
        displayEngine.fileUploadRepository,
        displayEngine::getFileUploadContext,
        displayEngine.monotonicTimeProvider,
        displayEngine.appStateProvider,
        displayEngine.logger,
    )

    private fun setSurveyBackground() {
        // Black blended with the survey background dim opacity gives a translucent overlay behind
        // the survey points.
        val finalColor = ColorHelper.getArgbValue(Color.BLACK, MicroColorControlOpacity.SurveyBackgroundDim.opacityValue)
        findViewById<View>(R.id.survey_point_container).setBackgroundColor(finalColor)
    }

    private fun clearSurveyBackground() {
        // The lookup is nullable, so this does nothing when the container view is absent.
        findViewById<View?>(R.id.survey_point_container)?.setBackgroundColor(Color.TRANSPARENT)
    }
}
