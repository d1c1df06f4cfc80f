/*
 * Turns stored preferences into PimiWidget home-screen views, and also holds a set of unrelated
 * static helpers. updateAllWidgets first resolves a WidgetSettings through loadSettings, which
 * maps each stored preference string to an option with a fallback. It then loads weather and
 * birthday data only when their switches are on, and builds one RemoteViews per widget id with
 * click intents, colours and content before pushing it. partiallyUpdateWeather and
 * partiallyUpdateWidgets redo only the weather part or only the alarm/birthday part. The remaining
 * helpers are small converters: byte-stream encoders and decoders, unsigned digit parsers, a
 * recursive trie writer, stable int codes for work settings, and collection and buffer utilities.
 */
package unnamed

import androidx.work.WorkInfo
import android.app.PendingIntent
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.icu.number.NumberFormatter
import android.icu.util.MeasureUnit
import android.net.NetworkRequest
import android.net.Uri
import android.provider.AlarmClock
import android.text.format.DateFormat
import android.widget.RemoteViews
import androidx.datastore.preferences.protobuf.n
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.ui.WeatherActivity
import com.zalvavan.pimiwidget.widget.PimiWidget
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale
import kotlin.math.min

abstract class WidgetHelper : WidgetUpdatable
{
    override fun onEnabled() {}
    override fun onDisabled() {}

    companion object
    {
        @JvmStatic
        fun updateAllWidgets(context: Context)
        {
            // Settings are read once per call and the same object is shared by every widget id in
            // the loop below.
            val settings: WidgetSettings = loadSettings(context)

            // The loader runs only when the weather switch is on; otherwise entry stays null and
            // is handed on as null. The weather loader and the birthday loader differ only in
            // their last constructor argument.
            val entry: WeatherData? =
                if (settings.weatherEnabled) WidgetTasks.runBlockingIn(
                    EmptyContext.INSTANCE,
                    WidgetDataLoader(context, null, 5)
                ) as WeatherData? else null

            val birthday: BirthdayData? =
                if (settings.birthdayEnabled) WidgetTasks.runBlockingIn(
                    EmptyContext.INSTANCE,
                    WidgetDataLoader(context, null, 4)
                ) as BirthdayData? else null

            val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
            // Ids of every placed instance of PimiWidget; with none placed the array is empty and
            // nothing is updated.
            val widgetIds: IntArray = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    PimiWidget::class.java
                )
            )
            for (widgetId: Int in widgetIds)
            {
                // Each widget gets its own RemoteViews because every PendingIntent below uses the
                // widget id as its request code.
                val view = RemoteViews(
                    context.getPackageName(),
                    getLayoutId(settings.layoutType)
                )

                // getBestDateTimePattern reorders the skeleton from resources into the order the
                // default locale uses. The same pattern goes to both the 12-hour and 24-hour
                // setters, so the date looks the same whatever the clock setting is.
                val dateFormat: String = DateFormat.getBestDateTimePattern(
                    Locale.getDefault(),
                    context.getString(R.string.widget_date_format)
                )
                // These setters are invoked by name, so widget_date must be a view that has
                // setFormat12Hour and setFormat24Hour, such as TextClock.
                view.setCharSequence(R.id.widget_date, "setFormat12Hour", dateFormat)
                view.setCharSequence(R.id.widget_date, "setFormat24Hour", dateFormat)

                // Clears any click on the root before the individual parts get their own targets.
                view.setOnClickPendingIntent(R.id.widget_root, null)

                val appIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR)
                // When no activity resolves the calendar category by default, the first activity
                // from queryIntentActivities is pinned as an explicit component. If that list is
                // empty, the intent stays unresolved and the check below leaves the date with no
                // click action.
                if (appIntent.resolveActivity(context.packageManager) == null)
                {
                    val apps: List<ResolveInfo> =
                        context.packageManager.queryIntentActivities(appIntent, 0)
                    apps.firstOrNull()?.activityInfo?.run {
                        appIntent.component = ComponentName(packageName, name)
                    }
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
                // instead of keeping stale ones. FLAG_IMMUTABLE stops the receiver from changing
                // the intent.
                val appPendingIntent: PendingIntent?
                if (appIntent.resolveActivity(context.packageManager) == null) appPendingIntent = null
                else appPendingIntent = PendingIntent.getActivity(
                    context,
                    widgetId,
                    appIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                view.setOnClickPendingIntent(R.id.widget_date, appPendingIntent)

                // PIMI opens the in-app WeatherActivity; any other choice uses that package's
                // launch intent. If the package is not installed, getLaunchIntentForPackage
                // returns null, and the weather views then get no click action.
                val weatherPendingIntent: PendingIntent? =
                    if (settings.weatherApp == WeatherApp.PIMI) PendingIntent
                        .getActivity(
                            context,
                            widgetId,
                            Intent(
                                context,
                                WeatherActivity::class.java
                            ),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    else context.packageManager
                        .getLaunchIntentForPackage( settings.weatherApp.packageName )
                        ?.let {
                            PendingIntent.getActivity(
                                context,
                                widgetId,
                                it,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }

                // Icon and temperature share one PendingIntent, so tapping either opens the same
                // app.
                view.setOnClickPendingIntent(R.id.widget_weather_icon, weatherPendingIntent)
                view.setOnClickPendingIntent(R.id.widget_weather_temp, weatherPendingIntent)

                // NEW_TASK is needed because the activity is started from a widget, outside any
                // existing activity task.
                val alarmIntent = Intent(AlarmClock.ACTION_SHOW_ALARMS).apply {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                val alarmPendingIntent = PendingIntent.getActivity(
                    context, widgetId, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                view.setOnClickPendingIntent(R.id.widget_alarm, alarmPendingIntent)

                // The broadcast goes back to PimiWidget and carries the widget id, so the receiver
                // knows which instance to update when the birthday line is tapped.
                val intent = android.content.Intent(context, PimiWidget::class.java).apply {
                    action = "com.example.pimiwidget.action.BIRTHDAY_DISMISS"
                    putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                }
                val birthdayPendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    widgetId,
                    intent,
                    android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT
                )

                view.setOnClickPendingIntent(R.id.widget_birthday, birthdayPendingIntent)

                // Ordinal 0 gives opaque black, 1 gives opaque white, and 2 gives null so the
                // layout's own colours stay in place.
                val textColor: Int? = when (settings.textColor.ordinal)
                {
                    0 ->    0xff000000.toInt()
                    1 ->    0xffffffff.toInt()
                    2 ->    null
                    else -> throw NoWhenBranchMatchedException()
                }
                // The same colour is applied to all five text views; with null none of them is
                // touched.
                if ( textColor != null)
                {
                    view.setTextColor(
                        R.id.widget_date,
                        textColor
                    )

                    view.setTextColor(
                        R.id.widget_alarm,
                        textColor
                    )

                    view.setTextColor(
                        R.id.widget_birthday,
                        textColor
                    )

                    view.setTextColor(
                        R.id.widget_weather_aux,
                        textColor
                    )

                    view.setTextColor(
                        R.id.widget_weather_temp,
                        textColor
                    )
                }

                WidgetTasks.applyStyle(context, view, settings)
                n.r(context, view, settings, entry)

                // The returned ordinal decides which of the two slots shows: 0 shows the alarm and
                // hides the birthday, 1 does the reverse. Exactly one of the two is visible
                // afterwards.
                when ( WidgetSupport.partiallyUpdateAlarmOrBirthday(context, view, settings, birthday).ordinal )
                {
                    0 -> {
                        view.setViewVisibility(R.id.widget_birthday, android.view.View.GONE)
                        view.setViewVisibility(R.id.widget_alarm, android.view.View.VISIBLE)
                    }
                    1 -> {
                        view.setViewVisibility(R.id.widget_birthday, android.view.View.VISIBLE)
                        view.setViewVisibility(R.id.widget_alarm, android.view.View.GONE)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                // A full update replaces the widget's previous views, including click intents that
                // this pass did not set again.
                widgetManager.updateAppWidget(widgetId, view)
            }
        }

        // Returns the option whose value equals the stored "temp_list" string. The preference is
        // read again for each entry checked, and a missing or unknown value gives AUTO.
        @JvmStatic
        fun readTempUnit( context: Context ): TempUnitOption =
            TempUnitOption
                .entries
                .firstOrNull {
                    PreferenceStore.getPreferences(context)
                        .getString("temp_list", null) == it.value
                }
                ?: TempUnitOption.AUTO

        // Ordinal 0 derives the unit from the format locale; 1 and 2 force Celsius or Fahrenheit.
        @JvmStatic
        fun resolveTempUnit( tempUnitSetting: TempUnitOption ) : TemperatureUnit =
            when ( tempUnitSetting.ordinal )
            {
                0         ->
                {
                    val loc = Locale.getDefault(Locale.Category.FORMAT)
                    // A locale carrying the "mu" Unicode extension decides directly; for example,
                    // a tag with -u-mu-celsius gives CELSIUS without any formatting. Otherwise ICU
                    // picks the preferred weather unit for that locale, and an identifier starting
                    // with "fahrenhe" is cut to "fahrenhe" to match the extension's spelling.
                    val unitType = loc.getUnicodeLocaleType("mu") ?:
                    loc.let { locale ->
                        NumberFormatter
                            .with()
                            .usage("weather")
                            .unit(MeasureUnit.CELSIUS)
                            .locale(locale)
                            .format(1L)
                            .getOutputUnit()
                            .identifier
                            .let { id -> return@let if ( id.startsWith("fahrenhe") ) "fahrenhe" else id }
                    }
                    // Only "celsius" yields CELSIUS; every other identifier, "fahrenhe" included,
                    // falls through to FAHRENHEIT.
                    if ( unitType == "celsius" )
                        TemperatureUnit.CELSIUS
                    else
                        TemperatureUnit.FAHRENHEIT
                }
                1        -> TemperatureUnit.CELSIUS
                2        -> TemperatureUnit.FAHRENHEIT
                else     -> throw NoWhenBranchMatchedException()
            }

        // Same lookup pattern as readTempUnit, applied to "widget_style_list", with SOLID when
        // nothing matches.
        @JvmStatic
        fun readWidgetStyle( context: Context ): WidgetStyleOption =
            WidgetStyleOption
                .entries
                .firstOrNull {
                    context.getSharedPreferences(PreferenceStore.getPreferencesName(context),Context.MODE_PRIVATE)
                        .getString("widget_style_list", null) == it.value
                }
                ?: WidgetStyleOption.SOLID

        // partiallyUpdateAppWidget merges only the actions recorded here into each widget's
        // current views. The layout id must therefore match the one used by the last full update,
        // and the click intents and colours from updateAllWidgets are left alone.
        @JvmStatic
        fun partiallyUpdateWeather( context: Context, set: WidgetSettings, weather: WeatherData? )
        {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, PimiWidget::class.java))
            for (id in ids) {
                val views = RemoteViews(context.packageName, getLayoutId(set.layoutType)).apply {
                    n.r(context, this, set, weather)
                }
                appWidgetManager.partiallyUpdateAppWidget(id, views)
            }
        }

        // Re-runs only the alarm/birthday choice for every widget, using the same
        // ordinal-to-visibility rule as updateAllWidgets.
        @JvmStatic
        fun partiallyUpdateWidgets( context: Context, set: WidgetSettings, birthday: BirthdayData? )
        {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, PimiWidget::class.java))
            for (id in ids) {
                val views = RemoteViews(context.packageName, getLayoutId(set.layoutType)).apply {
                    when ( WidgetSupport.partiallyUpdateAlarmOrBirthday(context, this, set, birthday).ordinal )
                    {
                        0 -> {
                            setViewVisibility(R.id.widget_birthday, android.view.View.GONE)
                            setViewVisibility(R.id.widget_alarm, android.view.View.VISIBLE)
                        }
                        1 -> {
                            setViewVisibility(R.id.widget_birthday, android.view.View.VISIBLE)
                            setViewVisibility(R.id.widget_alarm, android.view.View.GONE)
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                appWidgetManager.partiallyUpdateAppWidget(id, views)
            }
        }

        // Every enum option falls back to a default when its key is missing or holds an unknown
        // string. The derived shades and layout are computed from those options before anything is
        // written into the new WidgetSettings.
        @JvmStatic
        fun loadSettings( context: Context ): WidgetSettings = WidgetSettings().also { settings ->

            val prefs = context.getSharedPreferences(PreferenceStore.getPreferencesName(context),Context.MODE_PRIVATE)

            val textColor: ColorOption  = ColorOption
                    .entries
                    .firstOrNull {prefs.getString("text_color_list", null) == it.value }
                    ?: ColorOption.AUTO

            // Reads "icon_color_list" from the same preferences file as prefs, by opening it
            // again.
            val iconsColor: ColorOption = ColorOption
                    .entries
                    .firstOrNull { context
                        .getSharedPreferences(PreferenceStore.getPreferencesName(context),Context.MODE_PRIVATE)
                        .getString("icon_color_list", null) == it.value
                    }
                    ?: ColorOption.AUTO

            val iconStyle =  readIconStyle(context)
            val widgetStyle =  readWidgetStyle(context)
            val tempUnitSetting =  readTempUnit(context)

            val auxString: AuxViewOption = AuxViewOption
                .entries
                .firstOrNull { prefs.getString("aux_view_list", null) == it.value }
                ?: AuxViewOption.PLACE_CONDITION

            val weatherAppString: WeatherApp = WeatherApp
                .entries
                .firstOrNull { prefs.getString("weather_app_list", null) == it.value }
                ?: WeatherApp.PIMI

            // For ordinal 0 the text shade depends on the widget style. For style ordinal 0,
            // wallpaper colour hints that include HINT_SUPPORTS_DARK_TEXT give DARK; a null
            // WallpaperColors or a missing hint gives LIGHT. Style ordinal 1 gives DYNAMIC.
            // Ordinals 1 and 2 force LIGHT or DARK.
            val realTextColor: TextShade = when ( textColor.ordinal )
            {
                0  -> when ( widgetStyle.ordinal )
                {
                    0 -> {
                        // Dark text when the wallpaper supports it
                        val wallpaperColors: WallpaperColors? = WallpaperManager.getInstance(context)
                                .getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
                        if ( wallpaperColors != null
                            && (wallpaperColors.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0 )
                            TextShade.DARK
                        else
                            TextShade.LIGHT
                    }
                    1 -> TextShade.DYNAMIC
                    else -> throw NoWhenBranchMatchedException()
                }
                1 -> TextShade.LIGHT
                2 -> TextShade.DARK
                else -> throw NoWhenBranchMatchedException()
            }

            // Icon ordinal 0 follows the resolved text shade (DARK→DARK, LIGHT→LIGHT,
            // DYNAMIC→DYNAMIC); ordinals 1 and 2 force LIGHT or DARK.
            val realIconColor: IconShade = when ( iconsColor.ordinal ) {
                0 -> when (realTextColor.ordinal) {
                    0 -> IconShade.DARK
                    1 -> IconShade.LIGHT
                    2 -> IconShade.DYNAMIC
                    else -> throw NoWhenBranchMatchedException()
                }
                1 -> IconShade.LIGHT
                2 -> IconShade.DARK
                else -> throw NoWhenBranchMatchedException()
            }

            // Style ordinal 0 picks the SHADOW layout only when the text is LIGHT and the icon
            // style is TWINKLE_SHADOW; otherwise it picks DEFAULT. Ordinal 1 always picks SOLID.
            // getLayoutId turns these into resource layouts.
            val layoutType: LayoutType = when ( widgetStyle.ordinal )
            {
                0 -> if (
                    realTextColor == TextShade.LIGHT
                    &&
                    iconStyle == IconStyleOption.TWINKLE_SHADOW
                ) LayoutType.SHADOW else LayoutType.DEFAULT

                1   -> LayoutType.SOLID
                else -> throw NoWhenBranchMatchedException()
            }

            val iconSet: IconSet = when ( iconStyle.ordinal )
            {
                0 -> IconSet.FLAT_SKETCH
                1 -> IconSet.TWINKLE_SHADOW
                else -> throw NoWhenBranchMatchedException()
            }

            val auxInfo: AuxInfo = when ( auxString.ordinal )
            {
                0 -> AuxInfo.NOTHING
                1 -> AuxInfo.UPDATE_TIME
                2 -> AuxInfo.PLACE_CONDITION
                else -> throw NoWhenBranchMatchedException()
            }

            // Writes into the fresh WidgetSettings that also returns. The boolean defaults apply
            // when a key was never stored.
            settings.apply {
                alarmEnabled = prefs.getBoolean("alarm_switch", false)
                weatherEnabled = prefs.getBoolean("weather_switch", false)
                birthdayEnabled = prefs.getBoolean("birthday_switch", false)
                locationFallback = prefs.getBoolean("location_fallback", true)
                dailyForecast = prefs.getBoolean("daily_forecast", true)
                weatherWarnings = prefs.getBoolean("weather_warnings", true)
                permanentAlarm = prefs.getBoolean("permanent_alarm", false)
                this.iconSet = iconSet
                this.layoutType = layoutType
                this.textColor = realTextColor
                this.iconColor = realIconColor
                // The unit is resolved at load time, so a locale change takes effect only on the
                // next loadSettings call.
                tempUnit = resolveTempUnit(tempUnitSetting)
                this.auxInfo = auxInfo
                weatherApp = weatherAppString
            }
        }

        // Layout is an int count followed by one UTF string and one boolean per entry, all inside
        // a Java object stream. An empty set becomes an empty array, which deserializeUriSet turns
        // back into an empty set.
        @JvmStatic
        fun serializeUriSet(set: Set<UriTrigger>): ByteArray =
            if (set.isEmpty()) ByteArray(0)
            else ByteArrayOutputStream().use { stream ->
                ObjectOutputStream(stream).use { out ->
                    out.writeInt( set.size )
                    set.forEach { pair ->
                        out.writeUTF(pair.uri.toString())
                        out.writeBoolean(pair.triggerForDescendants)
                    }
                }
                // The stream is returned only after the ObjectOutputStream has closed, which
                // flushes its buffered data, so toByteArray sees every written entry.
                stream
            }.toByteArray()

        // Reads the count and then that many uri/boolean pairs, in order; a negative count reads
        // nothing. An IOException part-way is printed and swallowed, so the pairs read before it
        // are still returned. Duplicates by UriTrigger equality collapse in the LinkedHashSet,
        // which otherwise keeps the stored order.
        @JvmStatic
        @Throws(IOException::class)
        fun deserializeUriSet(bytes: ByteArray): LinkedHashSet<UriTrigger>
        {
            val set = LinkedHashSet<UriTrigger>()
            if (bytes.isEmpty()) return set
            ByteArrayInputStream(bytes).use { stream ->
                try {
                    ObjectInputStream(stream).use { input ->
                        repeat(input.readInt()) {
                            set.add(
                                UriTrigger().also { pair ->
                                    pair.uri = Uri.parse(input.readUTF())
                                    pair.triggerForDescendants = input.readBoolean()
                                }
                            )
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return set
        }

        // A holder without a request becomes an empty array. Otherwise the transport types are
        // written as a length plus ints, then the capabilities the same way.
        @JvmStatic
        fun serializeNetworkRequest(holder: NetworkRequestHolder): ByteArray =
            if (holder.request == null) ByteArray(0) else {
                val request: NetworkRequest = holder.request as NetworkRequest
                ByteArrayOutputStream().use { stream ->
                    ObjectOutputStream(stream).use { out ->
                        val transports = request.transportTypes
                        val capabilities = request.capabilities
                        out.writeInt(transports.size)
                        transports.forEach { out.writeInt(it) }
                        out.writeInt(capabilities.size)
                        capabilities.forEach { out.writeInt(it) }
                    }
                    stream
                }.toByteArray()
            }

        // Reads the two arrays in the order serializeNetworkRequest wrote them: transports first,
        // capabilities second. networkRequestOf then receives the capabilities as its first
        // argument and the transports as its second.
        @JvmStatic
        @Throws(IOException::class)
        fun deserializeIntArrays(bytes: ByteArray): NetworkRequestHolder =
            if (bytes.isEmpty()) NetworkRequestHolder(null) else ByteArrayInputStream(bytes).use { stream ->
                ObjectInputStream(stream).use { input ->
                    val ints1 = IntArray(input.readInt()) { input.readInt() }
                    val ints2 = IntArray(input.readInt()) { input.readInt() }
                    WidgetSupport.networkRequestOf(ints2, ints1)
                }
            }

        // Combines the descriptor's serial name hash with splitValues' content hash, then folds in
        // a 31-based rolling hash of element serial names and another of element kinds. A null
        // name or kind counts as 0.
        @JvmStatic
        fun hashCodeOf( descriptor: TypeDescriptor, splitValues: Array<TypeDescriptor> ): Int
        {
            val result = descriptor.serialName().hashCode() * 31 + splitValues.contentHashCode()
            var namesHash = 1
            var left = descriptor.elementCount()
            while (left > 0) {
                // Counting left down while indexing elementCount - left visits the elements in
                // ascending order; with two elements it reads index 0 and then index 1.
                val splitX = descriptor.elementDescriptor( descriptor.elementCount() - left )
                --left
                namesHash = (31 * namesHash) + (splitX.serialName()?.hashCode() ?: 0)
            }
            var kindsHash = 1
            left = descriptor.elementCount()
            while (left > 0) {
                val kind = descriptor.elementDescriptor( descriptor.elementCount() - left ).kind()
                --left
                kindsHash = (31 * kindsHash) + ( kind?.hashCode() ?: 0 )
            }
            return (result * 31 + namesHash) * 31 + kindsHash
        }

        // Accepts only decimal digits with one optional leading '+'. An empty string, a lone "+",
        // and any other leading character below '0' (such as '-') return null. Character.digit
        // also accepts non-ASCII decimal digits. Example: "+42" sets start to 1, then result goes
        // from 4 to 42.
        @JvmStatic
        fun parseLongOrNull(str: String): ULong?
        {
            val len = str.length
            if ( len == 0 ) return null

            var start = 0
            val firstChar = str[0]
            if ( firstChar < '0' )
            {  // Possible leading "+"
                if ( len == 1 || firstChar != '+' ) return null
                start = 1
            }

            // Limit before multiplying, refined once it is exceeded
            var limit = 512409557603043100uL
            var result = 0uL
            for ( i in start until len )
            {
                val digit = Character.digit(str[i].code, 10)
                if ( digit < 0 ) return null

                // Once result passes the first limit, the limit is raised to ULong.MAX_VALUE / 10.
                // Passing that raised limit returns null, because multiplying by 10 would wrap.
                if ( result > limit )
                {
                    if ( limit != 512409557603043100uL ) return null
                    limit = ULong.MAX_VALUE / 10uL
                    if ( result > limit ) return null
                }

                val shifted = result * 10uL
                result = shifted + digit.toUInt().toULong()
                // Catches wrap-around on the addition. With result at ULong.MAX_VALUE / 10,
                // shifted is 18446744073709551610: digit 5 reaches ULong.MAX_VALUE, while digit 6
                // wraps to 0, which is below shifted, so null is returned.
                if ( result < shifted ) return null
            }
            return result
        }

        // The same algorithm as parseLongOrNull, applied to UInt.
        @JvmStatic
        fun parseIntOrNull(str: String): UInt?
        {
            val len = str.length
            if ( len == 0 ) return null

            var start = 0
            val firstChar = str[0]
            if ( firstChar < '0' )
            {  // Possible leading "+"
                if ( len == 1 || firstChar != '+' ) return null
                start = 1
            }

            // Limit before multiplying, refined once it is exceeded
            var limit = 119304647u
            var result = 0u
            for ( i in start until len )
            {
                val digit = Character.digit(str[i].code, 10)
                if ( digit < 0 ) return null

                if ( result > limit )
                {
                    if ( limit != 119304647u ) return null
                    limit = UInt.MAX_VALUE / 10u
                    if ( result > limit ) return null
                }

                val shifted = result * 10u
                result = shifted + digit.toUInt()
                // Example: "4294967295" parses to UInt.MAX_VALUE, while "4294967296" wraps
                // 4294967290 + 6 to 0, which is below shifted, so null is returned.
                if ( result < shifted ) return null
            }
            return result
        }

        // Length is counted in UTF-16 chars, and the result is at most 127 of them.
        @JvmStatic
        fun String.truncateTo127() = if ( length <= 127 ) this else substring( 0, 127 )

        // A non-empty collection is printed one element per line with a four-space indent, and the
        // closing "}," carries the same indent. Because prependIndent turns the blank first line
        // into four spaces, listOf(1, 2) yields a line of four spaces, then "    1,", "    2" and
        // "    },". An empty collection gives " }".
        @JvmStatic
        fun Collection<*>.format(): String = if ( isNotEmpty() )
            joinToString(separator = ",\n", prefix = "\n", postfix = "\n")
                .prependIndent("    ") + "},"
        else " }"

        // Missing or unknown "icon_style_list" values fall back to TWINKLE_SHADOW. That default is
        // also what lets loadSettings choose the SHADOW layout.
        @JvmStatic
        fun readIconStyle(context: Context): IconStyleOption
        {
            val prefs = PreferenceStore.getPreferences(context)
            return IconStyleOption
                .entries
                .firstOrNull { it.value == prefs.getString("icon_style_list", null) }
                ?: IconStyleOption.TWINKLE_SHADOW
        }

        // Maps layout ordinals 0, 1 and 2 to the default, shadow and solid layouts. Both full and
        // partial updates must use this mapping with the same LayoutType.
        @JvmStatic
        fun getLayoutId(layoutType: LayoutType): Int = when (layoutType.ordinal)
        {
            0 -> R.layout.widget
            1 -> R.layout.widget_shadow
            2 -> R.layout.widget_solid
            else -> throw NoWhenBranchMatchedException()
        }

        // A FlowHolder is returned unchanged. Any other call has its whole response content read
        // into a byte array, and a FlowHolder is built around copies of the request and the
        // response metadata.
        @JvmStatic
        suspend fun flowSuspend(call: ListHolder): Any {
            if ( call is FlowHolder ) return call
            val content = call.response().content()
            val packet = ChannelReads.readAll(content) as BytePacket
            val body: ByteArray = ByteUtils.readBytes(packet, -1)
            val client = call.client
            val request = call.request()
            val response = call.response()
            val saved = FlowHolder(client)

            // The saved request and saved response both point back to saved as their owner, and
            // saved points to each of them.
            val savedRequest = SavedRequest()
            savedRequest.request = request
            savedRequest.owner = saved
            saved.savedRequest = savedRequest

            val savedResponse = ResponseHandle(1)
            savedResponse.owner = saved
            savedResponse.body = body
            savedResponse.status = response.status()
            savedResponse.protocol = response.protocol
            savedResponse.requestTime = response.requestTime
            savedResponse.responseTime = response.responseTime
            savedResponse.headers = response.headers()
            savedResponse.context = response.context()
            saved.savedResponse = savedResponse

            // The body length is checked against the response's content length and the request
            // method before isSaved is set. If the check throws, the holder is never marked as
            // saved.
            ResponseChecks.checkBodyLength(WidgetSupport.contentLength(response), body.size, request.method())
            saved.isSaved = true
            return saved
        }

        // Writes a trie node: either a select node (distinct next bytes) or a scan node (shared prefix)
        @JvmStatic
        fun writeTrie(
            nodeOffset:       Long,
            sink:             OutputBuffer,
            byteStringOffset: Int,
            byteStrings:      ArrayList<ByteSequence>,
            fromIndex:        Int,
            toIndex:          Int,
            indexes:          ArrayList<Int>
        ) {
            // Needs a non-empty range, and every string must be at least byteStringOffset long.
            // The neighbour comparisons and the first-versus-last test below assume the strings in
            // the range are sorted.
            require(fromIndex < toIndex)
            for (i in fromIndex until toIndex) {
                require(byteStrings[i].length() >= byteStringOffset)
            }
            var firstStart = fromIndex
            var firstString: ByteSequence = byteStrings[firstStart]
            val lastString: ByteSequence = byteStrings[toIndex - 1]

            var immediatePrefixNode = -1
            // A string that ends exactly at the offset sorts first. It is recorded as this node's
            // prefix index and left out of the branching; -1 means no such string.
            if (byteStringOffset == firstString.length()) {
                immediatePrefixNode = indexes[firstStart]
                firstStart++
                firstString = byteStrings[firstStart]
            }

            // When the first and last strings differ at this byte, a select node is written: a
            // positive choice count, the prefix index, one unsigned byte per run, then one slot
            // per run.
            if (firstString.byteAt(byteStringOffset) != lastString.byteAt(byteStringOffset)) {
                var selectChoices = 1
                for (i in (firstStart + 1) until toIndex) {
                    if (byteStrings[i - 1].byteAt(byteStringOffset) != byteStrings[i].byteAt(byteStringOffset)) {
                        selectChoices++
                    }
                }

                // This is the int position where the first child will start. It is the ints
                // already in sink, plus nodeOffset, plus 2 header ints, plus the choice bytes,
                // plus the slots.
                val childCallPlaceholderPos =
                    sink.byteCount / 4L + nodeOffset + 2L + selectChoices * 2

                sink.writeInt(selectChoices)
                sink.writeInt(immediatePrefixNode)

                for (i in firstStart until toIndex) {
                    val rangeByte = byteStrings[i].byteAt(byteStringOffset)
                    if (i == firstStart || rangeByte != byteStrings[i - 1].byteAt(byteStringOffset)) {
                        sink.writeInt(rangeByte.toInt() and 0xFF)
                    }
                }

                val childBuffer = OutputBuffer()
                var rangeStart = firstStart
                while (rangeStart < toIndex) {
                    val rangeByte = byteStrings[rangeStart].byteAt(byteStringOffset)

                    var childEnd = toIndex
                    for (j in (rangeStart + 1) until toIndex) {
                        if (rangeByte != byteStrings[j].byteAt(byteStringOffset)) {
                            childEnd = j
                            break
                        }
                    }

                    // A run made of one string that ends right after this byte stores that
                    // string's index directly instead of a child node.
                    if (rangeStart + 1 == childEnd && byteStringOffset + 1 == byteStrings[rangeStart].length()) {
                        sink.writeInt(indexes[rangeStart])
                    } else {
                        // The child's position is taken from childBuffer's size before recursing,
                        // so each later child lands after the earlier ones. It is written negated
                        // to set it apart from a stored index.
                        sink.writeInt((childBuffer.byteCount / 4L + childCallPlaceholderPos).toInt() * -1)
                        writeTrie(
                            childCallPlaceholderPos,
                            childBuffer,
                            byteStringOffset + 1,
                            byteStrings,
                            rangeStart,
                            childEnd,
                            indexes
                        )
                    }
                    rangeStart = childEnd
                }
                // Children are appended only after every slot is written, so they start exactly at
                // the computed placeholder position.
                sink.writeAll(childBuffer)

                return
            }

            // Otherwise all strings share this byte, and a scan node stores the longest prefix
            // common to the first and last strings. Example: "ab" and "ac" at offset 0 give header
            // -1, prefix -1, byte 'a', and a child slot. That child is a select node with two
            // choices, 'b' and 'c', each holding the string's index.
            val len = min(
                firstString.length(), lastString.length()
            )
            var valueSequenceLen = 0
            var k = byteStringOffset
            while (k < len && firstString.byteAt(k) == lastString.byteAt(k)) {
                valueSequenceLen++
                k++
            }

            // The child position counts 2 header ints, valueSequenceLen prefix bytes and the
            // single slot.
            val childCallPlaceholderPos = sink.byteCount / 4L + nodeOffset + 2L + valueSequenceLen + 1L

            // The zero-or-negative header marks a scan node, as opposed to the positive count of a
            // select node.
            sink.writeInt(-valueSequenceLen)
            sink.writeInt(immediatePrefixNode)

            val indexTo = byteStringOffset + valueSequenceLen

            for (i in byteStringOffset until indexTo) {
                sink.writeInt(firstString.byteAt(i).toInt() and 0xFF)
            }

            // When only one string remains, it must end exactly after the shared bytes, and its
            // index fills the slot.
            if (firstStart + 1 == toIndex) {
                check(indexTo == byteStrings[firstStart].length())
                sink.writeInt(indexes[firstStart])
            } else {
                val childBuffer = OutputBuffer()
                sink.writeInt((childBuffer.byteCount / 4L + childCallPlaceholderPos).toInt() * -1)
                writeTrie(
                    childCallPlaceholderPos,
                    childBuffer,
                    indexTo,
                    byteStrings,
                    firstStart,
                    toIndex,
                    indexes
                )
                sink.writeAll(childBuffer)
            }

        }

        // The ints are stored codes; stateFromInt is the exact inverse, so both tables must change
        // together.
        @JvmStatic
        fun stateToInt(state: WorkInfo.State) = when (state) {
            WorkInfo.State.ENQUEUED  -> 0
            WorkInfo.State.RUNNING   -> 1
            WorkInfo.State.SUCCEEDED -> 2
            WorkInfo.State.FAILED    -> 3
            WorkInfo.State.BLOCKED   -> 4
            WorkInfo.State.CANCELLED -> 5
        }

        // Accepts only 0 and 1; any other code throws IllegalArgumentException.
        @JvmStatic
        fun backoffPolicyFromInt(value: Int): BackoffMode = when (value) {
            0 -> BackoffMode.EXPONENTIAL
            1 -> BackoffMode.LINEAR
            else -> throw IllegalArgumentException("Could not convert $value to BackoffPolicy")
        }

        // Same rule as backoffPolicyFromInt: only 0 and 1 are accepted.
        @JvmStatic
        fun outOfQuotaPolicyFromInt(value: Int): QuotaPolicy = when (value) {
            0 -> QuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
            1 -> QuotaPolicy.DROP_WORK_REQUEST
            else -> throw IllegalArgumentException("Could not convert $value to OutOfQuotaPolicy")
        }

        @JvmStatic
        fun stateFromInt(value: Int): WorkInfo.State = when (value) {
            0 -> WorkInfo.State.ENQUEUED
            1 -> WorkInfo.State.RUNNING
            2 -> WorkInfo.State.SUCCEEDED
            3 -> WorkInfo.State.FAILED
            4 -> WorkInfo.State.BLOCKED
            5 -> WorkInfo.State.CANCELLED
            else -> throw IllegalArgumentException("Could not convert $value to State")
        }

        // TEMPORARILY_UNMETERED is reached through the else branch and maps to 5.
        // networkTypeFromInt reverses this table.
        @JvmStatic
        fun networkTypeToInt(networkType: NetworkRequirement) = when (networkType) {
            NetworkRequirement.NOT_REQUIRED           -> 0
            NetworkRequirement.CONNECTED              -> 1
            NetworkRequirement.UNMETERED -> 2
            NetworkRequirement.NOT_ROAMING -> 3
            NetworkRequirement.METERED -> 4
            else -> if (networkType == NetworkRequirement.TEMPORARILY_UNMETERED) 5
                else throw IllegalArgumentException("Could not convert $networkType to int")
        }

        @JvmStatic
        fun networkTypeFromInt(value: Int): NetworkRequirement = when (value) {
            0 -> NetworkRequirement.NOT_REQUIRED
            1 -> NetworkRequirement.CONNECTED
            2 -> NetworkRequirement.UNMETERED
            3 -> NetworkRequirement.NOT_ROAMING
            4 -> NetworkRequirement.METERED
            5 -> NetworkRequirement.TEMPORARILY_UNMETERED
            else -> throw IllegalArgumentException("Could not convert $value to NetworkType")
        }

        // Sizes the result for both sets when other's size is known; otherwise it assumes double
        // this set's size. The result keeps this set's order first, then the new elements from
        // other.
        @JvmStatic
        fun Set<*>.unionSets(other: Iterable<*>): LinkedHashSet<Any?>
        {
            val otherSize: Int? = if (other is Collection<*>) other.size else null
            val capacity = if (otherSize != null) size + otherSize else size * 2
            val result = LinkedHashSet<Any?>(MapSizing.capacityFor(capacity))
            result.addAll(this)
            result.addAll(other)
            return result
        }

        // Passes each key and value list of other to target.appendAll, casting them to String? and
        // List<String>? without checking.
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun copyAllEntries(target: ValuesBuilder, other: ValuesBuilder) {
            for (entry in other.entries() as Set<Map.Entry<*, *>>) {
                target.appendAll(entry.key as String?, entry.value as List<String>?)
            }
        }

        // Sends entries to the consumer in batches of up to 999. The same builder is cleared after
        // each accept, so the consumer must not keep it. Example: 2000 entries produce batches of
        // 999, 999 and 2; zero entries produce no call.
        @JvmStatic
        fun KeyValueMap.sendInBatches(consumer: BatchConsumer) {
            val builder: BaseKeyValueMap = KeyValueMap(999)
            var i = 0
            for ( index in 0..<entryCount ) {
                builder.put(keyAt( index ), valueAt( index)
                )
                i++
                if (i == 999) {
                    consumer.accept(builder)
                    builder.clear()
                    i = 0
                }
            }
            if (i > 0) consumer.accept(builder)
        }

        // Compacts the map in place, then returns the shared EMPTY wrapper when no entries remain.
        @JvmStatic
        fun ensureNonEmpty(wrapper: MapWrapper): MapWrapper {
            val map = wrapper.map
            map.compact()
            return if (map.entryCount > 0) wrapper else MapWrapper.EMPTY
        }

        // A zero count returns "" without touching the buffer. When the head segment holds enough
        // bytes, they are decoded in place and skipped; otherwise they are first copied into one
        // array.
        @JvmStatic
        fun readUtf8(buffer: SegmentedBuffer, byteCount: Long): String
        {
            if ( byteCount == 0L ) return ""
            val head = buffer.head ?: error("Unreacheable")
            if ( head.size() >= byteCount )
            {
                // The whole string lies in the first segment
                val result = ByteUtils.decodeUtf8(head.data, head.pos, min(head.limit, byteCount.toInt() + head.pos))
                buffer.skip(byteCount)
                return result
            }
            val bytes = ByteUtils.readByteArray(buffer, byteCount.toInt())
            return ByteUtils.decodeUtf8(bytes, 0, bytes.size)
        }

        // True if both are equal, or if the first is the second wrapped in one outer pair of parentheses
        @JvmStatic
        fun matchesIgnoringParentheses(type: String, other: String): Boolean
        {
            // Example: "(int)" against "int" is true. "(a)(b)" is false because depth returns to
            // zero before the last char. "( int )" matches "int" after trim.
            if ( type == other ) return true
            if ( type.isEmpty() ) return false
            var depth = 0
            for ( index in type.indices )
            {
                val char = type[index]
                if ( index == 0 && char != '(' ) return false
                if ( char == '(' ) depth++
                else if ( char == ')' )
                {
                    depth--
                    if ( depth == 0 && index != type.length - 1 ) return false
                }
            }
            if ( depth != 0 ) return false
            return type.substring(1, type.length - 1).trim() == other
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun descriptorToString(descriptor: TypeDescriptor): String
        {
            // Builds serialName( followed by the values from n.q joined with ", ", each mapped
            // through an IndexFormatter bound to this descriptor, then ).
            val indices = n.q(0, descriptor.elementCount())
            val prefix = "${descriptor.serialName()}("
            val transform = IndexFormatter(15)
            transform.descriptor = descriptor
            return indices.joinToString(", ", prefix, ")", transform = transform as (Int) -> CharSequence)
        }

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next loadSettings sees the new option.
        @JvmStatic
        fun setAuxView(context: Context, option: AuxViewOption)
        {
            val editor = context.getSharedPreferences(PreferenceStore.getPreferencesName(context), Context.MODE_PRIVATE).edit()
            editor.putString("aux_view_list", option.value)
            editor.apply()
        }

        // Stores "color_auto"; loadSettings matches it against the ColorOption values, and falls
        // back to AUTO if no entry has that value.
        @JvmStatic
        fun resetIconColor(context: Context)
        {
            val editor = context.getSharedPreferences(PreferenceStore.getPreferencesName(context), Context.MODE_PRIVATE).edit()
            editor.putString("icon_color_list", "color_auto")
            editor.apply()
        }

        // Same as resetIconColor, for "text_color_list".
        @JvmStatic
        fun resetTextColor(context: Context)
        {
            val editor = context.getSharedPreferences(PreferenceStore.getPreferencesName(context), Context.MODE_PRIVATE).edit()
            editor.putString("text_color_list", "color_auto")
            editor.apply()
        }
    }
}
