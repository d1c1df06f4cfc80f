package unnamed;

/**
 * Process-wide objects of the widget.
 */
public final class AppState {
    public static final WidgetLogger logger = new WidgetLogger();

    private AppState() {
    }
}
