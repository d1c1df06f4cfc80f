package unnamed;

import kotlin.Unit;

import java.io.File;
import java.lang.invoke.VarHandle;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// One mapping per kind; the kind is fixed at construction.
public final class RequestTaskHandler implements ValueMapper {

    public final int kind;

    /**
     * Kinds 0 to 28 have their own branch. Any other value, negative or too large, falls to the
     * default branch.
     */
    public RequestTaskHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        // Checked exceptions, such as IOException from getCanonicalFile, escape unchanged through
        // rethrowUnchecked.
        try {
            int kind = this.kind;
            boolean falseValue = false;
            Object result = null;
            Unit unit = Unit.INSTANCE;
            switch (kind) {
                case 0:
                    {
                        CharSequence sequence = (CharSequence) input;
                        // getClass() here, as in the other branches, is a null check: a null input
                        // throws NullPointerException at this point.
                        sequence.getClass();
                        return sequence.length();
                    }
                case 1:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        scope.register(WidgetTask.KIND_CONTACTS, new ContactsHookHandler(3, null));
                        scope.register(WidgetTask.KIND_LOCATION_REFRESH, new LocationRefreshHandler(2, null, 0));
                        return unit;
                    }
                case 2:
                    {
                        TextHolder state = (TextHolder) input;
                        state.getClass();
                        return state.text.length();
                    }
                case 3:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        NegotiationConfig state = (NegotiationConfig) scope.config;
                        ArrayList list = state.registrations;
                        LinkedHashSet set = state.typeFilters;
                        // Both conversions receive the same registration list and type-filter set
                        // from the config.
                        OutgoingConversion first = new OutgoingConversion(scope, null, list, set);
                        scope.register(PimiWorkHelper.KIND_2, first);
                        IncomingConversion second = new IncomingConversion(scope, null, list, set);
                        scope.register(PimiWorkHelper.KIND_3, second);
                        return unit;
                    }
                case 4:
                    {
                        ConverterEntry holder = (ConverterEntry) input;
                        holder.getClass();
                        return holder.converter.toString();
                    }
                case 5:
                    {
                        ContextElement element = (ContextElement) input;
                        // Returns the element only when it is a TargetElement; otherwise it
                        // returns null.
                        return element instanceof TargetElement ? (TargetElement) element : result;
                    }
                case 6:
                    {
                        Map.Entry entry = (Map.Entry) input;
                        entry.getClass();
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        StringBuilder builder = new StringBuilder().append(key).append(" : ");
                        // Arrays are printed by content. For example, key "a" with value {1, 2}
                        // gives "a : [1, 2]". Nested arrays still print by identity.
                        if (value instanceof Object[]) {
                            value = Arrays.toString((Object[]) value);
                            value.getClass();
                        }
                        return builder.append(value).toString();
                    }
                case 7:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        scope.owner.pipeline.intercept(RequestPhases.STATE, new PipelineHandler(3, null));
                        return unit;
                    }
                case 8:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        SaveBodyConfig state = (SaveBodyConfig) scope.config;
                        ((Empty) SaveBodyLogging.logger.getValue())
                                .warn("The SaveBodyPlugin plugin is deprecated and can be safely removed. Request bodies are now saved in memory by default for all non-streaming responses.");
                        return unit;
                    }
                case 9:
                    {
                        File file = (File) input;
                        file.getClass();
                        // The canonical path is computed and then discarded. Only its failure
                        // matters: an IOException escapes through the outer catch.
                        file.getCanonicalFile().getAbsolutePath().getClass();
                        FileBackedStore holder = new FileBackedStore();
                        holder.state = new StoreState();
                        holder.codec = new StoreCodec(11);
                        FileAction action = new FileAction(2, null);
                        ActionWrapper wrapper = new ActionWrapper(2);
                        wrapper.action = action;
                        // The fences order the earlier field writes before the later ones. A
                        // thread that sees holder.producer therefore also sees wrapper.action set.
                        VarHandle.storeStoreFence();
                        holder.producer = wrapper;
                        VarHandle.storeStoreFence();
                        return holder;
                    }
                case 10:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        ValidatorConfig state = (ValidatorConfig) scope.config;
                        List list = ListUtils.toList(state.validators);
                        List list1 = ListUtils.toList(state.exceptionHandlers);
                        boolean enabled = state.expectSuccess;
                        // One exception-handler list feeds both ValidatorHandlers, which differ
                        // only in mode, 0 or 1.
                        scope.register(PimiWorkHelper.KIND_0, new ExpectSuccessHandler(enabled, null));
                        scope.register(WidgetTask.KIND_TWENTY_NINE, new CollectingLambda(list, null, 0));
                        scope.register(WidgetTask.KIND_TWENTY_SEVEN, new ValidatorHandler(list1, null, 0));
                        scope.register(WidgetTask.KIND_TWENTY_FIVE, new ValidatorHandler(list1, null, 1));
                        return unit;
                    }
                case 11:
                    {
                        FlowHolder flow = (FlowHolder) input;
                        flow.getClass();
                        Empty empty = FlowLogging.LOGGER;
                        flow.sendPipeline.intercept(SendPhases.SEND, new PhaseHandler(3, null, 0));
                        ReceivePipeline scope = flow.receivePipeline;
                        Phase key = ReceivePhases.RECEIVE;
                        // Two interceptors go on the same RECEIVE phase, FlowPhaseHandler first.
                        scope.intercept(key, new FlowPhaseHandler(flow, null));
                        scope.intercept(key, new PhaseHandler(3, null, 1));
                        return unit;
                    }
                // Kinds 12 and 13 only null-check the input and return the unit value.
                case 12:
                    {
                        ((PluginSettings) input).getClass();
                        return unit;
                    }
                case 13:
                    {
                        input.getClass();
                        return unit;
                    }
                case 14:
                    {
                        TimeoutConfig holder = (TimeoutConfig) input;
                        holder.getClass();
                        // Request and socket timeouts both get 30000 and the connect timeout gets
                        // 10000. Each value passes TimeoutConfig.check before it is stored.
                        Long timeout = 30000L;
                        TimeoutConfig.check(timeout);
                        holder.requestTimeout = timeout;
                        Long interval = 10000L;
                        TimeoutConfig.check(interval);
                        holder.connectTimeout = interval;
                        TimeoutConfig.check(timeout);
                        holder.socketTimeout = timeout;
                        return unit;
                    }
                case 15:
                    {
                        NegotiationConfig state = (NegotiationConfig) input;
                        state.getClass();
                        // Registers one converter for MediaTypes.DEFAULT. Its JSON format is
                        // configured by kind 16, which sets lenient and ignoreUnknownKeys.
                        JsonFormat json = ListFactory.buildJson(new RequestTaskHandler(16));
                        int count = SerializationDefaults.VALUE;
                        MediaType base = MediaTypes.DEFAULT;
                        base.getClass();
                        SerializationConverter wrapper = new SerializationConverter();
                        wrapper.format = json;
                        Iterable items = ExtensionProviders.ALL;
                        ArrayList list = new ArrayList<>();
                        // Each provider in ExtensionProviders.ALL adds one extension, and each
                        // extension gets its own empty cache.
                        for (ExtensionProvider provider : (Iterable<ExtensionProvider>) items) {
                            provider.getClass();
                            ConverterExtension entry = new ConverterExtension();
                            entry.format = json;
                            entry.cache = new LinkedHashMap<>();
                            VarHandle.storeStoreFence();
                            list.add(entry);
                        }
                        wrapper.extensions = list;
                        VarHandle.storeStoreFence();
                        MatcherFunction builder = new MatcherFunction(15);
                        builder.type = base;
                        LazyInitializer holder = new LazyInitializer(2);
                        holder.target = base;
                        VarHandle.storeStoreFence();
                        builder.lazyValue = new LazyHolder(holder);
                        VarHandle.storeStoreFence();
                        ConverterEntry handler = new ConverterEntry();
                        handler.converter = wrapper;
                        handler.contentType = base;
                        handler.matcher = builder;
                        // The fence makes the entry's fields visible before the entry is added to
                        // the shared registrations.
                        VarHandle.storeStoreFence();
                        state.registrations.add(handler);
                        return unit;
                    }
                case 16:
                    {
                        JsonSettings state = (JsonSettings) input;
                        state.getClass();
                        // Kind 28 sets only ignoreUnknownKeys; this kind also turns on lenient
                        // parsing.
                        state.lenient = true;
                        state.ignoreUnknownKeys = true;
                        return unit;
                    }
                case 17:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        CharsetConfig state = (CharsetConfig) scope.config;
                        LinkedHashMap map = state.charsetQuality;
                        LinkedHashSet set = state.charsets;
                        map.getClass();
                        // Turns the quality map into pairs in map iteration order. An empty map
                        // yields EMPTY, and a single entry uses listOf.
                        int size = map.size();
                        List pairs = EmptyLists.EMPTY;
                        if (size != 0) {
                            Iterator iterator = map.entrySet().iterator();
                            if (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                if (!iterator.hasNext()) {
                                    pairs = ListFactory.listOf(new ValuePair(entry.getKey(), entry.getValue()));
                                } else {
                                    ArrayList pairList = new ArrayList<>(map.size());
                                    pairList.add(new ValuePair(entry.getKey(), entry.getValue()));
                                    do {
                                        Map.Entry entry1 = (Map.Entry) iterator.next();
                                        pairList.add(new ValuePair(entry1.getKey(), entry1.getValue()));
                                    } while (iterator.hasNext());
                                    pairs = pairList;
                                }
                            }
                        }
                        List weights = ListUtils.sortedWith(pairs, new SortComparator(5));
                        Charset defaultCharset = state.fallbackCharset;
                        // Collects configured charsets that have no quality entry; these are
                        // written without a q value.
                        ArrayList unmapped = new ArrayList<>();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Object item;
                            Object next = item = iterator.next();
                            if (!map.containsKey((Charset) item)) {
                                unmapped.add(next);
                            }
                        }
                        List charsets = ListUtils.sortedWith(unmapped, new SortComparator(4));
                        // Comma-separated charset list with q-weights; null when only the default charset is configured.
                        String header;
                        // The header is null only when neither the charset set nor the quality map
                        // holds a charset other than DEFAULT. For example, set {DEFAULT} with an
                        // empty map gives null.
                        resolve: {
                            check: {
                                found: {
                                    if (!set.isEmpty()) {
                                        Iterator iterator1 = set.iterator();
                                        do {
                                            if (!iterator1.hasNext()) {
                                                break found;
                                            }
                                        } while (Closer.areEqual((Charset) iterator1.next(), DefaultCharsets.DEFAULT));
                                        break check;
                                    }
                                }
                                Set keys = map.keySet();
                                none: {
                                    if (keys == null || !keys.isEmpty()) {
                                        Iterator iterator1 = keys.iterator();
                                        do {
                                            if (!iterator1.hasNext()) {
                                                break none;
                                            }
                                        } while (Closer.areEqual((Charset) iterator1.next(), DefaultCharsets.DEFAULT));
                                        break check;
                                    }
                                }
                                header = null;
                                break resolve;
                            }
                            StringBuilder builder = new StringBuilder();
                            // Unweighted charsets come first, then weighted ones. For example,
                            // unmapped [ISO-8859-1] and weights [(UTF-16, 0.333)] give
                            // "ISO-8859-1,UTF-16;q=0.33".
                            for (Charset charset : (List<Charset>) charsets) {
                                if (builder.length() > 0) {
                                    builder.append(",");
                                }
                                charset.getClass();
                                String name = charset.name();
                                name.getClass();
                                builder.append(name);
                            }
                            for (ValuePair pair : (List<ValuePair>) weights) {
                                Charset cs = (Charset) pair.first;
                                float floatValue = ((Number) pair.second).floatValue();
                                if (builder.length() > 0) {
                                    builder.append(",");
                                }
                                double weight = floatValue;
                                // Weights must lie in 0..1. Values outside that range, and NaN
                                // (every comparison with it is false), reach failCheck.
                                if (0.0 <= weight && weight <= 1.0) {
                                    float scaled = 100.0F * floatValue;
                                    if (!Float.isNaN(scaled)) {
                                        // Rounds to two decimals: 0.333 scales to 33.3, rounds to
                                        // 33, and becomes 0.33.
                                        double rounded = Math.round(scaled) / 100.0;
                                        cs.getClass();
                                        String name = cs.name();
                                        name.getClass();
                                        builder.append(name + ";q=" + rounded);
                                        continue;
                                    }
                                    CoroutineErrors.fail("Cannot round NaN value.");
                                    return result;
                                }
                                CoroutineErrors.failCheck("Check failed.");
                                return result;
                            }
                            header = builder.toString();
                        }
                        // Picks the request charset: the first unweighted charset, otherwise the
                        // first weighted pair's charset, otherwise DEFAULT.
                        Charset charset = (Charset) ListUtils.firstOrNull(charsets);
                        if (charset == null) {
                            ValuePair pair = (ValuePair) ListUtils.firstOrNull(weights);
                            if (pair != null) {
                                charset = (Charset) pair.first;
                            } else {
                                charset = null;
                            }
                            if (charset == null) {
                                charset = DefaultCharsets.DEFAULT;
                            }
                        }
                        scope.register(WidgetTask.KIND_TWENTY_SIX, new AcceptCharsetHandler(header, charset, null));
                        // Response decoding uses fallbackCharset, independent of the header built
                        // above.
                        CharsetReceiveHandler info = new CharsetReceiveHandler(defaultCharset, null);
                        scope.register(PimiWorkHelper.KIND_3, info);
                        result = unit;
                        return result;
                    }
                case 18:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        RequestDefaults state = (RequestDefaults) scope.config;
                        scope.register(WidgetTask.KIND_TWENTY_NINE, new PipelineHandler(scope, null, 3));
                        return unit;
                    }
                case 19:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        scope.register(PimiWorkHelper.KIND_1, new CollectingLambda(scope, null, 1));
                        return unit;
                    }
                case 20:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        RetryConfig state = (RetryConfig) scope.config;
                        RetryPredicate shouldRetry = state.shouldRetry;
                        // shouldRetry, shouldRetryOnException and delayMillis must be set; a
                        // missing one is reported by name. modifyRequest and delay may be null.
                        if (shouldRetry == null) {
                            Closer.throwUninitialized("shouldRetry");
                            throw null;
                        }
                        RetryPredicate shouldRetryOnException = state.shouldRetryOnException;
                        if (shouldRetryOnException == null) {
                            Closer.throwUninitialized("shouldRetryOnException");
                            throw null;
                        }
                        RetryDelay delayMillis = state.delayMillis;
                        if (delayMillis == null) {
                            Closer.throwUninitialized("delayMillis");
                            throw null;
                        }
                        DelayedStep step = state.modifyRequest;
                        int retries = state.maxRetries;
                        MultiOpFunction multiOp = state.delay;
                        // The retry-count handler and the retry handler are both given the same
                        // maxRetries value.
                        RetryCountHandler config = new RetryCountHandler(retries, null);
                        scope.register(WidgetTask.KIND_TWENTY_EIGHT, config);
                        scope.register(WidgetTask.KIND_TWENTY_NINE, new RetryHandler(shouldRetry, shouldRetryOnException, retries, delayMillis, multiOp, scope, step, null));
                        return unit;
                    }
                case 21:
                    {
                        CoroutineScopeHolder scope = (CoroutineScopeHolder) input;
                        scope.getClass();
                        TimeoutConfig state = (TimeoutConfig) scope.config;
                        Long first = state.requestTimeout;
                        Long second = state.connectTimeout;
                        Long third = state.socketTimeout;
                        // The three timeouts are passed as they are, including null ones.
                        scope.register(WidgetTask.KIND_TWENTY_NINE, new TimeoutHandler(first, second, third, null));
                        return unit;
                    }
                case 22:
                    return ((Character) input).charValue() == '-' ? true : falseValue;
                case 23:
                    return ((Character) input).charValue() == '-' ? true : falseValue;
                case 24:
                    {
                        char charValue = (Character) input;
                        return charValue == 'T' || charValue == 't' ? true : falseValue;
                    }
                case 25:
                    return ((Character) input).charValue() == ':' ? true : falseValue;
                case 26:
                    return ((Character) input).charValue() == ':' ? true : falseValue;
                case 27:
                    {
                        char charValue = (Character) input;
                        // ':' directly follows '9', so this accepts exactly the digits '0' to '9'.
                        return '0' <= charValue && charValue < ':' ? true : falseValue;
                    }
                case 28:
                    {
                        JsonSettings state = (JsonSettings) input;
                        state.getClass();
                        state.ignoreUnknownKeys = true;
                        return unit;
                    }
                default:
                    {
                        // Reached by every kind not listed above. Adds the five JSON element kinds
                        // to the descriptor, each through DescriptorDefer.defer.
                        DescriptorBuilder schema = (DescriptorBuilder) input;
                        schema.getClass();
                        DescriptorBuilder.element(schema, "JsonPrimitive", DescriptorDefer.defer(new DescriptorFactory(13)));
                        DescriptorBuilder.element(schema, "JsonNull", DescriptorDefer.defer(new DescriptorFactory(14)));
                        DescriptorBuilder.element(schema, "JsonLiteral", DescriptorDefer.defer(new DescriptorFactory(15)));
                        DescriptorBuilder.element(schema, "JsonObject", DescriptorDefer.defer(new DescriptorFactory(16)));
                        DescriptorBuilder.element(schema, "JsonArray", DescriptorDefer.defer(new DescriptorFactory(17)));
                        return unit;
                    }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it or declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
