package unnamed;

/**
 * The metrics the weather screen's hourly bar shows, one per button. WeatherActivity.showMetricDetails picks each
 * one's summary by this order.
 */
public enum WeatherMetric {
    RAIN,
    SNOW,
    HUMIDITY,
    UV_INDEX
}
