package com.talsano.surveys.entities.survey

import com.talsano.surveys.entities.survey.audience.AudienceVisitorType
import com.talsano.surveys.entities.survey.audience.NetworkAudience
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.theme.network.NetworkTheme
import com.talsano.surveys.entities.survey.translations.SurveyTranslation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A survey as the workspace JSON gives it. [audienceIds] name the workspace audiences it targets;
 * [screens] (null: any screen) and [events] are its screen and event triggers.
 */
@Serializable
data class NetworkSurvey(
    val id: String,
    val name: String? = null,
    val points: List<SurveyPoint> = emptyList(),
    val settings: SurveySettings = SurveySettings(),
    val events: List<EventTrigger> = emptyList(),
    val screens: List<String>? = null,
    @SerialName("audience_ids")
    val audienceIds: List<Long> = emptyList(),
    val theme: NetworkTheme? = null,
    @SerialName("default_language")
    val defaultLanguage: String? = null,
    val translations: List<SurveyTranslation> = emptyList(),
)

/**
 * A survey is in contact mode when one of its audiences targets identified contacts through the
 * backend; the backend then decides how often it is shown.
 */
fun NetworkSurvey.isContactMode(audiences: List<NetworkAudience>): Boolean =
    audiences.any {
        it.id in audienceIds &&
            it.visitorType == AudienceVisitorType.IDENTIFIED &&
            it.hasBackendFilters == true
    }
