package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of the current_sun include, as WeatherActivity binds them and WeatherCollector reads them.
 */
public final class SunTimesBinding {

    public LinearLayout container;
    public SunImageBinding gauge;
    public TextView morningLabel;
    public TextView eveningLabel;
    public TextView title;
    public TextView sunriseLabel;
    public TextView sunriseValue;
    public TextView sunsetLabel;
    public TextView sunsetValue;
}
