package com.talsano.surveys

/**
 * Recall tags in survey texts. Group 1 is the attribute (a trait key, or an answer id), group 2 the
 * optional fallback: `{{visitor:first_name|there}}`, `{{answer:12|}}`.
 */
enum class RecallingTag(val regex: Regex) {
    VISITOR(Regex("""\{\{\s*visitor:([^|}]+?)\s*(?:\|([^}]*))?\}\}""")),
    ANSWER(Regex("""\{\{\s*answer:([^|}]+?)\s*(?:\|([^}]*))?\}\}""")),
}
