package unnamed;

/** Holds a screen's {@link AppComponent}. */
public final class ComponentHolder {
   public final AppComponent component = new AppComponent();
}
