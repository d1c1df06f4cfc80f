package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the current_sun include, as WeatherActivity binds them (fields a to i) and WeatherCollector reads
 * them (readable names).
 */
public final class SunTimesBinding {

    public LinearLayout a;
    public SunImageBinding b;
    public TextView c;
    public TextView d;
    public TextView e;
    public TextView f;
    public TextView g;
    public TextView h;
    public TextView i;

    public LinearLayout getContainer() {
        return a;
    }

    public SunImageBinding getIcons() {
        return b;
    }

    public TextView getMorningLabel() {
        return c;
    }

    public TextView getEveningLabel() {
        return d;
    }

    public TextView getHeader() {
        return e;
    }

    public TextView getSunriseLabel() {
        return f;
    }

    public TextView getSunriseValue() {
        return g;
    }

    public TextView getSunsetLabel() {
        return h;
    }

    public TextView getSunsetValue() {
        return i;
    }
}
