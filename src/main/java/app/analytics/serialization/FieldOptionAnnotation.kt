package app.analytics.serialization

import kotlinx.serialization.SerialInfo

/** Marks a request field as optional (true) or required (false) in the serial descriptor. */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY)
annotation class FieldOptionAnnotation(val optional: Boolean)
