package unnamed;

import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.functions.Function0;

/**
 * WeatherActivity's view model lazy: the view model class, the store, the factory and the extras producer, read
 * through getValue.
 */
public final class LazyState {

    public final int kind;
    public Object viewModelClass;
    public Object storeProducer;
    public Object factoryProducer;
    public Object extrasProducer;

    private Object value;

    public LazyState(int kind) {
        this.kind = kind;
    }

    /** The view model, created on first use by androidx's own lazy. */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        if (value == null) {
            value = new ViewModelLazy(((KClassRef) viewModelClass).kClass, (Function0) storeProducer, (Function0) factoryProducer, (Function0) extrasProducer).getValue();
        }
        return value;
    }
}
