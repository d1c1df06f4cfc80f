/*
 * Forwards each interpolation to the interpolator the delegate holder contains at call time, so
 * replacing it changes the curve.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class DelegatingInterpolator implements Interpolator {

    public InterpolatorHolder delegate;

    @Override
    public final float getInterpolation(float f) {
        return this.delegate.interpolator.getInterpolation(f);
    }
}
