package unnamed;

import java.lang.invoke.VarHandle;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.collections.EmptyList;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * GeocodingResponseSerializer — the serializer of the geocoding response.
 *
 *  The response has one field, `results`. When the field is missing from
 *  the data, an empty list is taken; when writing, an empty list is left
 *  out unless the encoder asks for default values to be written.
 * */

public final class GeocodingResponseSerializer implements GeneratedSerializer {

    // region Companion
    public static final GeocodingResponseSerializer INSTANCE = new GeocodingResponseSerializer();
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.zalvavan.pimiwidget.location.GeocodingResponse", INSTANCE, 1);
        // "results" is the only element, at index 0, and is marked optional, so input may leave it
        // out.
        pluginDescriptor.addElement("results", true);
        descriptor = pluginDescriptor;
    }

    // endregion

    // region Interface Hooks
    /**
     * Deserialize a response back into [GeocodingResponse].
     *
     * @param decoder Kotlinx decoder
     * @return deserialized geocoding response
     */
    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor desc = descriptor;
        CompositeDecoder structureDecoder = decoder.beginStructure(desc);
        Lazy[] serializers = GeocodingResponse.serializers;
        int reading = 1;
        List list = null;
        int seenMask = 0;
        while (reading != 0) {
            int index = structureDecoder.decodeElementIndex(desc);
            // -1 means the decoder has no more elements.
            if (index == CompositeDecoder.DECODE_DONE) {
                reading = 0;
            } else {
                // Any index other than 0 is rejected, so unknown keys fail instead of being
                // skipped.
                if (index != 0) {
                    throw new UnknownFieldException(index);
                }
                // The list decoded so far is passed as the old value, so a repeated "results" key
                // is given the earlier value.
                list = (List) structureDecoder.decodeSerializableElement(desc, 0, (KSerializer) serializers[0].getValue(), list);
                seenMask = 1;
            }
        }
        structureDecoder.endStructure(desc);
        GeocodingResponse response = new GeocodingResponse();
        // If "results" never appeared, the field gets EmptyList instead of null.
        if (seenMask == 0) {
            response.results = EmptyList.INSTANCE;
        } else {
            response.results = list;
        }
        // Makes the results write visible before the response is shared.
        VarHandle.storeStoreFence();
        return response;
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{(KSerializer) GeocodingResponse.serializers[0].getValue()};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        GeocodingResponse response = (GeocodingResponse) value;
        List list = response.results;
        SerialDescriptor desc = descriptor;
        CompositeEncoder structureEncoder = encoder.beginStructure(desc);
        Lazy[] serializers = GeocodingResponse.serializers;
        // An empty list is written only when the encoder asks for defaults. Reading it back
        // without the field still gives EmptyList, so the round trip stays equal.
        if (structureEncoder.shouldEncodeElementDefault(desc, 0) || !Objects.equals(list, EmptyList.INSTANCE)) {
            structureEncoder.encodeSerializableElement(desc, 0, (KSerializer) serializers[0].getValue(), list);
        }
        structureEncoder.endStructure(desc);
    }

    // endregion
}
