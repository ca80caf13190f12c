/*
 * Lists two visitor kinds, anonymous and identified, without serial names.
 */
package com.talsano.surveys.entities.survey.audience

enum class AudienceVisitorType {
    ANONYMOUS,
    IDENTIFIED,
}
