/*
 * Represents an inclusive int range with step 1, adding start and end accessors and replacing
 * equality, hashing and text form with versions that ignore step. One shared EMPTY instance, 1..0,
 * is returned by both getEmpty methods.
 */
package io.presage;

public final class IntRange extends IntProgression {
    public static final Companion companion = new Companion();
    private static final IntRange EMPTY = new IntRange(1, 0);

    public static final class Companion {
        private Companion() {
        }

        public static IntRange getEmpty() {
            return IntRange.getEmpty();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    public final Integer getStart() {
        return getFirst();
    }

    public final Integer getEndInclusive() {
        return getLast();
    }

    @Override
    public final boolean isEmpty() {
        // Empty whenever start exceeds end, as in EMPTY's 1..0.
        return getFirst() > getLast();
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            // Step is not compared, because every IntRange has step 1.
            return getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 1..4 hashes to 1*31+4 = 35, while empty ranges return -1 to match equals.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public final String toString() {
        return getFirst() + ".." + getLast();
    }
}
