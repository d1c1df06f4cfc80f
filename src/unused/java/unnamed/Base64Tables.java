package unnamed;

/**
 * Base64 alphabets (RFC 4648): standard and URL-safe.
 */
public abstract class Base64Tables {

    // region Fields
    public static final byte[] STANDARD_ALPHABET;

    // endregion

    // region Static initialization
    static {
        Base64Defaults defaults = Base64Defaults.DEFAULT;
        // Index equals the 6-bit value, e.g. 0 gives 'A' and 63 gives '/'.
        STANDARD_ALPHABET = PimiWidgetUtils.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").bytes;
        // The URL-safe alphabet is encoded but not kept.
        PimiWidgetUtils.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

    // endregion
}
