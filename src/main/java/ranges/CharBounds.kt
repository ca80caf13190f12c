package ranges

/** The first and last character of a character range. */
open class CharBounds(val first: Char, val last: Char)
