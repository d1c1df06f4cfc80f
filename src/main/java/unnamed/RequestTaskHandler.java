package unnamed;

import io.ktor.client.plugins.HttpTimeoutConfig;
import io.ktor.http.ContentType;
import io.ktor.serialization.kotlinx.json.JsonSupportKt;
import io.ktor.serialization.ContentConverter;
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

// One mapping per kind; the kind is fixed at construction. Kinds 14 to 16 configure the app's
// HTTP client; the other kinds are in RequestTaskHandlerLibraryParts, out of the build.
public final class RequestTaskHandler implements Function1<Object, Unit> {

    public final int kind;

    /**
     * Kinds 0 to 28 have their own branch. Any other value, negative or too large, falls to the
     * default branch.
     */
    public RequestTaskHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object input) {
        // Checked exceptions, such as IOException from getCanonicalFile, escape unchanged through
        // rethrowUnchecked.
        try {
            int kind = this.kind;
            boolean falseValue = false;
            Object result = null;
            Unit unit = Unit.INSTANCE;
            switch (kind) {
                case 14:
                    {
                        HttpTimeoutConfig holder = (HttpTimeoutConfig) input;
                        holder.getClass();
                        // Request and socket timeouts both get 30000 and the connect timeout gets
                        // 10000. Each setter checks its value before it is stored.
                        Long timeout = 30000L;
                        holder.setRequestTimeoutMillis(timeout);
                        Long interval = 10000L;
                        holder.setConnectTimeoutMillis(interval);
                        holder.setSocketTimeoutMillis(timeout);
                        return unit;
                    }
                case 15:
                    {
                        ContentNegotiationConfig state = (ContentNegotiationConfig) input;
                        state.getClass();
                        // Registers the JSON converter for application/json. Its JSON format is
                        // configured by kind 16, which sets lenient and ignoreUnknownKeys.
                        Json json = JsonKt.Json(Json.Default, new RequestTaskHandler(16));
                        JsonSupportKt.json(state, json, ContentType.Application.INSTANCE.getJson());
                        return unit;
                    }
                case 16:
                    {
                        JsonBuilder state = (JsonBuilder) input;
                        state.getClass();
                        // Kind 28 sets only ignoreUnknownKeys; this kind also turns on lenient
                        // parsing.
                        state.setLenient(true);
                        state.setIgnoreUnknownKeys(true);
                        return unit;
                    }
                default:
                    // Only the client settings are built.
                    return unit;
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
