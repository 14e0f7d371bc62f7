/*
 * Iterates an arithmetic progression of ints using a flag and the next value. The flag is decided
 * once, from the direction of step. Iteration ends when the value handed out equals the last
 * element.
 */
package io.presage;

import java.util.NoSuchElementException;

/**
 * Walks first, first + step, ... up to last; a progression that is empty yields nothing.
 */
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // For example, first 1, last 5, step 2 yields 1, 3, 5. A progression going the wrong way
        // for its step's sign is empty.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // An empty progression parks next at last, so nextInt meets finalElement with hasNext
        // false and throws.
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next += this.step;
        }
        return value;
    }
}
