/*
 * Fixed tag strings, one per area of the code, so log entries from the same area share a tag.
 */
package com.talsano.surveys.helpers

internal object LogTags {
    const val FILE_UPLOAD = "FileUpload"
    const val RESPONDENT = "Respondent"
    const val WORKSPACE = "Workspace"
    const val CONTACTS = "Contacts"
    const val TARGETING = "Targeting"
    const val PRESENTATION = "Presentation"
    const val PERSISTENCE = "Persistence"
    const val EVENTS = "Events"
}
