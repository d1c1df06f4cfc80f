/*
 * Builds the widget's settings from stored preferences and fills a RemoteViews with the weather
 * part of the widget. Alongside these helpers it declares abstract and default view-drag hooks for
 * subclasses to implement. buildWidgetState reads each stored choice and maps it to an enum entry,
 * falling back to that enum's DEFAULT when the key is missing or unknown. It then derives colours,
 * layout, icon set, aux line and location mode and packs them into a WidgetSettings.
 * applyWidgetViews takes that WidgetSettings and a WeatherState, shows or hides the weather views,
 * and returns an UpdateResult telling the caller whether new data is needed. The preference
 * helpers here each open the file named by PreferenceNames.getPreferencesName(context), and the
 * derived values are chosen by enum ordinal, so they depend on each enum's declaration order.
 */
package unnamed;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.icu.number.NumberFormatter;
import android.icu.util.MeasureUnit;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvavan.pimiwidget.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.text.StringsKt;

/**
 * Subclasses must supply handleError, tryCaptureView, onViewPositionChanged, onViewReleased and
 * clampViewPositionHorizontal. The other hooks have defaults: no-op callbacks, ranges of 0, and a
 * getViewTop that keeps the current top. Every other member is static and needs no instance.
 */
public abstract class WidgetPreferences {
    public abstract void handleError(IOException exception);

    public abstract boolean tryCaptureView(View view, int pointerId);

    /**
     * The proposed top argument is ignored and the view's current getTop() is reported, so without
     * an override the vertical position is left unchanged.
     */
    public int getViewTop(View view, int top) {
        return view.getTop();
    }

    /**
     * Returns NO_ACTION_NEEDED when weather is off or the data is fresh. It returns
     * NEEDS_DATA_AND_REFRESH when there is no state or it cannot be turned into a display, and
     * NEEDS_DATA when the shown data is older than 90 minutes. It returns null, after
     * Errors.noWhenBranch, when an enum ordinal falls outside a switch. settings must be non-null,
     * while state may be null. The aux text is chosen in priority order: current warning label,
     * then daily forecast, then the configured aux view.
     */
    public static UpdateResult applyWidgetViews(Context context, RemoteViews views, WidgetSettings settings, WeatherState state) {
        TemperatureUnit unit = settings.temperatureUnit;
        // All six weather views are hidden up front, so each early return below leaves visible
        // only the views it explicitly turns on; with weather disabled nothing at all is shown.
        views.setViewVisibility(R.id.widget_weather_icon, View.GONE);
        views.setViewVisibility(R.id.widget_temp_text, View.GONE);
        views.setViewVisibility(R.id.widget_sync_icon, View.GONE);
        views.setViewVisibility(R.id.widget_aux, View.GONE);
        views.setViewVisibility(R.id.widget_warn_svr_icon, View.GONE);
        views.setViewVisibility(R.id.widget_warn_xtr_icon, View.GONE);
        if (!settings.weatherEnabled) {
            return UpdateResult.NO_ACTION_NEEDED;
        }
        // The sync icon is the placeholder for missing data; both NEEDS_DATA_AND_REFRESH returns
        // leave it as the only visible weather view.
        views.setViewVisibility(R.id.widget_sync_icon, View.VISIBLE);
        if (state == null) {
            return UpdateResult.NEEDS_DATA_AND_REFRESH;
        }
        List warnings = state.warnings;
        // A null result is treated the same as a null state: the caller is asked for data and a
        // refresh, and the sync icon stays up.
        CurrentCondition display = PimiWidgetUtils.buildWeatherInfo(context, state, unit, settings.iconSet,
                settings.iconColor, settings.showTempUnit);
        if (display == null) {
            return UpdateResult.NEEDS_DATA_AND_REFRESH;
        }
        // From here on real data is shown, so the placeholder is swapped for the icon and
        // temperature views.
        views.setViewVisibility(R.id.widget_sync_icon, View.GONE);
        views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);
        views.setViewVisibility(R.id.widget_temp_text, View.VISIBLE);
        views.setTextViewText(R.id.widget_temp_text, display.text);
        views.setImageViewResource(R.id.widget_weather_icon, display.iconRes);
        views.setContentDescription(R.id.widget_weather_icon, display.description);
        String auxText = null;
        WarningSeverity severity = null;
        if (settings.weatherWarnings) {
            // The warnings list is indexed by the current hour; a null or NO_WARNING entry leaves
            // auxText null, so the forecast or aux view can still fill the line.
            WarningLevel warning = (WarningLevel) ListUtils.getOrNull(state.currentHourIndex(), warnings);
            if (warning != null && warning != WarningLevel.NO_WARNING) {
                auxText = context.getString(warning.labelRes);
            }
            // Severity comes from the same hourly entry and later decides which warning icon, if
            // any, is shown.
            WarningLevel currentWarning = (WarningLevel) ListUtils.getOrNull(state.currentHourIndex(), warnings);
            if (currentWarning != null && currentWarning != WarningLevel.NO_WARNING) {
                severity = currentWarning.severity;
            }
        }
        // Only reached when no warning text was set, so an active warning always wins over the
        // forecast line.
        if (auxText == null && settings.dailyForecast) {
            ZoneId zone = ZoneId.systemDefault();
            // The hour and date are taken in the system default zone, the same zone used below to
            // match dailyTimes entries to a calendar day.
            ZonedDateTime now = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone);
            LocalDate date = now.toLocalDate();
            int hour = now.getHour();
            forecast:
            {
                // Mornings show the forecast for today, evenings the one for tomorrow.
                boolean today;
                // Hours 6 to 9 inclusive pick today and 20 to 23 pick tomorrow; at 14:00 or 02:00,
                // for example, the forecast block is skipped entirely.
                if (6 <= hour && hour < 10) {
                    today = true;
                } else if (20 <= hour && hour < 24) {
                    today = false;
                } else {
                    // Leaving the labelled block keeps auxText null, which hands the line over to
                    // the aux view fallback below.
                    break forecast;
                }
                if (!today) {
                    date = date.plusDays(1L);
                }
                // The first dailyTimes entry whose local date equals the target date gives the
                // index into the parallel lists dailyConditions, dailyMaxTemps and dailyMinTemps.
                // Example: at 21:00 on day D the target is D+1; if dailyTimes holds instants on D,
                // D+1 and D+2, index becomes 1.
                Iterator iterator = state.dailyTimes.iterator();
                int index = -1;
                int position = 0;
                while (iterator.hasNext()) {
                    long dayMillis = ((Number) iterator.next()).longValue();
                    if (Objects.equals(Instant.ofEpochMilli(dayMillis).atZone(zone).toLocalDate(), date)) {
                        index = position;
                        break;
                    }
                    position++;
                }
                // No entry for the target day means no forecast line, not an error.
                if (index == -1) {
                    break forecast;
                }
                // Each parallel list is read with getOrNull, so a list shorter than dailyTimes, or
                // a null entry, abandons the forecast instead of failing.
                WeatherCondition condition = (WeatherCondition) ListUtils.getOrNull(index, state.dailyConditions);
                if (condition == null) {
                    break forecast;
                }
                Double max = (Double) ListUtils.getOrNull(index, state.dailyMaxTemps);
                if (max == null) {
                    break forecast;
                }
                double maxValue = max;
                Double min = (Double) ListUtils.getOrNull(index, state.dailyMinTemps);
                if (min == null) {
                    break forecast;
                }
                double minValue = min;
                String maxText = PimiWidgetUtils.formatTemperature(context, maxValue, unit, false);
                String minText = PimiWidgetUtils.formatTemperature(context, minValue, unit, false);
                int conditionRes;
                // Ordinals map to strings in adjacent pairs for many conditions, for example 6 and
                // 7 both give drizzle, so reordering WeatherCondition changes the shown text. An
                // ordinal above 36 makes the whole method return null, not just skip the forecast.
                switch (condition.ordinal()) {
                    case 0:
                        conditionRes = R.string.wc_clear_sky_day;
                        break;
                    case 1:
                        conditionRes = R.string.wc_mainly_clear_day;
                        break;
                    case 2:
                        conditionRes = R.string.wc_partly_cloudy_day;
                        break;
                    case 3:
                        conditionRes = R.string.wc_mostly_cloudy;
                        break;
                    case 4:
                        conditionRes = R.string.wc_overcast;
                        break;
                    case 5:
                        conditionRes = R.string.wc_fog;
                        break;
                    case 6:
                    case 7:
                        conditionRes = R.string.wc_drizzle;
                        break;
                    case 8:
                    case 9:
                        conditionRes = R.string.wc_light_rain;
                        break;
                    case 10:
                    case 11:
                        conditionRes = R.string.wc_rain;
                        break;
                    case 12:
                    case 13:
                        conditionRes = R.string.wc_heavy_rain;
                        break;
                    case 14:
                    case 15:
                        conditionRes = R.string.wc_light_rain_showers;
                        break;
                    case 16:
                    case 17:
                        conditionRes = R.string.wc_rain_showers;
                        break;
                    case 18:
                    case 19:
                        conditionRes = R.string.wc_heavy_rain_showers;
                        break;
                    case 20:
                    case 21:
                        conditionRes = R.string.wc_light_snow;
                        break;
                    case 22:
                    case 23:
                        conditionRes = R.string.wc_snow;
                        break;
                    case 24:
                    case 25:
                        conditionRes = R.string.wc_heavy_snow;
                        break;
                    case 26:
                    case 27:
                        conditionRes = R.string.wc_light_snow_showers;
                        break;
                    case 28:
                    case 29:
                        conditionRes = R.string.wc_heavy_snow_showers;
                        break;
                    case 30:
                        conditionRes = R.string.wc_snow_grains;
                        break;
                    case 31:
                        conditionRes = R.string.wc_freezing_drizzle;
                        break;
                    case 32:
                        conditionRes = R.string.wc_light_freezing_rain;
                        break;
                    case 33:
                        conditionRes = R.string.wc_freezing_rain;
                        break;
                    case 34:
                    case 35:
                        conditionRes = R.string.wc_thunderstorm;
                        break;
                    case 36:
                        conditionRes = R.string.wc_heavy_thunderstorms;
                        break;
                    default:
                        Errors.noWhenBranch();
                        return null;
                }
                String conditionText = context.getString(conditionRes);
                String dayText = context.getString(today ? R.string.widget_today : R.string.widget_tomorrow);
                String separator = context.getString(R.string.separator);
                // The minimum comes before the maximum; with formatted values A and B the first
                // part reads dayText, a space, then A/B, and Helpers.concat combines it with the
                // separator and the condition text.
                auxText = Helpers.concat(new StringBuilder(dayText).append(" ").append(minText)
                        .append("/").append(maxText), separator, conditionText);
            }
        }
        // Fallback by auxView ordinal: 0 shows nothing, 1 shows the updated-at label with the
        // current time, 2 shows the place name joined with the weather description, and 3 shows
        // the place name alone.
        if (auxText == null) {
            String placeName = state.placeName;
            String text = null;
            switch (settings.auxView.ordinal()) {
                case 0:
                    break;
                case 1: {
                    // The time shown is the moment of this call, not state.fetchedAt.
                    String time = PimiWidgetUtils.formatTime(context, System.currentTimeMillis(), ZoneId.systemDefault(), 12);
                    text = context.getString(R.string.widget_updated_at) + " " + time;
                    break;
                }
                case 2:
                    // placeName must be non-empty here, because StringsKt.first throws on an empty
                    // string; a name whose first character is a digit produces no text.
                    if (!Character.isDigit(StringsKt.first(placeName))) {
                        text = Helpers.join(placeName, context.getString(R.string.separator),
                                PimiWidgetUtils.getWeatherDescription(context, state));
                    }
                    break;
                case 3:
                    if (!Character.isDigit(StringsKt.first(placeName))) {
                        text = placeName;
                    }
                    break;
                default:
                    Errors.noWhenBranch();
                    return null;
            }
            auxText = text;
        }
        // The aux container is only made visible when some text was chosen, so it stays hidden
        // from the reset at the top otherwise.
        if (auxText != null) {
            views.setViewVisibility(R.id.widget_aux, View.VISIBLE);
            views.setTextViewText(R.id.widget_aux_text, auxText);
        }
        // severityCase is the ordinal plus one, or -1 with no severity. Case 1 (the first
        // severity) shows no icon, 2 shows the severe icon and 3 the extreme icon. For example,
        // severity ordinal 1 gives case 2 and the severe icon. Any other value makes the method
        // return null.
        int severityCase;
        if (severity == null) {
            severityCase = -1;
        } else {
            severityCase = severity.ordinal() + 1;
        }
        if (severityCase != -1 && severityCase != 1) {
            if (severityCase == 2) {
                views.setViewVisibility(R.id.widget_warn_svr_icon, View.VISIBLE);
            } else if (severityCase == 3) {
                views.setViewVisibility(R.id.widget_warn_xtr_icon, View.VISIBLE);
            } else {
                Errors.noWhenBranch();
                return null;
            }
        }
        // Data older than 90 minutes is requested again.
        if (System.currentTimeMillis() - state.fetchedAt < 5400000L) {
            return UpdateResult.NO_ACTION_NEEDED;
        }
        return UpdateResult.NEEDS_DATA;
    }

    /**
     * A missing or unknown stored key resolves to LocationSource.DEFAULT, so the result then
     * depends on which entry DEFAULT is.
     */
    public static boolean usesDeviceLocation(Context context) {
        return getLocationSource(context) == LocationSource.DEVICE;
    }

    public void onViewDragStateChanged(int state) {
    }

    /**
     * Opens the uri read-only through the ContentResolver and maps the whole content, from offset
     * 0 to the channel size, into a read-only buffer. Returns null when the provider gives no
     * descriptor or when opening or mapping throws an IOException, which includes
     * FileNotFoundException.
     */
    public static MappedByteBuffer mapFileUri(Context context, Uri uri) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // try-with-resources skips close() for a null resource, so the early null return needs
            // no extra handling.
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
                if (descriptor == null) {
                    return null;
                }
                try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                    FileChannel channel = stream.getChannel();
                    // A FileChannel mapping stays valid after its channel is closed, so closing
                    // the stream and descriptor on return does not invalidate the returned buffer.
                    return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    public abstract void onViewPositionChanged(View view, int left, int top);

    public abstract void onViewReleased(View view, float xVelocity, float yVelocity);

    /**
     * Both range hooks default to 0; subclasses override them to report a non-zero range.
     */
    public int getViewHorizontalRange(View view) {
        return 0;
    }

    public abstract int clampViewPositionHorizontal(View view, int left);

    public void onViewCaptured(View view, int activePointerId) {
    }

    public int getViewVerticalRange() {
        return 0;
    }

    /**
     * Writes under the same "aux_view_list" key that buildWidgetState reads back into a
     * WidgetOption. apply() updates the in-memory preferences at once and writes to disk in the
     * background, so a following buildWidgetState in the same process already sees the new value.
     */
    public static void saveAuxView(Context context, WidgetOption widgetOption) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("aux_view_list", widgetOption.key);
        edit.apply();
    }

    /**
     * Ordinal 1 forces Celsius and 2 forces Fahrenheit, while ordinal 0 follows the format locale.
     * Any other ordinal returns null after Errors.noWhenBranch.
     */
    public static TemperatureUnit resolveTemperatureUnit(TempUnitList tempUnitList) {
        String unitType;
        int ordinal = tempUnitList.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    Errors.noWhenBranch();
                    return null;
                }
                return TemperatureUnit.FAHRENHEIT;
            }
            return TemperatureUnit.CELSIUS;
        }
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // An explicit "mu" Unicode extension on the locale, such as a tag carrying -u-mu-fahrenhe,
        // overrides the regional preference and is used verbatim.
        String unicodeLocaleType = locale.getUnicodeLocaleType("mu");
        if (unicodeLocaleType != null) {
            unitType = unicodeLocaleType;
        } else {
            // Without an explicit preference, ICU is asked to format 1 Celsius for the "weather"
            // usage, and the unit it converts to reveals the locale's preferred unit. For a
            // Fahrenheit-preferring locale the identifier is "fahrenheit".
            unitType = NumberFormatter.with().usage("weather").unit(MeasureUnit.CELSIUS).locale(locale).format(1L).getOutputUnit().getIdentifier();
            // ICU's full identifier is shortened to the "mu" extension's spelling "fahrenhe", so
            // both paths yield the same vocabulary.
            if (unitType.startsWith("fahrenhe")) {
                unitType = "fahrenhe";
            }
        }
        // Only the exact string "celsius" gives Celsius; every other value, including "kelvin"
        // from an explicit extension, gives Fahrenheit.
        return unitType.equals("celsius") ? TemperatureUnit.CELSIUS : TemperatureUnit.FAHRENHEIT;
    }

    /**
     * Appends count question marks separated by commas, without a trailing comma: count 3 appends
     * "?,?,?". A count of 0 or below appends nothing.
     */
    public static final void appendPlaceholders(int count, StringBuilder sb) {
        for (int index = 0; index < count; index++) {
            sb.append("?");
            if (index < count - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * Priority order: the stored "calendar_app" package if it is still among the queried calendar
     * activities, then the system default calendar handler if it is among them too, then the first
     * queried package. Several activities from one package add that package name more than once,
     * which does not affect the contains checks.
     */
    public static String getCalendarPackage(Context context) {
        Iterable calendarActivities = CalendarApps.queryCalendarActivities(context);
        ArrayList packageNames = new ArrayList<>(10);
        Iterator it = calendarActivities.iterator();
        while (it.hasNext()) {
            packageNames.add(((ActivityInfo) it.next()).packageName);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String storedPackage = sharedPreferences.getString("calendar_app", null);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        // With several matching apps and no default set, Android can resolve to its chooser
        // activity. The contains check below drops any package that is not one of the queried
        // calendar apps.
        ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String result = null;
        ActivityInfo activityInfo = resolveActivity != null ? resolveActivity.activityInfo : null;
        String defaultPackage = activityInfo != null ? activityInfo.packageName : null;
        if (storedPackage != null) {
            // A stored package that is no longer among the queried activities, for example after
            // the app was removed, is discarded rather than returned.
            if (!packageNames.contains(storedPackage)) {
                storedPackage = null;
            }
            if (storedPackage != null) {
                return storedPackage;
            }
        }
        if (defaultPackage != null && packageNames.contains(defaultPackage)) {
            result = defaultPackage;
        }
        // With no stored or default match, the first queried package is used, in the iteration
        // order of queryCalendarActivities.
        return result == null ? (String) ListUtils.firstOrNull(packageNames) : result;
    }

    /**
     * Resolves a dimension that may be given either directly or as a reference to a theme
     * attribute, returning defaultValue when neither yields a value. typedArray must not be
     * recycled yet; only the temporary array obtained here is recycled.
     */
    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        // TYPE_ATTRIBUTE means the value names a theme attribute, so it is
        // resolved through the current theme.
        if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
            // For TYPE_ATTRIBUTE, typedValue.data holds the attribute id, which is looked up in
            // the context's theme as a one-element styled array.
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, defaultValue);
            // The temporary array is recycled before returning, because the value has already been
            // copied into dimensionPixelSize.
            obtainStyledAttributes.recycle();
            return dimensionPixelSize;
        }
        return typedArray.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * A linear scan matches the stored "location_source_list" string against each entry's key. A
     * never-saved preference (null) or a key with no matching entry falls back to
     * LocationSource.DEFAULT. getTemperatureSetting, getIconStyle and getWidgetStyle follow the
     * same pattern with their own keys and enums.
     */
    public static LocationSource getLocationSource(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        Object match = null;
        String storedKey = sharedPreferences.getString("location_source_list", null);
        Iterator it = LocationSource.ENTRIES.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (((LocationSource) entry).key.equals(storedKey)) {
                match = entry;
                break;
            }
        }
        LocationSource locationSource = (LocationSource) match;
        return locationSource == null ? LocationSource.DEFAULT : locationSource;
    }

    /**
     * Reads "temp_list"; the result feeds resolveTemperatureUnit, which turns the locale-following
     * entry into a concrete unit.
     */
    public static TempUnitList getTemperatureSetting(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        Object match = null;
        String storedKey = sharedPreferences.getString("temp_list", null);
        Iterator it = TempUnitList.entries.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (((TempUnitList) entry).key.equals(storedKey)) {
                match = entry;
                break;
            }
        }
        TempUnitList tempUnitList = (TempUnitList) match;
        return tempUnitList == null ? TempUnitList.DEFAULT : tempUnitList;
    }

    /**
     * A chosen app other than PIMI must be installed, otherwise WeatherApp.PIMI is returned, not
     * WeatherApp.DEFAULT. A missing or unknown key first becomes DEFAULT and is then checked the
     * same way.
     */
    public static WeatherApp getWeatherApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String storedKey = sharedPreferences.getString("weather_app_list", null);
        Iterator it = WeatherApp.ENTRIES.iterator();
        Object entry;
        // The do-while stops either on the first entry whose key equals the stored string or,
        // after the last entry, with entry set to null.
        do {
            if (!it.hasNext()) {
                entry = null;
                break;
            }
            entry = it.next();
        } while (!((WeatherApp) entry).key.equals(storedKey));
        WeatherApp weatherApp = (WeatherApp) entry;
        if (weatherApp == null) {
            weatherApp = WeatherApp.DEFAULT;
        }
        if (weatherApp != WeatherApp.PIMI) {
            try {
                // getPackageInfo throws NameNotFoundException for packages that are absent or not
                // visible to this app under package visibility rules; both count as not installed.
                context.getPackageManager().getPackageInfo(weatherApp.packageName, PackageManager.PackageInfoFlags.of(0L));
            } catch (PackageManager.NameNotFoundException notInstalled) {
                weatherApp = null;
            }
        }
        return weatherApp == null ? WeatherApp.PIMI : weatherApp;
    }

    /**
     * Reads "icon_style_list"; the chosen style later decides both the IconSet and whether
     * shadowed layouts are used.
     */
    public static IconStyle getIconStyle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        Object match = null;
        String storedKey = sharedPreferences.getString("icon_style_list", null);
        Iterator it = IconStyle.ENTRIES.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (((IconStyle) entry).key.equals(storedKey)) {
                match = entry;
                break;
            }
        }
        IconStyle iconStyle = (IconStyle) match;
        return iconStyle == null ? IconStyle.DEFAULT : iconStyle;
    }

    /**
     * Reads "widget_style_list"; its ordinal steers text colour, icon colour, layout and the
     * automatic aux view in buildWidgetState.
     */
    public static WidgetStyle getWidgetStyle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        Object match = null;
        String storedKey = sharedPreferences.getString("widget_style_list", null);
        Iterator it = WidgetStyle.ENTRIES.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (((WidgetStyle) entry).key.equals(storedKey)) {
                match = entry;
                break;
            }
        }
        WidgetStyle widgetStyle = (WidgetStyle) match;
        return widgetStyle == null ? WidgetStyle.DEFAULT : widgetStyle;
    }

    /**
     * Called for a fresh WidgetSettings each time; nothing is cached between calls. Enum choices
     * are resolved first, each falling back to its DEFAULT, and the derived values follow. Text
     * colour is settled before icon colour, because automatic icon colour copies it. An ordinal
     * outside any switch makes the method return null after Errors.noWhenBranch. The calls also
     * reach the package manager and the wallpaper service.
     */
    public static WidgetSettings buildWidgetState(Context context) {
        SharedPreferences colorPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String colorKey = colorPreferences.getString("widget_color_list", null);
        Iterator colorIterator = WidgetColor.ENTRIES.iterator();
        Object colorEntry;
        do {
            if (!colorIterator.hasNext()) {
                colorEntry = null;
                break;
            }
            colorEntry = colorIterator.next();
        } while (!((WidgetColor) colorEntry).key.equals(colorKey));
        WidgetColor colorChoice = (WidgetColor) colorEntry;
        if (colorChoice == null) {
            colorChoice = WidgetColor.DEFAULT;
        }
        SharedPreferences textColorPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String textColorKey = textColorPreferences.getString("text_color_list", null);
        Iterator textColorIterator = TextColorChoice.ENTRIES.iterator();
        Object textColorEntry;
        do {
            if (!textColorIterator.hasNext()) {
                textColorEntry = null;
                break;
            }
            textColorEntry = textColorIterator.next();
        } while (!((TextColorChoice) textColorEntry).key.equals(textColorKey));
        TextColorChoice textColorChoice = (TextColorChoice) textColorEntry;
        if (textColorChoice == null) {
            textColorChoice = TextColorChoice.DEFAULT;
        }
        SharedPreferences iconColorPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String iconColorKey = iconColorPreferences.getString("icon_color_list", null);
        Iterator iconColorIterator = IconColorChoice.ENTRIES.iterator();
        Object iconColorEntry;
        do {
            if (!iconColorIterator.hasNext()) {
                iconColorEntry = null;
                break;
            }
            iconColorEntry = iconColorIterator.next();
        } while (!((IconColorChoice) iconColorEntry).key.equals(iconColorKey));
        IconColorChoice iconColorChoice = (IconColorChoice) iconColorEntry;
        if (iconColorChoice == null) {
            iconColorChoice = IconColorChoice.DEFAULT;
        }
        IconStyle iconStyle = getIconStyle(context);
        WidgetStyle widgetStyle = getWidgetStyle(context);
        SharedPreferences themePreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String themeKey = themePreferences.getString("widget_theme_list", null);
        Iterator themeIterator = WidgetTheme.ENTRIES.iterator();
        Object themeEntry;
        do {
            if (!themeIterator.hasNext()) {
                themeEntry = null;
                break;
            }
            themeEntry = themeIterator.next();
        } while (!((WidgetTheme) themeEntry).key.equals(themeKey));
        WidgetTheme widgetTheme = (WidgetTheme) themeEntry;
        if (widgetTheme == null) {
            widgetTheme = WidgetTheme.DEFAULT;
        }
        TempUnitList temperatureSetting = getTemperatureSetting(context);
        SharedPreferences auxPreferences = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        String auxKey = auxPreferences.getString("aux_view_list", null);
        Iterator auxIterator = WidgetOption.ENTRIES.iterator();
        Object auxEntry;
        do {
            if (!auxIterator.hasNext()) {
                auxEntry = null;
                break;
            }
            auxEntry = auxIterator.next();
        } while (!((WidgetOption) auxEntry).key.equals(auxKey));
        WidgetOption widgetOption = (WidgetOption) auxEntry;
        if (widgetOption == null) {
            widgetOption = WidgetOption.DEFAULT;
        }
        LocationSource locationSource = getLocationSource(context);
        WeatherApp weatherApp = getWeatherApp(context);

        ColorScheme colorScheme;
        // Colour choice picks the family (0 dynamic, 1 neutral) and the theme picks the variant (0
        // plain, 1 dark, 2 light). For example, choice 1 with theme 1 gives NEUTRAL_DARK.
        switch (colorChoice.ordinal()) {
            case 0:
                switch (widgetTheme.ordinal()) {
                    case 0:
                        colorScheme = ColorScheme.DYNAMIC;
                        break;
                    case 1:
                        colorScheme = ColorScheme.DYNAMIC_DARK;
                        break;
                    case 2:
                        colorScheme = ColorScheme.DYNAMIC_LIGHT;
                        break;
                    default:
                        Errors.noWhenBranch();
                        return null;
                }
                break;
            case 1:
                switch (widgetTheme.ordinal()) {
                    case 0:
                        colorScheme = ColorScheme.NEUTRAL;
                        break;
                    case 1:
                        colorScheme = ColorScheme.NEUTRAL_DARK;
                        break;
                    case 2:
                        colorScheme = ColorScheme.NEUTRAL_LIGHT;
                        break;
                    default:
                        Errors.noWhenBranch();
                        return null;
                }
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        TextColor textColor;
        // Choice 0 is automatic: style ordinals 0 and 1 follow the wallpaper and style 2 uses
        // DYNAMIC. Choices 1 and 2 force light or dark text. When no wallpaper colours are
        // available (null), automatic text is light.
        switch (textColorChoice.ordinal()) {
            case 0:
                switch (widgetStyle.ordinal()) {
                    case 0:
                    case 1: {
                        // Follow the wallpaper: dark text when it supports dark text.
                        WallpaperColors wallpaperColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
                        if (wallpaperColors != null && (wallpaperColors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0) {
                            textColor = TextColor.DARK;
                        } else {
                            textColor = TextColor.LIGHT;
                        }
                        break;
                    }
                    case 2:
                        textColor = TextColor.DYNAMIC;
                        break;
                    default:
                        Errors.noWhenBranch();
                        return null;
                }
                break;
            case 1:
                textColor = TextColor.LIGHT;
                break;
            case 2:
                textColor = TextColor.DARK;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        IconColor iconColor;
        switch (iconColorChoice.ordinal()) {
            case 0:
                // In automatic mode the icons follow the text color, so textColor must be resolved
                // first. The SOLID style (ordinal 2, case 3 here) always gets light icons.
                switch (widgetStyle.ordinal() + 1) {
                    case 3:
                        iconColor = IconColor.LIGHT;
                        break;
                    default:
                        iconColor = textColor == TextColor.DARK ? IconColor.DARK : IconColor.LIGHT;
                        break;
                }
                break;
            // Explicit icon choices 1 and 2 ignore both the text colour and the widget style.
            case 1:
                iconColor = IconColor.LIGHT;
                break;
            case 2:
                iconColor = IconColor.DARK;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        // Shadowed layouts are used only for light text with the TWINKLE_SHADOW icon style. For
        // example, style 0 with light text gives CLASSIC_SHADOW but with dark text gives CLASSIC,
        // while style 2 is always SOLID.
        boolean shadow = textColor == TextColor.LIGHT && iconStyle == IconStyle.TWINKLE_SHADOW;
        WidgetLayout widgetLayout;
        switch (widgetStyle.ordinal()) {
            case 0:
                widgetLayout = shadow ? WidgetLayout.CLASSIC_SHADOW : WidgetLayout.CLASSIC;
                break;
            case 1:
                widgetLayout = shadow ? WidgetLayout.MODERN_SHADOW : WidgetLayout.MODERN;
                break;
            case 2:
                widgetLayout = WidgetLayout.SOLID;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        IconSet iconSet;
        // The icon style maps directly to the IconSet that applyWidgetViews passes on to
        // buildWeatherInfo.
        switch (iconStyle.ordinal()) {
            case 0:
                iconSet = IconSet.TWINKLE_SHADOW;
                break;
            case 1:
                iconSet = IconSet.FLAT_SKETCH;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        AuxView auxView;
        // Option 0 is automatic. Style 0 shows PLACE and style 1 PLACE_CONDITION, but only with a
        // fixed location, otherwise NOTHING; style 2 always shows PLACE_CONDITION. Options 1 to 3
        // choose the aux view directly.
        switch (widgetOption.ordinal()) {
            case 0:
                switch (widgetStyle.ordinal()) {
                    case 0:
                        auxView = getLocationSource(context) == LocationSource.FIXED ? AuxView.PLACE : AuxView.NOTHING;
                        break;
                    case 1:
                        auxView = getLocationSource(context) == LocationSource.FIXED ? AuxView.PLACE_CONDITION : AuxView.NOTHING;
                        break;
                    case 2:
                        auxView = AuxView.PLACE_CONDITION;
                        break;
                    default:
                        Errors.noWhenBranch();
                        return null;
                }
                break;
            case 1:
                auxView = AuxView.PLACE_CONDITION;
                break;
            case 2:
                auxView = AuxView.UPDATE_TIME;
                break;
            case 3:
                auxView = AuxView.NOTHING;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        LocationMode locationMode;
        // Only two location sources are mapped; any further LocationSource entry makes the method
        // return null.
        switch (locationSource.ordinal()) {
            case 0:
                locationMode = LocationMode.DEVICE;
                break;
            case 1:
                locationMode = LocationMode.FIXED;
                break;
            default:
                Errors.noWhenBranch();
                return null;
        }

        // Defaults apply when a switch was never stored: alarm, weather, birthday and permanent
        // alarm are off, while location fallback, daily forecast, warnings and the temperature
        // unit are on. With weather off, applyWidgetViews shows no weather views.
        boolean alarmEnabled = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("alarm_switch", false);
        boolean weatherEnabled = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("weather_switch", false);
        boolean birthdayEnabled = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("birthday_switch", false);
        boolean locationFallback = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("location_fallback", true);
        boolean dailyForecast = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("daily_forecast", true);
        boolean weatherWarnings = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("weather_warnings", true);
        boolean permanentAlarm = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("permanent_alarm", false);
        boolean showTempUnit = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("show_temp_unit", true);
        // Transparency in percent becomes an alpha value from 0 to 255.
        int backgroundAlpha = (100 - context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getInt("widget_transparency", 0)) * 255 / 100;
        // May be null when no calendar activity was found and nothing stored or default matched.
        String calendarPackage = getCalendarPackage(context);
        // The locale-following choice is resolved now, so a later locale change shows up only when
        // the settings are built again.
        TemperatureUnit temperatureUnit = resolveTemperatureUnit(temperatureSetting);
        WidgetSettings widgetSettings = new WidgetSettings();
        widgetSettings.alarmEnabled = alarmEnabled;
        widgetSettings.weatherEnabled = weatherEnabled;
        widgetSettings.birthdayEnabled = birthdayEnabled;
        widgetSettings.locationFallback = locationFallback;
        widgetSettings.dailyForecast = dailyForecast;
        widgetSettings.weatherWarnings = weatherWarnings;
        widgetSettings.permanentAlarm = permanentAlarm;
        widgetSettings.showTempUnit = showTempUnit;
        widgetSettings.backgroundAlpha = backgroundAlpha;
        widgetSettings.calendarPackage = calendarPackage;
        widgetSettings.iconSet = iconSet;
        widgetSettings.widgetLayout = widgetLayout;
        widgetSettings.textColor = textColor;
        widgetSettings.iconColor = iconColor;
        widgetSettings.colorScheme = colorScheme;
        widgetSettings.temperatureUnit = temperatureUnit;
        widgetSettings.auxView = auxView;
        widgetSettings.weatherApp = weatherApp;
        widgetSettings.locationMode = locationMode;
        return widgetSettings;
    }


    /**
     * The name of the fixed place chosen on the location screen, or an empty string when none is
     * stored.
     */
    public static String getFixedLocationName(Context context) {
        SavedLocation place = WidgetTask.loadFixedPlace(context);
        // A missing place yields the empty string rather than null; the title itself is passed
        // through as getTitle() returns it.
        return place != null ? place.getTitle() : "";
    }
}
