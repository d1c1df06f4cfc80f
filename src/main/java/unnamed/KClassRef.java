package unnamed;

import kotlin.reflect.KClass;

/** A Kotlin class reference, as androidx's view model lazy takes it. */
public final class KClassRef {

    public final KClass<?> kClass;

    public KClassRef(KClass<?> kClass) {
        this.kClass = kClass;
    }
}
