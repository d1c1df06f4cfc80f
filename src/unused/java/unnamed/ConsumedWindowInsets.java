/*
 * Wraps a platform WindowInsets and forwards the consume and isConsumed calls to it. Consumed
 * results are wrapped again through WindowInsetsWrapper.toCompat with a null first argument.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class ConsumedWindowInsets extends WindowInsetsImplBase {

    public InsetValues stableInsetsCache;

    public ConsumedWindowInsets(final WindowInsetsWrapper owner, final WindowInsets windowInsets) {
        super(owner, windowInsets);
        this.stableInsetsCache = null;
    }

    @Override
    public WindowInsetsWrapper consumeStableInsets() {
        return WindowInsetsWrapper.toCompat(null,this.platformInsets.consumeStableInsets());
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public final InsetValues getStableInsets() {
        // Stable insets are read from the platform object on the first call and cached. Later
        // calls return the same InsetValues without reading the platform again.
        if (this.stableInsetsCache == null) {
            this.stableInsetsCache = InsetValues.of(this.platformInsets.getStableInsetLeft(), this.platformInsets.getStableInsetTop(), this.platformInsets.getStableInsetRight(), this.platformInsets.getStableInsetBottom());

        }
        return this.stableInsetsCache;
    }

    @Override
    public WindowInsetsWrapper consumeSystemWindowInsets() {
        return WindowInsetsWrapper.toCompat(null,this.platformInsets.consumeSystemWindowInsets());
    }

}
