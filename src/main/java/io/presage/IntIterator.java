package io.presage;

import java.util.Iterator;

/**
 * An iterator over ints that hands out primitive values through nextInt().
 */
public abstract class IntIterator implements Iterator<Integer>, MappedMarker {
    @Override
    public final Integer next() {
        // Each value is boxed. Callers wanting no boxing call nextInt.
        return nextInt();
    }

    @Override
    public void remove() {
        // remove always throws, so the sequence cannot be changed through the iterator.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public abstract int nextInt();
}
