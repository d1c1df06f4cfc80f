package unnamed

import kotlinx.serialization.Serializable

/** The names of the contacts whose birthday is on the given month and day. */
@Serializable
data class Birthdays(val names: List<String>, val month: Int, val day: Int)
