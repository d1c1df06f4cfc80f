package unnamed;

// Methods of WidgetPreferences that only library machinery merged into it (coroutines, public-suffix
// lookup, saved state, pooling container, ktor URL encoding, compat resources, WorkManager) used;
// kept here as they were, out of the build.
public abstract class WidgetPreferencesLibraryParts {

    public static final Object runInterruptible(TaskBlock task) {
        // Clears the interrupt flag of the current thread while blocking, and restores it after.
        boolean wasInterrupted = Thread.interrupted();
        InterruptibleBlock block = new InterruptibleBlock(task, null, (byte) 6);
        try {
            return CompatHelpers.runBlocking(EmptyContext.INSTANCE, block);
        } finally {
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static RootJob newRootJob() {
        return new RootJob(null);
    }

    /**
     * Binary search over bytes, which must hold lines sorted by unsigned byte value, each ending
     * in '\n' (byte 10), the last line too. The key is labels[labelIndex..] joined with '.'. For
     * example, labels {"a", "b"} with labelIndex 0 give the key "a.b". Returns the matching line
     * decoded as UTF-8, or null when no line equals the key.
     */
    public static String findByteSequence(ByteSequence bytes, ByteSequence[] labels, int labelIndex) {
        int high = bytes.length();
        int low = 0;
        while (low < high) {
            int mid;
            // Step back to the start of the line that contains the middle byte.
            for (mid = (low + high) / 2; mid > -1 && bytes.byteAt(mid) != 10; mid--) {
            }
            // mid can reach -1, which makes start 0 for the first line.
            int start = mid + 1;
            // offset starts at 1, so every line must hold at least one byte before its newline or
            // the scan runs into the next line.
            int offset = 1;
            int end;
            while (true) {
                end = start + offset;
                if (bytes.byteAt(end) == 10) {
                    break;
                }
                offset++;
            }
            int lineLength = end - start;
            int label = labelIndex;
            boolean expectDot = false;
            int labelByte = 0;
            int byteIndex = 0;
            int compare;
            while (true) {
                int current;
                if (expectDot) {
                    // Labels carry no separators, so a '.' (byte 46) is compared between one label
                    // and the next.
                    current = 46;
                    expectDot = false;
                } else {
                    // Bytes are compared unsigned, which is the order the lines must be sorted in.
                    current = labels[label].byteAt(labelByte) & 0xff;
                }
                compare = current - (bytes.byteAt(start + byteIndex) & 0xff);
                if (compare != 0) {
                    break;
                }
                byteIndex++;
                labelByte++;
                // The comparison stops at the first differing byte, when the line runs out, or
                // when the last label runs out.
                if (byteIndex == lineLength) {
                    break;
                }
                if (labels[label].length() != labelByte) {
                    continue;
                }
                if (label == labels.length - 1) {
                    break;
                }
                label++;
                // Set to -1 so that the increment after the dot lands on index 0 of the next
                // label.
                labelByte = -1;
                expectDot = true;
            }
            if (compare >= 0) {
                if (compare > 0) {
                    // The key sorts after this line, so the search continues past its newline.
                    low = end + 1;
                    continue;
                }
                // All compared bytes were equal, so the longer of line and key sorts later. Only
                // one of the two remainders can be nonzero here, so leaving the dots out of
                // remainingLabels never changes the outcome.
                int remainingLine = lineLength - byteIndex;
                int remainingLabels = labels[label].length() - labelByte;
                label++;
                for (; label < labels.length; label++) {
                    remainingLabels += labels[label].length();
                }
                if (remainingLabels >= remainingLine) {
                    // Both remainders are zero, which means the line equals the key exactly.
                    if (remainingLabels <= remainingLine) {
                        return bytes.slice(start, lineLength + start).decode(TextCharsets.UTF_8);
                    }
                    low = end + 1;
                    continue;
                }
            }
            // The key sorts before this line, either on a smaller byte or by being shorter, so the
            // upper bound moves down to mid.
            high = mid;
        }
        return null;
    }

    /**
     * The value starts as an Uninitialized marker, and the provider is kept in the holder.
     */
    public static final StateHolder newStateHolder(ValueProvider provider) {
        StateHolder stateHolder = new StateHolder();
        stateHolder.provider = provider;
        stateHolder.value = new Uninitialized();
        return stateHolder;
    }

    public static final void registerPoolingListeners(View view) {
        ViewSequenceBlock viewSequenceBlock = new ViewSequenceBlock(view, null);
        ViewSequence viewSequence = new ViewSequence();
        viewSequence.nextStep = SequenceBuilder.build(viewSequence, viewSequence, viewSequenceBlock);
        while (viewSequence.hasNext()) {
            View child = (View) viewSequence.next();
            // Each view in the sequence gets a holder under the pooling tag when it has none.
            PoolingListenerHolder poolingListenerHolder = (PoolingListenerHolder) child.getTag(R.id.pooling_container_listener_holder_tag);
            if (poolingListenerHolder == null) {
                poolingListenerHolder = new PoolingListenerHolder();
                poolingListenerHolder.listeners = new ArrayList<>();
                child.setTag(R.id.pooling_container_listener_holder_tag, poolingListenerHolder);
            }
            ArrayList listeners = poolingListenerHolder.listeners;
            int lastIndex = ListIndices.lastIndex(listeners);
            // Any registered listener ends in an error.
            if (-1 < lastIndex) {
                throw Helpers.castFailure(listeners, lastIndex);
            }
        }
    }

    /**
     * The bundle is preferred over fallback, and when both are null the state is empty.
     */
    public static StateBundle restoreFromBundle(Bundle bundle, Bundle fallback) {
        if (bundle == null) {
            bundle = fallback;
        }
        if (bundle == null) {
            StateBundle stateBundle = new StateBundle();
            Empty empty = Empty.INSTANCE;
            stateBundle.state = new LazyState(empty);
            return stateBundle;
        }
        ClassLoader classLoader = StateBundle.class.getClassLoader();
        Objects.requireNonNull(classLoader);
        // The class loader is set before any value is read, so stored Parcelable values of app
        // classes can be unparcelled.
        bundle.setClassLoader(classLoader);
        ImmutableMapBuilder immutableMapBuilder = new ImmutableMapBuilder(bundle.size());
        for (String key : bundle.keySet()) {
            immutableMapBuilder.put(key, bundle.get(key));
        }
        ImmutableMapBuilder build = immutableMapBuilder.build();
        StateBundle stateBundle2 = new StateBundle();
        stateBundle2.state = new LazyState(build);
        return stateBundle2;
    }

    /**
     * Names and values are encoded with different final arguments. A null entry list counts as
     * empty, so the name still appears, with no values.
     */
    public static final ImmutableMultiMap toImmutableMap(MultiMap multiMap) {
        MultiMap builder = new MultiMap((byte) 1);
        for (String name : (Set<String>) ((Map) multiMap.entries).keySet()) {
            Iterable urlEntries = multiMap.getUrlEntries(name);
            if (urlEntries == null) {
                urlEntries = EmptyEntries.INSTANCE;
            }
            String encode = UrlEncoder.encode(name, 0, 0, 15);
            ArrayList arrayList = new ArrayList<>(CollectionSizes.sizeOrDefault(urlEntries, 10));
            for (String value : (Iterable<String>) urlEntries) {
                arrayList.add(UrlEncoder.encode(value, 0, 0, 11));
            }
            builder.putUrlEntries(encode, arrayList);
        }
        return builder.build();
    }

    /**
     * Resource references go through the compat lookup first. Inline values and failed lookups
     * fall back to the TypedArray.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = CompatHelpers.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Resource references go through the compat lookup first. Inline values and failed lookups
     * fall back to the TypedArray.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = DrawableHelpers.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Moves the WorkManager database and its companion files into the no-backup directory. It runs
     * only while the main file still exists at the old location.
     */
    public static final void migrateWorkDatabase(Context context) {
        File databasePath = context.getDatabasePath("androidx.work.workdb");
        if (databasePath.exists()) {
            WorkLogger.get().debug(WorkDatabasePaths.TAG, "Migrating WorkDatabase to the no-backup directory");
            File source = context.getDatabasePath("androidx.work.workdb");
            File target = new File(context.getNoBackupFilesDir(), "androidx.work.workdb");
            String[] suffixes = WorkDatabasePaths.EXTRA_FILE_SUFFIXES;
            int capacity = MapSizes.capacityFor(suffixes.length);
            // The map capacity is at least 16.
            Map<File, File> files = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (String suffix : suffixes) {
                files.put(new File(source.getPath() + suffix), new File(target.getPath() + suffix));
            }
            Map<File, File> migrations;
            if (files.isEmpty()) {
                // With no suffixes, only the main file is moved.
                migrations = Collections.singletonMap(source, target);
            } else {
                LinkedHashMap<File, File> allFiles = new LinkedHashMap<>(files);
                migrations = allFiles;
                // The main database is added last, so it moves after its companion files. If its
                // rename fails, it stays in place and the next call repeats the whole migration.
                allFiles.put(source, target);
            }
            for (Map.Entry<File, File> entry : migrations.entrySet()) {
                File from = entry.getKey();
                File to = entry.getValue();
                // Files that do not exist are skipped.
                if (from.exists()) {
                    // An existing target is only logged here, and renameTo decides what happens to
                    // it.
                    if (to.exists()) {
                        WorkLogger.get().warning(WorkDatabasePaths.TAG, "Over-writing contents of " + to);
                    }
                    String message = from.renameTo(to) ? "Migrated " + from + "to " + to
                            : "Renaming " + from + " to " + to + " failed";
                    WorkLogger.get().debug(WorkDatabasePaths.TAG, message);
                }
            }
        }
    }

}
