/*
 * Wraps Iterable.iterator() as a one-argument function object: INSTANCE is built with arity 1,
 * owner Iterable and the method's JVM signature, and apply casts its argument to Iterable, so any
 * other type throws ClassCastException.
 */
package unnamed;

/**
 * Function reference to {@code Iterable.iterator()}.
 */
public final class IterableIteratorRef extends FunctionRef implements UnaryFunction {

    public static final IterableIteratorRef INSTANCE = new IterableIteratorRef(1, Iterable.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    // region Methods
    @Override
    public final Object apply(Object obj) {
        Iterable iterable = (Iterable) obj;
        return iterable.iterator();
    }

    // endregion

    // region Constructors
    public IterableIteratorRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    // endregion

}
