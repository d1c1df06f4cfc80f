package unnamed;

/** The taps counted on the build number row of the widget settings. */
public final class TapCount {
   public int taps;
}
