package unnamed;

public abstract class TextConstants {
    public static final int VALUE;

    static {
        VALUE = 0;
        // The line separator is fetched and discarded; VALUE stays 0.
        System.lineSeparator().getClass();
    }
}
