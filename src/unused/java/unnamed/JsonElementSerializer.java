/*
 * Serializes JSON element trees by their concrete type, handing primitives, arrays and objects to
 * their own shared serializers. Decoding views the decoder as a JSON decoder and reads one whole
 * element. The descriptor is built once as a structure named
 * kotlinx.serialization.json.JsonElement with no type parameters.
 */
package unnamed;

public final class JsonElementSerializer implements ValueSerializer {

    public static final JsonElementSerializer INSTANCE;
    public static final FormatDescriptor descriptor;

    static {
        JsonElementSerializer s = new JsonElementSerializer();
        INSTANCE = s;
        descriptor = DescriptorFactory.initializeDescriptor(
                "kotlinx.serialization.json.JsonElement",
                SerialKinds.STRUCTURE,
                new FormatDescriptor[0],
                new RequestTaskHandler(29)
        );
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return JsonUtils.asJsonDecoder(decoder).readElement();
    }

    @Override
    public final FormatDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(TypeTrace encoder, Object value) {
        JsonValue element = (JsonValue) value;
        // Calling getClass on a null element throws NullPointerException before any encoding
        // starts.
        element.getClass();
        // The encoder is checked before dispatch, so a non-JSON encoder fails before anything is
        // written.
        JsonUtils.verifyEncoder(encoder);
        if (element instanceof JsonPrimitiveValue) {
            encoder.encodeSerializable(JsonPrimitiveValueSerializer.INSTANCE, element);
        } else if (element instanceof JsonArrayValue) {
            encoder.encodeSerializable(JsonArrayValueSerializer.INSTANCE, element);
        } else if (element instanceof JsonObjectValue) {
            encoder.encodeSerializable(JsonObjectValueSerializer.INSTANCE, element);
        } else {
            // Only the three known element kinds are encoded; any other subtype goes to the
            // unreachable handler.
            CoroutineErrors.unreachable();
        }
    }
}
