/*
 * Serializes a collection as a structure whose elements are each encoded with one shared element
 * serializer. Subclasses supply the size, the iterator and the descriptor. Decoding a single
 * element ends in an exception unless rejectBoxing is overridden.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractCollectionSerializer extends CollectionSerializerBase {
    public final ValueSerializer elementSerializer;

    public AbstractCollectionSerializer(final ValueSerializer elementSerializer) {
        this.elementSerializer = elementSerializer;
    }

    @Override
    public void serialize(final StructureEncoder encoder, final Object value) {
        int size = collectionSize(value);
        final ElementDescriptor descriptor = getDescriptor();
        final StructureEncoder composite = encoder.beginStructure(descriptor);
        Iterator<?> element = collectionIterator(value);
        // Exactly collectionSize(value) elements are pulled from the iterator, so the size and the
        // iterator must agree. Index i becomes the element's index in the encoded structure.
        for (int i = 0; i < size; i++) {
            composite.encodeSerializableElement(getDescriptor(), i, elementSerializer, element.next());
        }
        composite.endStructure(descriptor);
    }

    @Override
    public void readElement(StructureDecoder decoder, int index, Object builder) {
        Object builderCasted = builder;
        Object element = decoder.decodeSerializableElement(getDescriptor(), index, (ValueSerializer) elementSerializer, null);
        rejectBoxing(builderCasted, index, element);
    }

    public void rejectBoxing(Object builder, int index, Object element) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use Builder.append instead");
    }

}
