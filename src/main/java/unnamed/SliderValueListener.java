package unnamed;

/** Told of each value a {@link com.zalvavan.pimiwidget.settings.SliderPreference} has just stored. */
public interface SliderValueListener {
   void onValueChange(int value);
}
