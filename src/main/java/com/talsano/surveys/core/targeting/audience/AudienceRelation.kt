/*
 * Names the two logical relations, AND and OR, available to audiences.
 */
package com.talsano.surveys.core.targeting.audience

enum class AudienceRelation {
    AND,
    OR,
}
