/*
 * Tests the bounds, in-order iteration, emptiness, equality, hashing and text form of IntRange and
 * IntProgression, and the messages and stack traces of the InternalChecks helpers. Each test
 * builds fresh values, and no state is shared between tests.
 */
package io.presage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class RangesTest {
    /**
     * Drains the range through its for-each iterator into a list so that whole sequences can be
     * compared at once; each Integer is unboxed into i.
     */
    private static List<Integer> list(Iterable<Integer> range) {
        List<Integer> values = new ArrayList<>();
        for (int i : range) {
            values.add(i);
        }
        return values;
    }

    @Test
    public void rangeHasItsBoundsAndIteratesThemInOrder() {
        IntRange range = new IntRange(2, 5);
        assertEquals(Integer.valueOf(2), range.getStart());
        assertEquals(Integer.valueOf(5), range.getEndInclusive());
        assertEquals(List.of(2, 3, 4, 5), list(range));
        // When start equals the inclusive end, the range yields exactly that one value.
        assertEquals(List.of(7), list(new IntRange(7, 7)));
        assertEquals("2..5", range.toString());
        // The two-argument IntProgression prints a step of 1, while IntRange omits the step
        // suffix.
        assertEquals("2..5 step 1", new IntProgression(2, 5).toString());
    }

    @Test
    public void emptyRangesAreEqualAndYieldNothing() {
        // A start above the end, as in 3 then 1, makes the range empty rather than counting
        // downward.
        IntRange empty = new IntRange(3, 1);
        assertTrue(empty.isEmpty());
        assertTrue(new IntProgression(1, 0).isEmpty());
        assertEquals(IntRange.getEmpty(), empty);
        // Every empty range must hash to -1 so that its hash agrees with its equality to
        // getEmpty().
        assertEquals(-1, empty.hashCode());
        assertEquals(List.of(), list(empty));
        Iterator<Integer> iterator = empty.iterator();
        assertFalse(iterator.hasNext());
        // next() on an exhausted iterator must throw NoSuchElementException rather than return a
        // value.
        try {
            iterator.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void equalityFollowsTheBounds() {
        assertEquals(new IntRange(1, 3), new IntRange(1, 3));
        assertEquals(new IntRange(1, 3).hashCode(), new IntRange(1, 3).hashCode());
        assertNotEquals(new IntRange(1, 3), new IntRange(1, 4));
        assertEquals(new IntProgression(1, 3), new IntProgression(1, 3));
        assertNotEquals(new IntProgression(1, 3), new IntProgression(0, 3));
        // Equality needs the same type, so a string with the same text is not equal.
        assertNotEquals(new IntRange(1, 3), "1..3");
    }

    @Test
    public void checksNameTheValueAndStartTheTraceAtTheCaller() {
        InternalChecks.checkNotNull("x", "value");
        try {
            InternalChecks.checkNotNull(null, "value");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("value must not be null", e.getMessage());
            // The top frame must be this test class, so the helper's own frames are stripped from
            // the trace.
            assertEquals(RangesTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            InternalChecks.throwUninitialized("name");
            fail();
        } catch (UninitializedPropertyAccessException e) {
            assertEquals("lateinit property name has not been initialized", e.getMessage());
        }
        assertTrue(InternalChecks.areEqual(null, null));
        assertFalse(InternalChecks.areEqual(null, "a"));
        assertTrue(InternalChecks.areEqual("a", "a"));
    }
}
