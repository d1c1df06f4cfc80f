package unnamed;

/** Told of each value a {@link com.zalvavan.pimiwidget.settings.SliderPreference} has just stored. */
public interface SliderFormatter {
   void onValueChange(int value);
}
