/*
 * Collects standalone helpers that share no state. They cover Android permission and app-op
 * checks, theme and XML attribute reading, HTTP-style header validation, duration and byte
 * encoding, mapping weather codes to a WeatherCondition, and moving the WorkManager database into
 * no-backup storage. They also read SQLite foreign keys and index columns, and wrap coroutine and
 * serializer calls. Each function works only on its arguments and receiver.
 */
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
import androidx.datastore.preferences.protobuf.n
import java.io.File
import java.util.logging.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import org.xmlpull.v1.XmlPullParser

/**
 * Base class whose hashCode and toString come from the concrete subclass name when kind is 5;
 * since kind is a val fixed at 5, every instance takes that branch.
 */
abstract class AppUtils {

    // Selects how hashCode and toString behave
    @JvmField
    val kind: Int = 5

    override fun hashCode(): Int {
        return when (kind) {
            // Hashes the class name, so all instances of one subclass get the same hash code.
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

fun logTaskEvent(logger: Logger, task: nz0, queue: qz0, message: String) {
    // Pads the message to 22 characters, left-aligned, so the task field lines up across log
    // lines; for example "start" becomes "start" plus 17 spaces.
    logger.fine("${queue.b} ${String.format("%-22s", message)}: ${task.a}")
}

fun StringBuilder.appendValue(o: Any?, transform: ((o: Any?) -> CharSequence)?) {
    // The transform wins when present; the nullable CharSequence check also matches a null o,
    // which StringBuilder appends as "null".
    when {
        transform != null -> append(transform(o))
        o is CharSequence? -> append(o)
        o is Char -> append(o)
        else -> append(o.toString())
    }
}

suspend fun fm0.awaitProducerClose(block: () -> Unit) {
    // Only the producer's own Job may wait here; a call from any other context fails the check
    // before suspending.
    check(kotlin.coroutines.coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        // Suspends until the callback registered through h.A resumes it; the finally block runs
        // block on normal resumption, cancellation or failure.
        suspendCancellableCoroutine<Unit> { cont ->
            h.A { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}

fun Context.checkAppOpPermission(permission: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var opPackageName: String? = packageName
        // A plain permission denial ends the check early; the app-op lookup only runs after the
        // runtime permission is granted.
        val result = checkPermission(permission, pid, uid)
        if (result == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED
        }
        val op = AppOpsManager.permissionToOp(permission)
        if (op == null) {
            // permission is not op-backed, so we're done with checks here
            return PackageManager.PERMISSION_GRANTED
        }
        if (opPackageName == null) {
            val packages = packageManager.getPackagesForUid(uid)
            if (packages.isNullOrEmpty()) {
                return PackageManager.PERMISSION_DENIED
            }
            // With no package name, the first package sharing this uid is used for the op check.
            opPackageName = packages[0]
        }

        val mode: Int
        if (Process.myUid() == uid && packageName == opPackageName) {
            // currently running in the same process context, so we can look at op grant locally
            val appOpsManager = getSystemService(AppOpsManager::class.java)
            val callingUid = Binder.getCallingUid()
            // The caller's op mode is checked first; the own-package check below runs only if the
            // caller is allowed, so a caller's denial is returned unchanged.
            val callingMode = appOpsManager?.checkOpNoThrow(op, callingUid, opPackageName)
                ?: AppOpsManager.MODE_IGNORED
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
        return when (mode) {
            AppOpsManager.MODE_ALLOWED -> PackageManager.PERMISSION_GRANTED
            // denied by the app op
            else -> -2
        }
    }

fun hz.addHeader(name: String, value: String) {
    // Names and values are stored alternately in one list; only the value is trimmed, so " x-a "
    // keeps its spaces as a name.
    a.add(name)
    a.add(value.trim())
}

fun failNoSerializer(serializer: yj0, decoder: dg, className: String): b80 {
    decoder.p()
    w8.O(className, serializer.a)
}

/**
 * Reports the runtime class name of value, falling back to the full class string when simpleName
 * is null.
 */
fun failWithType(serializer: yj0, encoder: dx0, value: Any): b80 {
    serializer.a.isInstance(value)
    val subClass = value::class
    w8.O(subClass.simpleName ?: subClass.toString(), serializer.a)
}

/**
 * Writes 2 × (maxByteSize − maxProduct) bytes starting at offset; for example maxProduct 0 and
 * maxByteSize 8 walk index 7 down to 0 and emit all 8 bytes of value as 16 output bytes.
 */
fun writeEncodedLong(value: Long, buf: ByteArray, offset: Int, maxProduct: Int, maxByteSize: Int) {
    var index = 7 - maxProduct
    var writeOffset = offset
    val stop = 8 - maxByteSize

    // Each source byte, most significant first, becomes two bytes from the lookup table
    while (index >= stop) {
        val h = value.ushr(8 * index).toInt()
        val digits = pz.a[h and 0xFF]
        // The high byte of the table entry is written before the low byte.
        buf[writeOffset++] = (digits shr 8).toByte()
        buf[writeOffset++] = digits.toByte()
        index--
    }
}

/**
 * Rounds half away from zero and picks the unit from the rounded result. For example, 999_499
 * gives (999_499+500)/1000 = 999 µs, while 999_500 moves to ms and gives 1 ms.
 */
fun formatDuration(duration: Long): String {
    val result = when {
        duration <= -999_500_000L -> "${(duration - 500_000_000) / 1_000_000_000} s "
        duration <= -999_500L -> "${(duration - 500_000) / 1_000_000} ms"
        // Subtracting before the truncating division rounds negatives away from zero: -1_500 gives
        // (-1_500-500)/1_000 = -2 µs.
        duration <= 0L -> "${(duration - 500) / 1_000} \u00b5s"
        duration < 999_500L -> "${(duration + 500) / 1_000} \u00b5s"
        duration < 999_500_000L -> "${(duration + 500_000) / 1_000_000} ms"
        else -> "${(duration + 500_000_000) / 1_000_000_000} s "
    }
    // Right-aligns to six characters; the trailing space after "s" keeps it the same width as "ms"
    // and "µs".
    return String.format("%6s", result)
}

fun Context.resolveAttrOrDefault(attr: Int, default: Int): Int {
    val typedValue = android.util.TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    // The result reports only whether the theme resolves attr to a resource; the resolved resource
    // id itself is not returned.
    return if (typedValue.resourceId != 0) attr else default
}

fun TypedArray.readComplexColor(parser: XmlPullParser, theme: Resources.Theme?, attrName: String, resId: Int): t4 {
    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null) {
        val value = android.util.TypedValue()
        getValue(resId, value)
        // These are the TypedValue color-int types, so a literal color is wrapped directly without
        // inflating a resource.
        if (value.type in 0x1c..0x1f) {
            return t4(null, null, value.data)
        }

        val resources = resources
        val resourceId = getResourceId(resId, 0)
        try {
            val complexColor = t4.b(
                resources,
                resourceId,
                theme
            )
            if (complexColor != null) {
                return complexColor
            }
        } catch (e: Exception) {
            // An inflation failure is logged and falls through to the transparent default below.
            Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
        }
    }
    return t4(null, null, 0)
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

    // Conditions are tried in order, so a code is adjusted at most once. For example, code 61 at
    // temperature 25 is not in any range and stays 61, but code 63 at 25 becomes 1138.
    val adjustedCode = when {
        code in 45..48 && isHighPressure -> 1138
        code in 53..86 && isCold -> 1138
        // A weak storm becomes 1138 when cold and 237 otherwise. For example, code 95 with temp 35
        // and visibility 1000 is cold and gives 1138, while temp 38 is not cold and gives 237.
        code in 95..99 && isWeakStorm -> if (isCold) 1138 else 237
        else -> code
    }

    return when (adjustedCode) {
        // Cloud cover decides these codes, but codes 0, 1 and 2 cap the result: code 0 is always
        // CLEAR_SKY, and code 2 with 95% cover gives MOSTLY_CLOUDY, not OVERCAST.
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
    // Only visible ASCII 33 to 126 is accepted, so spaces, tabs and non-ASCII fail. A tab is
    // reported as 0x09 because the hex is padded to two digits.
    require(name.isNotEmpty()) { "name is empty" }

    name.forEachIndexed { index, c ->
        require(c in 33.toChar()..126.toChar()) {
            "Unexpected char 0x${c.code.toString(16).let { if (it.length < 2) "0$it" else it }}" +
                " at $index in header name: $name"
        }
    }
}

fun checkHeaderValue(value: String, name: String) {
    // Values also allow space and tab; an empty value passes. When ja1.k(name) holds, the value is
    // left out of the error message.
    value.forEachIndexed { index, char ->
        require(char == '\t' || char in 32.toChar()..126.toChar()) {
            "Unexpected char 0x${char.code.toString(16).let { if (it.length < 2) "0$it" else it }}" +
                " at $index in $name value${if (ja1.k(name)) "" else ": $value"}"
        }
    }
}

fun migrateWorkDatabase(context: Context) {
    val oldDbPath = context.getDatabasePath("androidx.work.workdb")
    // Nothing happens unless the old database file exists.
    if (!oldDbPath.exists()) return
    cc0.d().a(j81.a, "Migrating WorkDatabase to the no-backup directory")
    val dbPath = context.getDatabasePath("androidx.work.workdb")
    val newDbPath = File(context.noBackupFilesDir, "androidx.work.workdb")
    // Pairs each suffix in j81.b with the same suffix on both paths, plus the main database file
    // itself.
    val migrationPaths = j81.b.associate { File("${dbPath.path}$it") to File("${newDbPath.path}$it") } +
        (dbPath to newDbPath)
    val iterator = migrationPaths.iterator()
    while (iterator.hasNext()) {
        val entry = iterator.next()
        val oldFile = entry.key
        val newFile = entry.value
        if (oldFile.exists()) {
            if (newFile.exists()) {
                cc0.d().g(j81.a, "Over-writing contents of $newFile")
            }
            // renameTo replaces an existing target; a failed rename is only logged, and the loop
            // goes on with the remaining files.
            val renamed = oldFile.renameTo(newFile)
            if (renamed) {
                cc0.d().a(j81.a, "Migrated $oldFile to $newFile")
            } else {
                cc0.d().a(j81.a, "Renaming $oldFile to $newFile failed")
            }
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

fun ry0.readForeignKeys(): List<gv> {
    // Column positions are looked up once by name before the rows are stepped through with f().
    val idColumnIndex = n.c(this, "id")
    val seqColumnIndex = n.c(this, "seq")
    val fromColumnIndex = n.c(this, "from")
    val toColumnIndex = n.c(this, "to")

    val foreignKeys = buildList {
        while (f()) {
            val id = getLong(idColumnIndex).toInt()
            val seq = getLong(seqColumnIndex).toInt()
            val from = c(fromColumnIndex)
            val to = c(toColumnIndex)
            add(gv().apply {
                c = id
                d = seq
                e = from
                f = to
            })
        }
    }

    // Ordered by gv's natural ordering, so the result does not depend on row order.
    return foreignKeys.sorted()
}

fun hy0.readIndexInfo(indexName: String, unique: Boolean): lz0? {
    // The index name is quoted with backticks so the name is taken as an identifier.
    val query = "PRAGMA index_xinfo(`$indexName`)"
    return this.c(query).use { statement ->
        val seqnoColumnIndex = n.c(statement, "seqno")
        val cidColumnIndex = n.c(statement, "cid")
        val nameColumnIndex = n.c(statement, "name")
        val descColumnIndex = n.c(statement, "desc")
        // A missing column index (-1) means the result does not have the expected shape, so the
        // function returns null instead of reading rows.
        if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
            return@use null
        }
        val columnsMap = mutableMapOf<Int, String>()
        val ordersMap = mutableMapOf<Int, String>()

        while (statement.f()) {
            val cid = statement.getLong(cidColumnIndex).toInt()
            // In SQLite's index_xinfo, negative cid marks the rowid or an expression rather than a
            // table column, so those rows are skipped.
            if (cid < 0) {
                continue
            }

            val seqno = statement.getLong(seqnoColumnIndex).toInt()
            val columnName = statement.c(nameColumnIndex)
            val sortOrder = if (statement.getLong(descColumnIndex) > 0) "DESC" else "ASC"

            columnsMap[seqno] = columnName
            ordersMap[seqno] = sortOrder
        }

        // Sorting by seqno puts the columns and orders in index key order, and the two lists stay
        // aligned position by position.
        val columns = columnsMap.entries.sortedBy { it.key }.map { it.value }.toList()
        val orders = ordersMap.entries.sortedBy { it.key }.map { it.value }.toList()
        lz0(indexName, unique, columns, orders)
    }
}

public fun <T> runBlockingInterruptible(block: suspend () -> T): T {
    // Clears the interrupted status of the current thread while the block runs, and restores it after
    val wasInterrupted = Thread.interrupted()
    try {
        return w8.J(ir.c) { block() }
    } finally {
        // Restored in finally, so the interrupt survives even if block throws.
        if (wasInterrupted) Thread.currentThread().interrupt()
    }
}

fun xq0.copyWithInput(): xq0 {
    val builder = c()
    val body = i
    // Replaces the builder's g with a new g31 built from the current body's c() and b() values.
    builder.g = g31(body.c(), body.b())
    return builder.a()
}

fun throwExpectedAt(index: Int, jsonString: String, expected: String) {
        // index must be a valid position in jsonString, because the message quotes the character
        // at that position.
        throw IllegalArgumentException("Expected $expected at index $index, but was '${jsonString[index]}'")
    }
