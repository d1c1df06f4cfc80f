package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Binder
import android.os.Process
import android.util.AttributeSet
import android.util.Log
import org.xmlpull.v1.XmlPullParser

abstract class AppUtils {

    // Selects how hashCode and toString behave
    @JvmField
    val kind: Int = 5

    override fun hashCode(): Int {
        return when (kind) {
            // kind is always 5 and cannot be overridden. So every instance of one subclass shares
            // a hash code, and subclasses must have a simple name or toString throws.
            5 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (kind) {
            5 -> this::class.simpleName!!
            else -> super.toString()
        }
    }
}

fun StringBuilder.appendValue(o: Any?, transform: ((o: Any?) -> CharSequence)?) {
    when {
        transform != null -> append(transform(o))
        // Also matches null, which appends "null".
        o is CharSequence? -> append(o)
        o is Char -> append(o)
        else -> append(o.toString())
    }
}

fun Context.checkAppOpPermission(permission: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var opPackageName: String? = packageName
        val result = checkPermission(permission, pid, uid)
        if (result == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED
        }
        val op = AppOpsManager.permissionToOp(permission)
        if (op == null) {
            // permission is not op-backed, so we're done with checks here
            return PackageManager.PERMISSION_GRANTED
        }
        // With no package name, the first package listed for the uid is used.
        if (opPackageName == null) {
            val packages = packageManager.getPackagesForUid(uid)
            if (packages.isNullOrEmpty()) {
                return PackageManager.PERMISSION_DENIED
            }
            opPackageName = packages[0]
        }

        val mode: Int
        if (Process.myUid() == uid && packageName == opPackageName) {
            // currently running in the same process context, so we can look at op grant locally
            val appOpsManager = getSystemService(AppOpsManager::class.java)
            val callingUid = Binder.getCallingUid()
            val callingMode = appOpsManager?.checkOpNoThrow(op, callingUid, opPackageName)
                ?: AppOpsManager.MODE_IGNORED
            // The app's own uid is checked only when the caller is allowed. Otherwise the caller's
            // mode decides.
            mode = if (callingMode == AppOpsManager.MODE_ALLOWED) {
                appOpsManager?.checkOpNoThrow(op, uid, this.opPackageName)
                    ?: AppOpsManager.MODE_IGNORED
            } else {
                callingMode
            }
        } else {
            // session is for other context or package, so check used to note the op and see if we
            // should allow it based on app ops permission
            mode = getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, opPackageName)
        }
        // Every mode but MODE_ALLOWED, MODE_DEFAULT included, maps to -2. This keeps an op refusal
        // apart from PERMISSION_DENIED (-1).
        return when (mode) {
            AppOpsManager.MODE_ALLOWED -> PackageManager.PERMISSION_GRANTED
            // denied by the app op
            else -> -2
        }
    }

/**
 * Rounds to the nearest unit, halves away from zero. Negative values subtract before dividing
 * because integer division truncates toward zero. Thresholds sit at 999.5 of a unit so a value
 * that would round up to 1000 moves to the next unit: 999_499 gives "999 µs", 999_500 gives "1
 * ms".
 */
fun formatDuration(duration: Long): String {
    val result = when {
        duration <= -999_500_000L -> "${(duration - 500_000_000) / 1_000_000_000} s "
        duration <= -999_500L -> "${(duration - 500_000) / 1_000_000} ms"
        duration <= 0L -> "${(duration - 500) / 1_000} \u00b5s"
        duration < 999_500L -> "${(duration + 500) / 1_000} \u00b5s"
        duration < 999_500_000L -> "${(duration + 500_000) / 1_000_000} ms"
        else -> "${(duration + 500_000_000) / 1_000_000_000} s "
    }
    // Right-aligned to six characters. Seconds carry a trailing space so every unit is two
    // characters wide.
    return String.format("%6s", result)
}

fun Context.resolveAttrOrDefault(attr: Int, default: Int): Int {
    val typedValue = android.util.TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    // Returns attr itself, not the resolved id. Inline values and unresolved attributes give
    // default.
    return if (typedValue.resourceId != 0) attr else default
}

fun mapWeatherCode(
    code: Int,
    cloudCover: Double,
    temp: Double,
    pressure: Double,
    visibility: Double
): WeatherCondition? {
    val isOvercast = cloudCover >= 90.0
    val isCold = temp < 30.0
    val isHighPressure = pressure > 1000.0
    val isWeakStorm = visibility < 500.0 || temp < 40.0

    // The branch order matters: a cold code 63 becomes 1138 and is then graded by cloud cover
    // alone, so 60% cover gives PARTLY_CLOUDY.
    val adjustedCode = when {
        code in 45..48 && isHighPressure -> 1138
        code in 53..86 && isCold -> 1138
        // Thunderstorm codes 95..99 with low visibility or below 40 degrees become 237, or 1138
        // when also below 30.
        code in 95..99 && isWeakStorm -> if (isCold) 1138 else 237
        else -> code
    }

    return when (adjustedCode) {
        // Code 0 is always CLEAR_SKY and code 1 never goes past MAINLY_CLEAR. Code 2 stops at
        // MOSTLY_CLOUDY. Codes 3, 51 and 1138 follow cloud cover alone.
        0, 1, 2, 3, 51, 1138 -> when {
            adjustedCode == 0 || cloudCover <= 20.0 -> WeatherCondition.CLEAR_SKY
            adjustedCode == 1 || cloudCover <= 50.0 -> WeatherCondition.MAINLY_CLEAR
            cloudCover <= 70.0 -> WeatherCondition.PARTLY_CLOUDY
            adjustedCode == 2 || cloudCover < 90.0 -> WeatherCondition.MOSTLY_CLOUDY
            else -> WeatherCondition.OVERCAST
        }
        45, 48 -> WeatherCondition.FOG
        53, 55 -> if (isOvercast) WeatherCondition.DRIZZLE else WeatherCondition.DRIZZLE_AND_SKY
        56, 57 -> WeatherCondition.FREEZING_DRIZZLE
        61 -> if (isOvercast) WeatherCondition.LIGHT_RAIN else WeatherCondition.LIGHT_RAIN_AND_SKY
        63 -> if (isOvercast) WeatherCondition.RAIN else WeatherCondition.RAIN_AND_SKY
        65 -> if (isOvercast) WeatherCondition.HEAVY_RAIN else WeatherCondition.HEAVY_RAIN_AND_SKY
        66 -> WeatherCondition.LIGHT_FREEZING_RAIN
        67 -> WeatherCondition.FREEZING_RAIN
        71 -> if (isOvercast) WeatherCondition.LIGHT_SNOW else WeatherCondition.LIGHT_SNOW_AND_SKY
        73 -> if (isOvercast) WeatherCondition.SNOW else WeatherCondition.SNOW_AND_SKY
        75 -> if (isOvercast) WeatherCondition.HEAVY_SNOW else WeatherCondition.HEAVY_SNOW_AND_SKY
        77 -> WeatherCondition.SNOW_GRAINS
        80, 237 -> if (isOvercast) WeatherCondition.LIGHT_RAIN_SHOWERS else WeatherCondition.LIGHT_RAIN_SHOWERS_AND_SKY
        81 -> if (isOvercast) WeatherCondition.RAIN_SHOWERS else WeatherCondition.RAIN_SHOWERS_AND_SKY
        82 -> if (isOvercast) WeatherCondition.HEAVY_RAIN_SHOWERS else WeatherCondition.HEAVY_RAIN_SHOWERS_AND_SKY
        85 -> if (isOvercast) WeatherCondition.LIGHT_SNOW_SHOWERS else WeatherCondition.LIGHT_SNOW_SHOWERS_AND_SKY
        86 -> if (isOvercast) WeatherCondition.HEAVY_SNOW_SHOWERS else WeatherCondition.HEAVY_SNOW_SHOWERS_AND_SKY
        95, 96 -> if (isOvercast) WeatherCondition.THUNDERSTORM else WeatherCondition.THUNDERSTORM_AND_SKY
        99 -> WeatherCondition.HEAVY_THUNDERSTORM
        else -> null
    }
}

fun XmlPullParser.hasAndroidAttribute(name: String): Boolean {
        return this.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null
    }

fun checkHeaderName(name: String) {
    require(name.isNotEmpty()) { "name is empty" }

    // Only visible ASCII is allowed, so space, tab, controls and non-ASCII fail. Empty names fail
    // above.
    name.forEachIndexed { index, c ->
        require(c in 33.toChar()..126.toChar()) {
            "Unexpected char 0x${c.code.toString(16).let { if (it.length < 2) "0$it" else it }}" +
                " at $index in header name: $name"
        }
    }
}

fun Resources.obtainStyledAttrs(
    theme: Resources.Theme?,
    attrs: AttributeSet,
    attrResId: IntArray
): TypedArray {
        return if (theme == null) {
            obtainAttributes(attrs, attrResId)
        } else {
            theme.obtainStyledAttributes(attrs, attrResId, 0, 0)
        }
    }

fun throwExpectedAt(index: Int, jsonString: String, expected: String) {
        // index must lie inside jsonString, or the lookup throws before this exception is built.
        throw IllegalArgumentException("Expected $expected at index $index, but was '${jsonString[index]}'")
    }
