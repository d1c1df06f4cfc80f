package unnamed;

/** The Kotlin class of a Java class, through Kotlin's own reflection support. */
public final class Reflection {
    private Reflection() {
    }

    public static KClassRef kotlinClass(Class<?> javaClass) {
        return new KClassRef(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(javaClass));
    }
}
