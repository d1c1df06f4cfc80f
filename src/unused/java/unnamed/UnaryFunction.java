package unnamed;

/**
 * Function of one argument.
 */
public interface UnaryFunction extends FunctionType {

    // region Methods
    Object apply(Object obj);
    // endregion

}
