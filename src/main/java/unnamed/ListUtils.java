package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * List lookups that give null instead of failing, as the widget's drawing code calls them.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static Object getOrNull(int index, List<?> list) {
        return CollectionsKt.getOrNull(list, index);
    }

    public static Object firstOrNull(List<?> list) {
        return CollectionsKt.firstOrNull(list);
    }
}
