/*
 * Holds the three required sections of a boot response: paths, settings and validations.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable(with = BootResponseDTOSerializer::class)
data class BootResponseDTO(
    val paths: PathsDTO,
    val settings: SettingsDTO,
    val validations: ValidationsDTO,
)
