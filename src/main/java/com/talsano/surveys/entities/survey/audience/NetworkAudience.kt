package com.talsano.surveys.entities.survey.audience

import com.talsano.surveys.core.models.ScreenOrientation
import com.talsano.surveys.core.providers.LocaleProvider
import com.talsano.surveys.core.providers.ScreenOrientationProvider
import com.talsano.surveys.core.targeting.audience.AudienceFilter
import com.talsano.surveys.core.targeting.provider.CoreUserTraitsProvider
import com.talsano.surveys.entities.survey.audience.attributes.NetworkAudienceUserFilterAttribute
import com.talsano.surveys.targeting.audience.KnownUserAudienceFilter
import com.talsano.surveys.targeting.audience.LocaleAudienceFilter
import com.talsano.surveys.targeting.audience.UserTraitsAudienceFilter
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An audience as the workspace JSON gives it. A survey is shown to a visitor who meets its
 * filters, joined by [relation].
 */
@Serializable
data class NetworkAudience(
    val id: Long,
    val relation: AudienceRelation = AudienceRelation.AND,
    val filters: List<NetworkAudienceFilter> = emptyList(),
    @SerialName("has_backend_filters")
    val hasBackendFilters: Boolean? = null,
    @SerialName("visitor_type")
    val visitorType: AudienceVisitorType = AudienceVisitorType.ANONYMOUS,
)

/**
 * Matched case-insensitively against the platform filter's values, so "Android" also counts.
 */
private const val ANDROID_PLATFORM = "android"

/** Satisfied when the result of the check differs from [exclude]. */
private fun AudienceFilter(exclude: Boolean, check: () -> Boolean): AudienceFilter =
    object : AudienceFilter {
        // For example, a check returning true gives true when exclude is false and false when
        // exclude is true; the check runs again on every call.
        override fun isSatisfied(): Boolean = check() != exclude
    }

@Serializable
@SerialName("locale")
data class NetworkAudienceLocaleFilter(
    override val exclude: Boolean = false,
    override val values: List<String> = emptyList(),
) : NetworkAudienceFilter()

/**
 * Values and exclude are handed to LocaleAudienceFilter unchanged, with the provider it reads the
 * locale from.
 */
internal fun NetworkAudienceLocaleFilter.toDomainModel(localeProvider: LocaleProvider): AudienceFilter =
    LocaleAudienceFilter(values, exclude, localeProvider)

@Serializable
@SerialName("known_user")
data class NetworkAudienceKnownUserFilter(
    override val exclude: Boolean = false,
    override val values: List<Boolean> = emptyList(),
) : NetworkAudienceFilter()

internal fun NetworkAudienceKnownUserFilter.toDomainModel(userTraitsProvider: CoreUserTraitsProvider): AudienceFilter =
    KnownUserAudienceFilter(values, exclude) {
        /**
         * Fetches traits anew on each call and rebuilds each as a UserTrait from its key and
         * value.
         */
        userTraitsProvider.provideUserTraits().map { UserTrait(it.key, it.value) }
    }

/** [values] are platform names; this SDK is "android". */
@Serializable
@SerialName("platform")
data class NetworkAudiencePlatformFilter(
    override val exclude: Boolean = false,
    override val values: List<String> = emptyList(),
) : NetworkAudienceFilter()

/**
 * Empty values never match android, so such a filter passes only when exclude is true.
 */
internal fun NetworkAudiencePlatformFilter.toDomainModel(): AudienceFilter =
    AudienceFilter(exclude) { values.any { it.equals(ANDROID_PLATFORM, ignoreCase = true) } }

@Serializable
@SerialName("screen_orientation")
data class NetworkAudienceScreenOrientationFilter(
    override val exclude: Boolean = false,
    override val values: List<String> = emptyList(),
) : NetworkAudienceFilter()

internal fun NetworkAudienceScreenOrientationFilter.toDomainModel(
    screenOrientationProvider: ScreenOrientationProvider,
): AudienceFilter {
    /**
     * Strings that ScreenOrientation.fromString cannot read are dropped; if none are read, the
     * check is always false, so the filter passes only when exclude is true.
     */
    val orientations = values.mapNotNull { ScreenOrientation.fromString(it) }
    /**
     * The orientation list is built once here, but the current orientation is read on each check.
     */
    return AudienceFilter(exclude) { screenOrientationProvider.getCurrentOrientation() in orientations }
}

/** Filters on user traits: each value is an attribute rule, joined by [relation]. */
@Serializable
@SerialName("user")
data class NetworkAudienceUserFilter(
    override val exclude: Boolean = false,
    override val values: List<NetworkAudienceUserFilterAttribute> = emptyList(),
    val relation: AudienceRelation = AudienceRelation.AND,
) : NetworkAudienceFilter()

/**
 * Every attribute rule is converted with the same timestamp provider; relation and exclude are
 * passed to UserTraitsAudienceFilter unchanged.
 */
internal fun NetworkAudienceUserFilter.toDomainModel(
    userTraitsProvider: CoreUserTraitsProvider,
    timestampProvider: TimestampProvider,
): AudienceFilter = UserTraitsAudienceFilter(
    values.map { it.toDomainModel(timestampProvider) },
    relation,
    exclude,
    userTraitsProvider,
)
