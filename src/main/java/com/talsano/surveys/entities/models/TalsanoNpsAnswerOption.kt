package com.talsano.surveys.entities.models

/** The eleven NPS scores, in order. */
enum class TalsanoNpsAnswerOption(val value: Int) {
    Zero(0),
    One(1),
    Two(2),
    Three(3),
    Four(4),
    Five(5),
    Six(6),
    Seven(7),
    Eight(8),
    Nine(9),
    Ten(10),
}
