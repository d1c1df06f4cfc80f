package unnamed;

import android.content.Context;

import androidx.preference.Preference;

import java.lang.invoke.VarHandle;

/**
 * Mode 0 handles an on/off switch, and every other mode handles the widget style. The context
 * field must be set before either callback runs.
 */
public final class WidgetPreferenceListener implements PreferenceChangeHandler, OpenHelperFactory {

    public Context context;
    public final int mode;

    public WidgetPreferenceListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                // Only a change to TRUE queues the periodic update, with KEEP. Any other value
                // queues nothing, but the change is still accepted by returning true.
                if (Closer.areEqual(value, Boolean.TRUE)) {
                    PimiWorkHelper.enqueuePeriodicUpdateWithDefaults(context, PeriodicWorkPolicy.KEEP, 2);
                }
                return true;
            default:
                ColorMode style = ColorMode.AUTO;
                // Colours are reset before the aux view is chosen. Only "widget_style_solid"
                // selects PLACE_CONDITION; every other value selects NOTHING.
                WidgetHelper.resetTextColor(context);
                WidgetHelper.resetIconColor(context);
                if (Closer.areEqual(value, "widget_style_solid")) {
                    WidgetHelper.saveAuxViewList(context, AuxView.PLACE_CONDITION);
                } else {
                    WidgetHelper.saveAuxViewList(context, AuxView.NOTHING);
                }
                return true;
        }
    }

    @Override
    public DatabaseHelper createConfiguration(HelperConfiguration input) {
        Context context = this.context;
        String databaseName = (String) input.name;
        AlertBuilder factory = (AlertBuilder) input.callback;
        factory.getClass();
        // A null or empty name fails. Otherwise the helper uses the no-backup directory with
        // allowDataLoss, and its lazy delegate is published after the fields.
        if (databaseName != null && databaseName.length() != 0) {
            NoBackupOpenHelper configuration = new NoBackupOpenHelper();
            configuration.context = context;
            configuration.name = databaseName;
            configuration.callback = factory;
            configuration.useNoBackupDirectory = true;
            configuration.allowDataLoss = true;
            LazyInitializer holder = new LazyInitializer(4);
            holder.target = configuration;
            VarHandle.storeStoreFence();
            configuration.lazyDelegate = new LazyHolder(holder);
            VarHandle.storeStoreFence();
            return configuration;
        }
        CoroutineErrors.fail("Must set a non-null database name to a configuration that uses the no backup directory.");
        return null;
    }
}
