/*
 * A LinkedNode whose constructor sets the inherited state to WidgetDataHelper.EMPTY and points
 * _preHandler at the node itself.
 */
package unnamed;

public final class PreHandledJob extends LinkedNode implements NodeState {

    // region Fields
    private volatile Object _preHandler;
    // endregion

    // region Constructors
    public PreHandledJob() {
        super();
        WidgetDataHelper empty = WidgetDataHelper.EMPTY;
        this.state = empty;
        this._preHandler = this;
    }

    // endregion
}
