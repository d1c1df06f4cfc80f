/*
 * Holds output data and equals another instance only when that object's exact class is
 * SuccessResult and both outputData values are equal.
 */
package unnamed;

public final class SuccessResult extends WorkerResult {

    public WorkData outputData;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        final Class<?> cls =  o==null? null :o.getClass();
        return cls==SuccessResult.class&&outputData.equals(((SuccessResult) o).outputData);
    }

    @Override
    public final int hashCode() {
        // The hash combines the class name's hash with outputData's hash, matching equals.
        return SuccessResult.class.getName().hashCode() * 31 + outputData.hashCode();
    }

    @Override
    public final String toString() {
        return "Success {mOutputData=" + outputData + "}";
    }
}
