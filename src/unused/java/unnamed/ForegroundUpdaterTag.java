/*
 * Class loading calls WorkLogger.tagWithPrefix with "WMFgUpdater", and the returned tag is not
 * kept.
 */
package unnamed;

public final class ForegroundUpdaterTag {

    static {
        WorkLogger.tagWithPrefix("WMFgUpdater");
    }

}
