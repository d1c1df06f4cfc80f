package unnamed

// Top-level functions of AppUtils.kt that only library machinery merged into it used (okhttp task
// logs, coroutine channels, ktor headers, kotlinx.serialization, compat colours, WorkManager and
// Room database helpers); kept here as they were, out of the build. Their imports were:
import androidx.datastore.preferences.protobuf.n
import java.io.File
import java.util.logging.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

fun logTaskEvent(logger: Logger, task: nz0, queue: qz0, message: String) {
    // The message is padded to 22 characters so the task column lines up.
    logger.fine("${queue.b} ${String.format("%-22s", message)}: ${task.a}")
}

suspend fun fm0.awaitProducerClose(block: () -> Unit) {
    // Only the producer's own Job may wait here.
    check(kotlin.coroutines.coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            h.A { cont.resume(Unit) }
        }
    } finally {
        // Runs on both normal resume and cancellation.
        block()
    }
}

fun hz.addHeader(name: String, value: String) {
    a.add(name)
    // Only the value is trimmed. The name and value are added as consecutive entries.
    a.add(value.trim())
}

fun failNoSerializer(serializer: yj0, decoder: dg, className: String): b80 {
    decoder.p()
    w8.O(className, serializer.a)
}

fun failWithType(serializer: yj0, encoder: dx0, value: Any): b80 {
    serializer.a.isInstance(value)
    val subClass = value::class
    w8.O(subClass.simpleName ?: subClass.toString(), serializer.a)
}

/**
 * Reads byte positions 7 - maxProduct down to 8 - maxByteSize, where position 7 is the most
 * significant byte. Each byte writes two output bytes, so buf needs 2 * (maxByteSize - maxProduct)
 * bytes from offset: 0 and 8 give 16.
 */
fun writeEncodedLong(value: Long, buf: ByteArray, offset: Int, maxProduct: Int, maxByteSize: Int) {
    var index = 7 - maxProduct
    var writeOffset = offset
    val stop = 8 - maxByteSize

    // Each source byte, most significant first, becomes two bytes from the lookup table
    while (index >= stop) {
        val h = value.ushr(8 * index).toInt()
        val digits = pz.a[h and 0xFF]
        // The high byte of the table entry is written first.
        buf[writeOffset++] = (digits shr 8).toByte()
        buf[writeOffset++] = digits.toByte()
        index--
    }
}

fun TypedArray.readComplexColor(parser: XmlPullParser, theme: Resources.Theme?, attrName: String, resId: Int): t4 {
    if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null) {
        val value = android.util.TypedValue()
        getValue(resId, value)
        // The TypedValue color types: the raw color int is used directly.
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
            Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
        }
    }
    // A missing attribute or a failed inflate yields color 0.
    return t4(null, null, 0)
}

fun checkHeaderValue(value: String, name: String) {
    // Tab and space are allowed and an empty value passes. When ja1.k(name) is true, the value is
    // kept out of the message.
    value.forEachIndexed { index, char ->
        require(char == '\t' || char in 32.toChar()..126.toChar()) {
            "Unexpected char 0x${char.code.toString(16).let { if (it.length < 2) "0$it" else it }}" +
                " at $index in $name value${if (ja1.k(name)) "" else ": $value"}"
        }
    }
}

fun migrateWorkDatabase(context: Context) {
    val oldDbPath = context.getDatabasePath("androidx.work.workdb")
    if (!oldDbPath.exists()) return
    cc0.d().a(j81.a, "Migrating WorkDatabase to the no-backup directory")
    val dbPath = context.getDatabasePath("androidx.work.workdb")
    val newDbDirectory = context.noBackupFilesDir
    val migrationPaths = j81.b.associate { File("${dbPath.path}$it") to File("${newDbDirectory.path}$it") } +
        (dbPath to newDbDirectory)
    val iterator = migrationPaths.iterator()
    while (iterator.hasNext()) {
        val entry = iterator.next()
        val oldFile = entry.key
        val newFile = entry.value
        // Files missing at the old path are skipped. A failed rename is only logged and the loop
        // goes on.
        if (oldFile.exists()) {
            if (newFile.exists()) {
                cc0.d().g(j81.a, "Over-writing contents of $newFile")
            }
            val renamed = oldFile.renameTo(newFile)
            if (renamed) {
                cc0.d().a(j81.a, "Migrated $oldFile to $newFile")
            } else {
                cc0.d().a(j81.a, "Renaming $oldFile to $newFile failed")
            }
        }
    }
}

fun ry0.readForeignKeys(): List<gv> {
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

    // The result follows gv's natural ordering, not the row order.
    return foreignKeys.sorted()
}

fun hy0.readIndexInfo(indexName: String, unique: Boolean): lz0? {
    val query = "PRAGMA index_xinfo(`$indexName`)"
    return this.c(query).use { statement ->
        val seqnoColumnIndex = n.c(statement, "seqno")
        val cidColumnIndex = n.c(statement, "cid")
        val nameColumnIndex = n.c(statement, "name")
        val descColumnIndex = n.c(statement, "desc")
        // If any expected column is absent, the result is null rather than a partial index.
        if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
            return@use null
        }
        val columnsMap = mutableMapOf<Int, String>()
        val ordersMap = mutableMapOf<Int, String>()

        while (statement.f()) {
            val cid = statement.getLong(cidColumnIndex).toInt()
            // Negative cids are the rowid (-1) or expressions (-2) and name no table column.
            if (cid < 0) {
                continue
            }

            val seqno = statement.getLong(seqnoColumnIndex).toInt()
            val columnName = statement.c(nameColumnIndex)
            val sortOrder = if (statement.getLong(descColumnIndex) > 0) "DESC" else "ASC"

            columnsMap[seqno] = columnName
            ordersMap[seqno] = sortOrder
        }

        // Sorting by seqno fixes the column order of the index whatever order the rows came in.
        val columns = columnsMap.entries.sortedBy { it.key }.map { it.value }.toList()
        val orders = ordersMap.entries.sortedBy { it.key }.map { it.value }.toList()
        lz0(indexName, unique, columns, orders)
    }
}

public fun <T> runBlockingInterruptible(block: suspend () -> T): T {
    // Clears the interrupted status of the current thread
    Thread.interrupted()
    return w8.J(ir.c) { block() }
}

fun xq0.copyWithInput(): xq0 {
    val builder = c()
    val body = i
    builder.g = g31(body.c(), body.b())
    return builder.a()
}
