package unnamed

import java.util.Locale

/** The locale whose measurement system the "automatic" units follow: the formatting locale. */
object LocaleHolder {
    @JvmStatic
    val locale: Locale
        get() = Locale.getDefault(Locale.Category.FORMAT)
}
