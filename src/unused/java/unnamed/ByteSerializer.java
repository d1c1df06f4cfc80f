/*
 * Serializes byte values through one shared instance: decoding reads a byte from the decoder,
 * encoding narrows any Number to a byte, and the descriptor names the primitive kotlin.Byte with
 * byte kind.
 */
package unnamed;

public final class ByteSerializer implements ValueSerializer {

    public static final ByteSerializer INSTANCE;
    public static final PrimitiveDescriptor descriptor;

    static {
        ByteSerializer serializer = new ByteSerializer();
        INSTANCE = serializer;
        descriptor = new PrimitiveDescriptor("kotlin.Byte", PrimitiveKinds.BYTE);
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return decoder.decodeByte();
    }

    @Override
    public final FormatDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(TypeTrace encoder, Object value) {
        // Narrowing keeps the low eight bits, so 300 is written as 44.
        encoder.encodeByte(((Number) value).byteValue() );
    }
}
