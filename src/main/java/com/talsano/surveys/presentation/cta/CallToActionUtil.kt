/*
 * Turns call-to-action settings into visible effects: opening the CTA link and choosing the CTA
 * button label. openCtaLink stops silently on a null or blank link and logs a warning when
 * LinkSchemeValidator rejects the scheme. Otherwise it posts an ACTION_VIEW intent to the main
 * looper, delayed by the fragment animation duration plus a fixed extra. If starting the activity
 * throws, only a warning is logged.
 */
package com.talsano.surveys.presentation.cta

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.talsano.surveys.R
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.entities.survey.questions.cta.ButtonCloseCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonLinkCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.ButtonNextCtaSettings
import com.talsano.surveys.entities.survey.questions.cta.CtaSettings
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.utils.LinkSchemeValidator

internal object CallToActionUtil {
    /**
     * Milliseconds added on top of the talsano_fragment_anim_duration integer resource before the
     * link opens.
     */
    private const val OPEN_LINK_EXTRA_DELAY_MS = 100

    @JvmStatic
    fun openCtaLink(
        linkSettings: ButtonLinkCtaSettings,
        context: Context,
        logger: SdkLogger,
    ) {
        val url = linkSettings.link ?: return
        if (url.isBlank()) return
        if (!LinkSchemeValidator.isAllowed(url)) {
            logger.warn("Presentation", "CTA link blocked: scheme not allowed")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivityDelayed(context, intent, logger)
    }

    private fun startActivity(context: Context, intent: Intent, logger: SdkLogger) {
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            logger.warn("Presentation", "CTA link could not be opened: ${e.javaClass.simpleName}")
        }
    }

    private fun startActivityDelayed(context: Context, intent: Intent, logger: SdkLogger) {
        // Example: an animation duration of 300 gives a postDelayed of 400 ms. The intent runs on
        // the main thread even when openCtaLink is called from another thread.
        val delayMillis = context.resources.getInteger(R.integer.talsano_fragment_anim_duration) + OPEN_LINK_EXTRA_DELAY_MS
        Handler(Looper.getMainLooper()).postDelayed({ startActivity(context, intent, logger) }, delayMillis.toLong())
    }

    fun resolveCtaButtonText(context: Context, ctaSurveyPoint: SurveyCtaSurveyPoint?, nextMessage: String?): String {
        val ctaSettings: CtaSettings? = ctaSurveyPoint?.ctaSettings
        // Any settings other than next or close get the link label, and so do null settings or a
        // null point.
        val defaultButtonText = when (ctaSettings) {
            is ButtonNextCtaSettings -> context.getString(R.string.talsano_cta_button_next)
            is ButtonCloseCtaSettings -> context.getString(R.string.talsano_cta_button_close)
            else -> context.getString(R.string.talsano_cta_button_link)
        }

        val buttonTextString = ctaSurveyPoint?.ctaSettings?.buttonText

        // Order of precedence: the point's buttonText, then nextMessage, then the type default. A
        // blank string counts as absent, so a buttonText of only spaces falls through to the next
        // choice.
        return when {
            !buttonTextString.isNullOrBlank() -> buttonTextString
            !nextMessage.isNullOrBlank() -> nextMessage
            else -> defaultButtonText
        }
    }
}
