package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.functions.Function0;

/**
 * A holder of four or five values. WeatherActivity uses it twice: as its view model's lazy (c the view model
 * class, d the store, e the factory and f the extras producer), read through getValue; and as the current-weather
 * holder (c feels like, d icon, e condition, f temperature, g today's range), read by WeatherCollector by name.
 */
public final class LazyState {

    public final int kind;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;

    private Object value;

    public LazyState(int kind) {
        this.kind = kind;
    }

    /** The view model, created on first use by androidx's own lazy. */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        if (value == null) {
            value = new ViewModelLazy(((KClassRef) c).kClass, (Function0) d, (Function0) e, (Function0) f).getValue();
        }
        return value;
    }

    public TextView getFeelsLikeText() {
        return (TextView) c;
    }

    public ImageView getConditionIcon() {
        return (ImageView) d;
    }

    public TextView getConditionText() {
        return (TextView) e;
    }

    public TextView getTemperatureText() {
        return (TextView) f;
    }

    public TextView getRangeText() {
        return (TextView) g;
    }
}
