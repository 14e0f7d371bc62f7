/*
 * Holds an arithmetic progression of ints defined by first, last and step, iterated as boxed
 * Integers through IntProgressionIterator. The single constructor fixes step at 1 and takes last
 * from Progressions.lastElement. Emptiness, equality, hashing and text form are all computed from
 * those three fields.
 */
package io.presage;

import java.util.Iterator;

public class IntProgression implements MappedMarker, Iterable<Integer> {
    public static final Companion companion = new Companion();
    private final int first;
    private final int last;
    private final int step;

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public Iterator<Integer> iterator() {
        return createIterator();
    }

    public IntProgression(int start, int endInclusive) {
        this.first = start;
        // last is the value Progressions.lastElement derives from both bounds, not endInclusive
        // itself.
        this.last = Progressions.lastElement(start, endInclusive);
        this.step = 1;
    }

    public final int getFirst() {
        return this.first;
    }

    public final int getLast() {
        return this.last;
    }

    public final int getStep() {
        return this.step;
    }

    private IntIterator createIterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }

    public boolean isEmpty() {
        // With a positive step, first 5 and last 3 give no elements; a non-positive step reverses
        // the comparison.
        if (this.step > 0) {
            return this.first > this.last;
        }
        return this.first < this.last;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntProgression) {
            // All empty progressions are equal whatever their bounds, for example 5..3 and 9..1.
            if (isEmpty() && ((IntProgression) other).isEmpty()) {
                return true;
            }
            return this.first == ((IntProgression) other).first && this.last == ((IntProgression) other).last && this.step == ((IntProgression) other).step;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // The constant -1 for every empty progression keeps hashCode consistent with equals.
            return -1;
        }
        // For example, 1..4 step 1 gives 31*(1*31+4)+1 = 31*35+1 = 1086.
        return (31 * ((this.first * 31) + this.last)) + this.step;
    }

    @Override
    public String toString() {
        if (this.step > 0) {
            return this.first + ".." + this.last + " step " + this.step;
        }
        // The step's sign is flipped for printing, so step -2 from 10 to 0 prints "10 downTo 0
        // step 2".
        return this.first + " downTo " + this.last + " step " + -this.step;
    }
}
