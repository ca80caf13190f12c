package app.json

/**
 * Names the JSON key of a model property when it differs from the property's name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonField(val value: String)
