package unnamed

import android.view.View
import com.zalvavan.pimiwidget.ui.WeatherActivity

/** The weather screen's metric buttons: kind 0 to 3 shows the hourly details of that WeatherMetric. */
class ClickListener(val kind: Int) : View.OnClickListener {
    lateinit var activity: WeatherActivity
    lateinit var weather: ForecastDetails

    override fun onClick(view: View?) {
        activity.showMetricDetails(weather, WeatherMetric.entries[kind])
    }
}
