package unnamed;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/**
 * What an activity's view model lazy asks the activity for, by kind: 0 the factory, 1 the store, 2 the creation
 * extras.
 */
public final class ViewModelInitializer implements Function0<Object> {

    public final ComponentActivity activity;
    public final int kind;

    public ViewModelInitializer(ComponentActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            default:
                return activity.getDefaultViewModelCreationExtras();
        }
    }
}
