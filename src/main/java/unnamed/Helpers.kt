package unnamed

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.takeFrom

/** Small text, number and URL helpers the widget's drawing and the forecast fetch call. */
object Helpers {
    /** The text built so far, the separator and the last part. */
    @JvmStatic
    fun concat(builder: StringBuilder, separator: String, last: String): String =
        builder.append(separator).append(last).toString()

    /** The first part alone when the second is missing, else both around the separator. */
    @JvmStatic
    fun join(first: String, separator: String, second: String?): String =
        if (second == null) first else first + separator + second

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)

    @JvmStatic
    fun parseUrl(url: String): URLBuilder = URLBuilder(url)

    @JvmStatic
    fun setUrl(builder: URLBuilder, url: Url) {
        builder.takeFrom(url)
    }
}
