/*
 * Scrolls a list automatically while a touch lingers near the edges of a view. Each down or move
 * event is turned into a signed speed per axis by computeDelta, which uses computeEdgeRatio for
 * both edges. The result is stored in the shared ScrollState, and canScroll checks whether the
 * list can still move that way. If it can, a lazily created runnable starts the scroll, with a
 * delay only on the first start after a touch down. Up and cancel events go to updateAnimation,
 * and every event returns false, so the touch is never consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import java.lang.invoke.VarHandle;
import java.util.WeakHashMap;

public final class AutoScrollTouchListener implements View.OnTouchListener {
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public int activationDelay;
    public AccelerateInterpolator interpolator;
    /**
     * The per-axis arrays here and below are indexed 0 for horizontal and 1 for vertical, matching
     * the direction argument of computeDelta.
     */
    public float[] maxScroll;
    public float[] maxSpeed;
    public float[] minSpeed;
    public boolean animating;
    public boolean enabled;
    public int edgeMode;
    public PopupListView scrollView;
    public PopupListView listView;
    public AutoScrollRunnable runnable;
    public ScrollState scroller;
    public boolean scheduledDelay;
    public boolean isRunning;
    public float[] relativeMax;
    public float[] velocityScale;
    public boolean touchActive;

    /**
     * Because max is tested first, a range with min above max yields max.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    // Scroll velocity for one axis (0 = horizontal, 1 = vertical) from the touch position near the edges.
    public final float computeDelta(float position, float size, float targetSize, int direction) {
        float relative = relativeMax[direction];
        float maxEdge = maxScroll[direction];
        AccelerateInterpolator accelerateInterpolator = interpolator;
        // The edge region is a fraction of the view size, capped by maxScroll; with size 1000,
        // fraction 0.2 and cap 300 it is 200.
        float scaledEdge = relative * size;
        float value = 0.0f;
        float edgeSize = clamp(scaledEdge, 0.0f, maxEdge);
        float leadingRatio = computeEdgeRatio(position, edgeSize);
        // Positive means the trailing edge dominates and negative means the leading edge. With
        // edge 200 and position 50 the leading ratio is 1 - 50/200 = 0.75 and the trailing one 0,
        // so ratioDelta is -0.75.
        float ratioDelta = computeEdgeRatio((size - position), edgeSize) - leadingRatio;
        if (ratioDelta < 0.0f) {
            value = -accelerateInterpolator.getInterpolation(-ratioDelta);
            value = clamp(value, -1.0f, 1.0f);
        } else if (ratioDelta > 0.0f) {
            value = accelerateInterpolator.getInterpolation(ratioDelta);
            value = clamp(value, -1.0f, 1.0f);
        }
        if (value == 0.0f) {
            return 0.0f;
        }
        float relativeVelocity = velocityScale[direction];
        float minimum = minSpeed[direction];
        float maximum = maxSpeed[direction];
        // The interpolated value is scaled by a fraction of the target view size, then its
        // magnitude is clamped to the minimum and maximum speed while its sign is kept.
        float target = relativeVelocity * targetSize;
        if (value > 0.0f) {
            return clamp(value * target, minimum, maximum);
        }
        return -clamp((-value) * target, minimum, maximum);
    }

    // How far the position lies inside the edge region, depending on the edge mode.
    public final float computeEdgeRatio(float current, float edge) {
        // A zero edge region disables scrolling on this axis and avoids dividing by zero.
        if (edge == 0.0f) {
            return 0.0f;
        }
        switch (edgeMode) {
            case 0:
            case 1:
                if (current < edge) {
                    if (current >= 0.0f) {
                        return 1.0f - (current / edge);
                    }
                    // A touch beyond the leading edge keeps full speed only in mode 1 and only
                    // while a scroll is animating; mode 0 gives 0 there.
                    if (animating && edgeMode == 1) {
                        return 1.0f;
                    }
                }
                break;
            case 2:
                // Mode 2 reacts only outside the view and grows with distance: position -50 with
                // edge 200 gives 0.25.
                if (current < 0.0f) {
                    return current / (-edge);
                }
                break;
        }
        return 0.0f;
    }

    public final void updateAnimation() {
        // While isRunning is set, this only clears animating; otherwise it clamps elapsed time
        // into 0..duration and records the offset and time.
        if (isRunning) {
            animating = false;
            return;
        }
        ScrollState scroller = this.scroller;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        int elapsed = (int) (currentAnimationTimeMillis - scroller.startTime);
        int duration = scroller.duration;
        if (elapsed > duration) {
            elapsed = duration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scroller.elapsed = elapsed;
        scroller.offset = scroller.computeOffset(currentAnimationTimeMillis);
        scroller.lastTime = currentAnimationTimeMillis;
    }

    public final boolean canScroll() {
        ScrollState scroller = this.scroller;
        float deltaY = scroller.deltaY;
        // Division gives 1 or -1 for the sign of the vertical speed; when deltaY is 0 it is NaN,
        // which casts to 0, so no scroll is reported.
        int direction = (int) (deltaY / Math.abs(deltaY));
        Math.abs(scroller.deltaX);
        if (direction != 0) {
            PopupListView listView = this.listView;
            int count = listView.getCount();
            if (count != 0) {
                int childCount = listView.getChildCount();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if (direction > 0) {
                    // Scrolling down is possible while items lie below the visible ones or the
                    // last child extends past the bottom.
                    if (firstVisiblePosition + childCount < count || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()) {
                        return true;
                    }
                } else if (direction < 0 && (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View targetView = this.scrollView;
        if (!enabled) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions 0, 1, 2 and 3 are down, up, move and cancel; any other action is ignored.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                updateAnimation();
                return false;
            } else if (actionMasked != 2) {
                if (actionMasked != 3) {
                    return false;
                }
                updateAnimation();
                return false;
            }
        } else {
            // A down event starts a new gesture, so the next start waits for the activation delay
            // again.
            touchActive = true;
            scheduledDelay = false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float horizontal = computeDelta(x, view.getWidth(), targetView.getWidth(), 0);
        float vertical = computeDelta(y, view.getHeight(), targetView.getHeight(), 1);
        ScrollState scroller = this.scroller;
        scroller.deltaX = horizontal;
        scroller.deltaY = vertical;
        // A scroll already running or a list that cannot move leaves the stored speeds set but
        // starts nothing.
        if (animating || !canScroll()) {
            return false;
        }
        if (this.runnable == null) {
            AutoScrollRunnable runnable = new AutoScrollRunnable(0);
            runnable.owner = this;
            // The fence keeps the owner assignment ordered before the runnable is published in the
            // field.
            VarHandle.storeStoreFence();
            this.runnable = runnable;
        }
        animating = true;
        isRunning = true;
        int delay = this.activationDelay;
        // The first start after a touch down waits for the activation delay.
        if (scheduledDelay || delay <= 0) {
            this.runnable.run();
        } else {
            AutoScrollRunnable pending = this.runnable;
            WeakHashMap weakHashMap = ViewTagStore.tags;
            // The delayed start is posted on the scroll view's animation timeline.
            targetView.postOnAnimationDelayed(pending, delay);
        }
        // Later starts in the same gesture run at once.
        scheduledDelay = true;
        return false;
    }
}
