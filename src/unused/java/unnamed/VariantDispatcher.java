package unnamed;

/**
 * Variant 0 watches charging, 1 watches battery-not-low, and any other value watches
 * storage-not-low.
 */
public final class VariantDispatcher implements ConstraintWatcher {

    public StateTracker owner;
    public final int variant;

    public VariantDispatcher(int variant) {
        this.variant = variant;
    }

    @Override
    public final ProducerFlow produceFlow(ConstraintSet scope) {
        scope.getClass();
        ConstraintFlowBody producer = new ConstraintFlowBody(this, null, 0);
        OverflowPolicy policy = OverflowPolicy.SUSPEND;
        DispatcherHolder dispatcher = DispatcherHolder.DEFAULT;
        return new ProducerFlow(producer, dispatcher, -2, policy);
    }

    /**
     * Any variant other than 0 or 1 reads requiresStorageNotLow.
     */
    @Override
    public final boolean isEnabledFor(WorkRecord state) {
        switch (variant) {
            case 0:
                return state.constraints.requiresCharging;
            case 1:
                return state.constraints.requiresBatteryNotLow;
            default:
                return state.constraints.requiresStorageNotLow;
        }
    }

    public final int getPriority() {
        switch (variant) {
            case 0:
                return 6;
            case 1:
                return 5;
            default:
                return 9;
        }
    }

    /**
     * Every variant unboxes a Boolean and negates it. A null value throws NullPointerException,
     * and a non-Boolean throws ClassCastException.
     */
    public final boolean invert(Object value) {
        boolean booleanValue;
        switch (variant) {
            case 0:
                booleanValue = (Boolean) value;
                break;
            case 1:
                booleanValue = (Boolean) value;
                break;
            default:
                booleanValue = (Boolean) value;
                break;
        }
        return !booleanValue;
    }
}
