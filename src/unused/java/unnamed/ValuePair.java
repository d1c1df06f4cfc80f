package unnamed;

/**
 * Holds the two references as given. Nothing checks them for null.
 */
public final class ValuePair {

    // region Fields
    public final FirstPart first;
    public final SecondPart second;
    // endregion

    // region Constructors
    public ValuePair(FirstPart first, SecondPart second) {
        this.first = first;
        this.second = second;
    }

    // endregion
}
