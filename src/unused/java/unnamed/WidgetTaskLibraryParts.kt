package unnamed

// Members of WidgetTask that only library machinery merged into it used (WorkManager's worker
// factory, ktor pipeline hooks, DataStore's preferences proto serializer, kotlinx.serialization
// holders); kept here as they were, out of the build. The class header they came with was:
// class WidgetTask(@JvmField val kind: Int) : HttpClientHook, SharedTask {
    /** Creates an instance of a [BackgroundWorker]. */
    fun createWorker2(context: Context, className: String, params: WorkerParameters): BackgroundWorker {
        var cls: Class<out BackgroundWorker>
        try {
            // A class that isn't a BackgroundWorker fails here with ClassCastException. It is
            // logged and rethrown.
            cls = Class.forName(className).asSubclass(BackgroundWorker::class.java)
        } catch (t: Throwable) {
            WorkLogs.get().error(WorkerFactoryLog.TAG, "Invalid class: $className", t)
            throw t
        }

        val constructor: Constructor<out BackgroundWorker>
        val instance: BackgroundWorker
        try {
            // Workers must declare a (Context, WorkerParameters) constructor.
            constructor = cls.getDeclaredConstructor(
                Context::class.java,
                WorkerParameters::class.java
            )
            instance = constructor.newInstance(context, params)
        } catch (t: Throwable) {
            WorkLogs.get().error(WorkerFactoryLog.TAG, "Could not instantiate $className", t)
            throw t
        }

        // Each call must produce a fresh worker; reusing an already-run instance is rejected.
        check(!instance.used) {
            "WorkerFactory (" + javaClass.name + ") returned an instance of a ListenableWorker ($className) " +
                    "which has already been invoked. createWorker() must always return a new instance of a " +
                    "ListenableWorker."
        }

        return instance
    }

    override fun install(client: HttpClientRef, handler: HookHandler) {
        // The kind picks the pipeline and phase. The handler must be the matching handler type, or
        // the cast throws ClassCastException.
        when (kind) {
            1 -> {
                val sendHandler = handler as SendHookHandler
                client.sendPipeline.intercept(SendPhases.MONITORING, SendInterceptor(sendHandler, null, 0))
            }
            2 -> {
                val contentHandler = handler as ContentHookHandler
                val observablePhase = Phase(1)
                observablePhase.name = "ObservableContent"
                val pipeline = client.receivePipeline
                val anchor = ReceivePhases.STATE
                val phases = pipeline.phases
                // Insertion is skipped when hasPhase reports the phase present. The interceptor
                // below is added either way.
                if (!pipeline.hasPhase(observablePhase)) {
                    var index = pipeline.findPhaseIndex(anchor)
                    // The anchor must already be registered on the receive pipeline. Otherwise
                    // installing fails with PhaseException instead of adding an orphan phase.
                    if (index == -1) {
                        throw PhaseException(2, "Phase $anchor was not registered for this pipeline")
                    }
                    // Place the new phase after the anchor and after any phases already inserted after it
                    var next = index + 1
                    val last = phases.lastIndex
                    if (next <= last) {
                        while (true) {
                            // The walk stops at the first entry that is not a PhaseEntry or has no
                            // relation. Entries with another kind of relation are passed over
                            // without moving the insertion point. Example: [STATE, X(after),
                            // Y(after), Z(no relation)] puts the new phase between Y and Z.
                            val entry = phases[next] as? PhaseEntry ?: break
                            val relation = entry.relation ?: break
                            if (relation is AfterRelation) {
                                index = next
                            }
                            if (next == last) break
                            next++
                        }
                    }
                    phases.add(index + 1, PhaseEntry(observablePhase, AfterRelation()))
                }
                pipeline.intercept(observablePhase, ContentInterceptor(contentHandler, null, 0))
            }
            25 -> {
                val contentHandler = handler as ContentHookHandler
                val beforeReceivePhase = Phase(1)
                beforeReceivePhase.name = "BeforeReceive"
                val pipeline = client.responsePipeline
                val anchor = ResponsePhases.RECEIVE
                if (!pipeline.hasPhase(beforeReceivePhase)) {
                    val index = pipeline.findPhaseIndex(anchor)
                    if (index == -1) {
                        throw PhaseException(2, "Phase $anchor was not registered for this pipeline")
                    }
                    // Inserting at the anchor's own index shifts the anchor one place later, so
                    // the new phase runs just before RECEIVE.
                    pipeline.phases.add(index, PhaseEntry(beforeReceivePhase, BeforeRelation()))
                }
                pipeline.intercept(beforeReceivePhase, ReceiveInterceptor(contentHandler, null, 0))
            }
            26 -> {
                val contentHandler = handler as ContentHookHandler
                client.receivePipeline.intercept(ReceivePhases.STATE, ContentInterceptor(contentHandler, null, 1))
            }
            27 -> {
                val contentHandler = handler as ContentHookHandler
                client.receivePipeline.intercept(ReceivePhases.RECEIVE, ReceiveInterceptor(contentHandler, null, 1))
            }
            28 -> {
                val responseHandler = handler as ResponseHookHandler
                client.receivePipeline.intercept(ReceivePhases.AFTER_RECEIVE, ResponseInterceptor(responseHandler, null, 3))
            }
            else -> {
                val contentHandler = handler as ContentHookHandler
                val installed = client.attributes.getOrNull(PluginAttributes.INSTALLED) as AttributeStore?
                val plugin = installed?.getOrNull(SendInterceptorPlugin.KEY)
                // This hook only works when the plugin was installed in the client config first.
                // Otherwise it throws rather than silently dropping the handler.
                if (plugin == null) {
                    throw IllegalStateException(
                        "Plugin " + SendInterceptorPlugin.NAME + " is not installed. Consider using `install(" +
                                SendInterceptorPlugin.KEY + ")` in client config first."
                    )
                }
                (plugin as SendInterceptorPlugin).interceptors.add(PluginInterceptor(contentHandler, client, null))
            }
        }
    }

        @JvmField val HOLDER = ValueHolder(null)
        @JvmField val MODE_OBJECT_1 = ModeObject(1)
        @JvmField val MODE_OBJECT_0 = ModeObject(0)

        /** Read from a FileInputStream, returns a Preferences instance. */
        @JvmStatic
        fun readPreferences(input: FileInputStream): StoredPreferences {
            val preferences = try {
                PreferenceMapProto.parseFrom(input)
            } catch (ex: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", ex)
            }

            val mutablePreferences = StoredPreferences(false)

            // Keys are collected into a mutable instance, and the result is copied into a frozen
            // one at the end.
            mutablePreferences.checkNotFrozen()
            for ((key, value) in preferences.preferences()) {
                val valueCase = value.valueCaseNumber()
                // Value case 0 maps to -1 and is treated as corruption, like an unset value.
                when (if (valueCase == 0) -1 else ValueCaseMappings.table[ValueCases.ordinalOf(valueCase)]) {
                    -1 -> throw CorruptionException("Value case is null.", null)
                    1 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.booleanValue())
                    2 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.floatValue())
                    3 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.doubleValue())
                    4 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.integerValue())
                    5 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.longValue())
                    6 -> mutablePreferences.set(PrefKeys.stringKey(key), value.stringValue())
                    7 -> {
                        val set = value.stringSetValue().strings()
                        mutablePreferences.set(PrefKey().also { it.name = key }, set.toSet())
                    }
                    8 -> {
                        val bytes = value.bytesValue()
                        val size = bytes.size()
                        val array: ByteArray
                        if (size == 0) {
                            // Empty byte values share one empty array instead of allocating.
                            array = ProtoInternal.EMPTY_BYTES
                        } else {
                            array = ByteArray(size)
                            bytes.copyTo(size, array)
                        }
                        mutablePreferences.set(PrefKey().also { it.name = key }, array)
                    }
                    9 -> throw CorruptionException("Value not set.", null)
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            return StoredPreferences(LinkedHashMap(mutablePreferences.asMap()), true)
        }

        /** Serializes a Preferences instance into the given output by converting it from a Java Map instance.
         *
         * @throws IllegalStateException when attempting to write unknown type to the map. */
        @JvmStatic
        fun writePreferences(o: Any, output: PreferencesOutput) {
            val mapBuilder = PreferenceMapProto.newBuilder()
            for ((key, value) in (o as StoredPreferences).asMap()) {
                val name = (key as PrefKey).name
                val protoValue: ProtoValue = when (value) {
                    is Boolean -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        // copyOnWrite precedes each write into the builder's instance, so a
                        // message already built from it isn't altered.
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setBoolean(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Float -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setFloat(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Double -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setDouble(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Int -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setInteger(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Long -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setLong(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is String -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setString(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Set<*> -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        val stringsBuilder = StringSetProto.newBuilder()
                        stringsBuilder.copyOnWrite()
                        @Suppress("UNCHECKED_CAST")
                        StringSetProto.addAllStrings(stringsBuilder.instance as StringSetProto, value as Set<String>)
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setStringSet(preferenceBuilder.instance as ProtoValue, stringsBuilder.build() as StringSetProto)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is ByteArray -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        val bytes = ProtoBytes.copyFrom(value, 0, value.size)
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setBytes(preferenceBuilder.instance as ProtoValue, bytes)
                        preferenceBuilder.build() as ProtoValue
                    }
                    else -> throw IllegalStateException(
                        "PreferencesSerializer does not support type: ${value.javaClass.name}"
                    )
                }
                mapBuilder.copyOnWrite()
                // Keys come from a map, so each name is put once.
                PreferenceMapProto.mutablePreferences(mapBuilder.instance as PreferenceMapProto)
                    .put(name, protoValue)
            }

            val message: androidx.datastore.preferences.protobuf.f = mapBuilder.build() as PreferenceMapProto
            var bufferSize = message.a(null)
            // The returned value is capped at 4096, and a buffer is never smaller than 20 bytes.
            // For example, 10000 gives a 4096-byte buffer and 5 gives a 20-byte buffer.
            if (bufferSize > 4096) {
                bufferSize = 4096
            }
            val codedOutput = androidx.datastore.preferences.protobuf.e()
            if (bufferSize >= 0) {
                val size = Math.max(bufferSize, 20)
                codedOutput.b = ByteArray(size)
                codedOutput.c = size
                codedOutput.e = output
                message.b(codedOutput)
                if (codedOutput.d > 0) {
                    codedOutput.k()
                }
                return
            }
            // Reached only when the value above was negative.
            throw IllegalArgumentException("bufferSize must be >= 0")
        }
