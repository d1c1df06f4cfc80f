/*
 * Iterates a BuilderMap by position and yields entries, keys or values, depending on the kind byte
 * fixed at construction. Each next call checks for concurrent modification, advances index,
 * records the returned slot in lastIndex and calls initNext before returning. It throws
 * NoSuchElementException once index reaches the map's length.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class MultiIterator extends BuilderMapIteratorBase implements Iterator, MutableMarker {

    private final byte kind;

    public MultiIterator(final BuilderMap map, byte kind) {
        super(0);
        this.kind=kind;
        this.builder = map;
        this.lastIndex = -1;
        // The map's modCount is recorded at construction, and initNext runs here as well as after
        // every element returned, so index can move before the first next call.
        this.expectedModCount = map.modCount;
        initNext();
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0:
                checkForComodification();
                final int curOrd=index;
                if(curOrd<((BuilderMap)builder).length) {
                    index += 1;
                    final int prevOrd=curOrd;
                    lastIndex = prevOrd;
                    // Kind 0 returns a new BuilderMapEntry tied to the map and the slot, with its
                    // own copy of the current modCount, rather than a bare key or value.
                    BuilderMapEntry entry = new BuilderMapEntry();
                    entry.owner = ((BuilderMap)builder);
                    entry.index = prevOrd;
                    final BuilderMap map = ((BuilderMap)builder);
                    entry.expectedModCount = map.modCount;
                    initNext();
                    return entry;
                }throw new NoSuchElementException();
            case 1:
                checkForComodification();
                final int curOrd2=index;
                if(curOrd2>=((BuilderMap)builder).length)throw new NoSuchElementException();
                index += 1;
                final int prevOrd2;
                prevOrd2=curOrd2;
                lastIndex = prevOrd2;
                Object ret=((BuilderMap)builder).keysArray[prevOrd2];
                initNext();
                return ret;
            default:
                checkForComodification();
                final int curOrd3=index;
                if(curOrd3>=((BuilderMap)builder).length)throw new NoSuchElementException();
                index += 1;
                final int prevOrd3;
                prevOrd3=curOrd3;
                lastIndex = prevOrd3;
                // Kinds other than 0 and 1 read valuesArray, which requireNonNull rejects with a
                // NullPointerException when the map has no values array.
                Object[] values = Objects.requireNonNull(((BuilderMap)builder).valuesArray);
                Object ret1=values[prevOrd3];
                initNext();
                return ret1;
        }
    }

}
