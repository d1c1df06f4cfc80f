package unnamed;

/**
 * The widget settings read by WidgetPreferences.buildWidgetState, resolved for drawing.
 */
public final class WidgetSettings {
    public boolean alarmEnabled;
    public boolean weatherEnabled;
    public boolean birthdayEnabled;
    public boolean locationFallback;
    public boolean dailyForecast;
    public boolean weatherWarnings;
    public boolean permanentAlarm;
    public boolean showTempUnit;
    // 0 (transparent) to 255 (opaque).
    public int backgroundAlpha;
    // Null when no calendar app is found.
    public String calendarPackage;
    public IconSet iconSet;
    public WidgetLayout widgetLayout;
    public TextColor textColor;
    public IconColor iconColor;
    public ColorScheme colorScheme;
    public TemperatureUnit temperatureUnit;
    public AuxView auxView;
    public WeatherApp weatherApp;
    public LocationMode locationMode;
}
