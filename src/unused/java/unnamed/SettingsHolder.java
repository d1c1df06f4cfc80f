package unnamed;

/**
 * A mutable pair of a config and an enabled flag; neither field is checked.
 */
public final class SettingsHolder {

    public ConfigData config;
    public boolean enabled;
}
