package unnamed

// Members of PimiWidgetUtils that only library machinery merged into it used (okhttp socket
// adapters and cipher suites, ktor plugin installers, WorkManager database migrations, okio byte
// strings); kept here as they were, out of the build. The class header they came with was:
// class PimiWidgetUtils(@JvmField val kind: Byte) :
//     SocketAdapterFactory, TlsSocketHook, PlatformHook, SocketInspector, ProtocolHook {
    override fun applyConfiguration(config: HookConfig, enabled: Boolean) {}

    override fun isGmsConscrypt(socket: SSLSocket): Boolean = socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.")

    override fun buildSocketAdapter(socket: SSLSocket): SocketAdapter {
        var cls: Class<*> = socket.javaClass
        val orig = cls
        // Walks up the superclass chain and throws once it passes the top without finding the
        // class.
        while (cls.simpleName != "OpenSSLSocketImpl")
            cls = cls.superclass ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $orig")
        // getDeclaredMethod finds only a method declared on this exact class, not an inherited
        // one.
        val setUseSessionTickets = cls.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
        // The result is unused, but the call throws NoSuchMethodException if the method is absent.
        cls.getMethod("setHostname", String::class.java)
        val getAlpnSelectedProtocol = cls.getMethod("getAlpnSelectedProtocol")
        val setAlpnProtocols = cls.getMethod("setAlpnProtocols", ByteArray::class.java)
        return SslSocketAdapter(cls, setUseSessionTickets, getAlpnSelectedProtocol, setAlpnProtocols)
    }

    override fun install2(client: Client, plugin: ClientPlugin) {
        // Kinds 0 to 3 are matched exactly, and every other kind takes the last branch. A plugin
        // of the wrong type fails the cast.
        when (kind.toInt()) {
            0 -> {
                val sendPlugin = plugin as SendInterceptPlugin
                val pluginName = SendPipelinePlugin.instance
                // Kind 0 needs SendPipelinePlugin installed first, otherwise it throws
                // IllegalStateException.
                val installed = client.attributes.getOrNull(PluginRegistry.installedKey) as AttributeMap?
                val found = installed?.getOrNull(SendPipelinePlugin.key)
                    ?: throw IllegalStateException(
                        "Plugin $pluginName is not installed. Consider using `install(${SendPipelinePlugin.key})` in client config first."
                    )
                (found as SendPipelinePlugin).interceptors.add(SendInterceptor(sendPlugin, client, null))
            }

            1 -> {
                val transformPlugin = plugin as RequestTransformPlugin
                client.requestPipeline.intercept(RequestPhases.render, RequestBlock(transformPlugin, null, 4))
            }

            2 -> {
                val sendPlugin = plugin as SendInterceptPlugin
                client.requestPipeline.intercept(RequestPhases.render, RequestBlock(sendPlugin, null, 5))
            }

            3 -> {
                val contentPlugin = plugin as ContentPlugin
                client.requestPipeline.intercept(RequestPhases.send, SendBlock(contentPlugin, null, 2))
            }

            else -> {
                val contentPlugin = plugin as ContentPlugin
                client.responsePipeline.intercept(ResponsePhases.transform, ResponseBlock(contentPlugin, null, 4))
            }
        }
    }

    override fun isFallback(config: HookConfig): Boolean = false

    /**
     * Synchronized because the shared map is read and then written.
     */
    @Synchronized
    fun cachedSuite(javaName: String): CipherSuite {
        val instances = CipherSuite.d
        var suite = instances[javaName]
        if (suite == null) {
            // Suites may be registered under either the TLS_ or the SSL_ prefix
            suite = instances[
                if (javaName.startsWith("TLS_")) "SSL_" + javaName.substring(4)
                else if (javaName.startsWith("SSL_")) "TLS_" + javaName.substring(4)
                else javaName
            ]
            if (suite == null) {
                // Unknown names get a new suite, and later calls return that same instance.
                suite = CipherSuite(javaName)
            }
            // The result is also stored under the requested name. A later "SSL_X" lookup then hits
            // directly even when only "TLS_X" was registered.
            instances[javaName] = suite
        }
        return suite
    }

    fun migrate(db: SqlDatabase) {
        when (kind.toInt()) {
            14 -> {
                // This must run before the update below. Rows stamped there no longer have
                // last_enqueue_time 0 but were never enqueued, and must not get period_count 1.
                db.execSql("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0")
                val values = ContentValues(1)
                values.put("last_enqueue_time", System.currentTimeMillis())
                var index = 0
                val whereArgs = arrayOfNulls<Any>(0)
                // Values always holds one column here, so the empty branch is not reached.
                if (values.size() != 0) {
                    val size = values.size()
                    val total = whereArgs.size + size
                    val bindArgs = arrayOfNulls<Any>(total)
                    val builder = StringBuilder("UPDATE ")
                    builder.append(SqlDatabase.conflictClauses[3])
                    builder.append("WorkSpec SET ")
                    var column = 0
                    for (key in values.keySet()) {
                        // A comma goes before every column except the first.
                        builder.append(if (column > 0) "," else "")
                        builder.append(key)
                        bindArgs[column] = values.get(key)
                        builder.append("=?")
                        column++
                    }
                    // WHERE arguments follow the SET values. With none, this loop does nothing.
                    for (argIndex in size until total) {
                        bindArgs[argIndex] = whereArgs[argIndex - size]
                    }
                    val statement = db.compileStatement(
                        builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ").toString()
                    )
                    while (index < total) {
                        val arg = bindArgs[index]
                        // Incremented before binding because SQLite bind indices start at 1.
                        index++
                        when (arg) {
                            null -> (statement as SqlProgram).bindNull(index)
                            is ByteArray -> (statement as SqlProgram).program.bindBlob(index, arg)
                            is Float -> (statement as SqlProgram).bindDouble(index, arg.toDouble())
                            is Double -> (statement as SqlProgram).bindDouble(index, arg)
                            is Long -> (statement as SqlProgram).bindLong(index, arg)
                            is Int -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is Short -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is Byte -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is String -> (statement as SqlProgram).program.bindString(index, arg)
                            is Boolean -> (statement as SqlProgram).bindLong(index, if (arg) 1L else 0L)
                            else -> throw IllegalArgumentException(
                                "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                    statement.sqlStatement.executeUpdateDelete()
                } else {
                    Errors.illegalArgument("Empty values")
                }
            }

            else -> db.execSql("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
        }
    }

    suspend fun performAll(items: List<*>, runner: BlockRunner) {
        val collected = ArrayList<DeferredAction>()
        // Actions are only collected while the block runs. They are performed after it returns.
        runner.runBlock(CollectBlock(items, collected, null))
        // Every action runs; the first failure is thrown with the later ones suppressed
        var error: Throwable? = null
        for (action in collected) {
            try {
                action.perform()
            } catch (e: Throwable) {
                val first = error
                if (first == null) {
                    error = e
                } else {
                    first.addSuppressed(e)
                }
            }
        }
        val failure = error
        if (failure != null) {
            throw failure
        }
    }

        @JvmStatic
        fun decodeHex(s: String): ByteString {
            // An odd length has an unpaired digit and fails.
            if (s.length % 2 != 0) {
                Errors.fail("Unexpected hex string: $s")
            }

            val result = ByteArray(s.length / 2)
            for (i in result.indices) {
                val d1 = ThemeApplier.hexDigit(s[i * 2]) shl 4
                val d2 = ThemeApplier.hexDigit(s[i * 2 + 1])
                // The first digit of each pair is the high nibble. With values 10 and 3, the byte
                // is 10*16+3 = 163, stored as -93.
                result[i] = (d1 + d2).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun createCipherSuite(javaName: String): CipherSuite {
            val suite = CipherSuite(javaName)
            // Replaces any suite already registered under this name.
            CipherSuite.d[javaName] = suite
            return suite
        }

        @JvmStatic
        fun ofByteArray(bytes: ByteArray): ByteString {
            val length = bytes.size
            Bounds.checkRange(bytes.size.toLong(), 0L, length.toLong())
            // Copies, so later writes to the caller's array do not change the result.
            val arr = bytes.copyOfRange(0, length)
            return ByteString(arr)
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteString {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val arr = text.toByteArray()
            val str = ByteString(arr)
            str.e = text
            return str
        }
