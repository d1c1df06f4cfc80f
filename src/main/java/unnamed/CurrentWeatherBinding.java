package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the current_weather include: feels like, the condition's icon and name, the temperature and today's
 * range.
 */
public final class CurrentWeatherBinding {

    public TextView feelsLikeText;
    public ImageView conditionIcon;
    public TextView conditionText;
    public TextView temperatureText;
    public TextView rangeText;
}
