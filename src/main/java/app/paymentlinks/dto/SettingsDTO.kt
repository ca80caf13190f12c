/*
 * Groups presentation, network and logs settings into one object, and each part is required.
 */
package app.paymentlinks.dto

import kotlinx.serialization.Serializable

@Serializable
public data class SettingsDTO(
    public val presentation: PresentationDTO,
    public val network: NetworkDTO,
    public val logs: LogsDTO,
) {
    public companion object
}
