/*
 * Acts as a no-argument factory whose kind, fixed at construction, selects one of 28 static
 * suppliers. Most are serializers for request bodies and survey entities. The rest supply a
 * default for a storage migration, the display engine's initial state and event, and defaults from
 * three targeting classes. Because the switch reads only kind, each instance always calls the same
 * supplier on every invoke.
 */
package com.talsano.surveys.infrastructure.network.fileupload;

import com.talsano.surveys.contacts.api.BackendTargetingRequestBody;
import com.talsano.surveys.contacts.api.SurveyInteractionsRequestBody;
import com.talsano.surveys.contacts.api.UserEventsRequestBody;
import com.talsano.surveys.entities.survey.EventTrigger;
import com.talsano.surveys.entities.survey.EventTriggerOccurrenceCountSettings;
import com.talsano.surveys.entities.survey.EventTriggerOccurrenceTimeSettings;
import com.talsano.surveys.entities.survey.EventTriggerProperty;
import com.talsano.surveys.entities.survey.FileUploadLimits;
import com.talsano.surveys.entities.survey.NetworkSurvey;
import com.talsano.surveys.entities.survey.NetworkTargetingEvent;
import com.talsano.surveys.entities.survey.SurveySettings;
import com.talsano.surveys.infrastructure.storage.MigrationsKt$MIGRATION_2_3$1;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.respondent.api.QuestionAnsweredRequestBody;
import com.talsano.surveys.targeting.DisabledTimeIntervalTargeting;
import com.talsano.surveys.targeting.EventDelayTargetingImpl;
import com.talsano.surveys.targeting.TalsanoTimeIntervalTargeting;

import kotlin.jvm.functions.Function0;

public final class DefaultValueFactory implements Function0 {
    /**
     * Values 0 to 26 have explicit cases, and any other value, including negatives and anything
     * above 26, falls to SurveySettings.settingsSerializer.
     */
    public final int kind;

    public DefaultValueFactory(int i) {
        this.kind = i;
    }

    @Override 
    public final Object invoke() {
        // Example: new DefaultValueFactory(22).invoke() calls NetworkSurvey.pointsSerializer(),
        // while kind 27 or -1 reaches the default branch.
        switch (this.kind) {
            case 0:
                // Kind 0 is the only supplier taken from this package's own FileUploadUrlResponse
                // class.
                return FileUploadUrlResponse.rejectedSerializer();
            case 1:
                return MigrationsKt$MIGRATION_2_3$1.defaultValue();
            case 2:
                return DisplayEngine.initialState();
            case 3:
                return DisplayEngine.initialEvent();
            case 4:
                // Kinds 4 to 6 return defaults from the three targeting classes rather than
                // serializers.
                return DisabledTimeIntervalTargeting.defaultOnTimePassed();
            case 5:
                return EventDelayTargetingImpl.defaultOnDelayElapsed();
            case 6:
                return TalsanoTimeIntervalTargeting.defaultOnTimePassed();
            case 7:
                return QuestionAnsweredRequestBody.surveyAnswersSerializer();
            case 8:
                return QuestionAnsweredRequestBody.integrationsSerializer();
            case 9:
                return QuestionAnsweredRequestBody.responseAttributesSerializer();
            case 10:
                return BackendTargetingRequestBody.eventsSerializer();
            case 11:
                return BackendTargetingRequestBody.attributesSerializer();
            case 12:
                return SurveyInteractionsRequestBody.interactionsSerializer();
            case 13:
                return UserEventsRequestBody.eventsSerializer();
            case 14:
                return EventTrigger.occurrenceSettingsSerializer();
            case 15:
                return EventTrigger.propertiesSerializer();
            case 16:
                return EventTriggerOccurrenceCountSettings.comparisonSerializer();
            case 17:
                return EventTriggerOccurrenceCountSettings.countSerializer();
            case 18:
                return EventTriggerOccurrenceTimeSettings.comparisonSerializer();
            case 19:
                return EventTriggerOccurrenceTimeSettings.periodSerializer();
            case 20:
                return EventTriggerProperty.valuesSerializer();
            case 21:
                return FileUploadLimits.allowedTypesSerializer();
            case 22:
                return NetworkSurvey.pointsSerializer();
            case 23:
                return NetworkSurvey.themeSerializer();
            case 24:
                return NetworkSurvey.targetingSerializer();
            case 25:
                return NetworkSurvey.settingsSerializer();
            case 26:
                return NetworkTargetingEvent.propertiesSerializer();
            // Inserting or renumbering cases changes which supplier an existing kind reaches, so
            // any caller that passes a literal kind must change with it.
            default:
                return SurveySettings.settingsSerializer();
        }
    }
}
