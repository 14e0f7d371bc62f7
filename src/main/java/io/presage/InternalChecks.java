/*
 * Provides static null and initialization checks that throw runtime exceptions. Their stack traces
 * are trimmed so the top frame is the code that called this class rather than the class itself.
 */
package io.presage;

import java.util.Arrays;

public class InternalChecks {
    private InternalChecks() {
    }

    private static <T extends Throwable> T addStackTrace(T throwable) {
        return addStackTrace(throwable, InternalChecks.class.getName());
    }

    // Drops every frame up to and including the last one from elementClassName.
    static <T extends Throwable> T addStackTrace(T throwable, String elementClassName) {
        StackTraceElement[] originalStackTrace = throwable.getStackTrace();
        // Stays -1 if the class never appears, so startIndex becomes 0 and the trace is kept
        // whole.
        int lastIndex = -1;
        int size = originalStackTrace.length;
        for (int i = 0; i < size; i++) {
            if (elementClassName.equals(originalStackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        // If frames 0 and 1 come from the named class, lastIndex ends at 1 and the kept trace
        // starts at frame 2.
        int startIndex = lastIndex + 1;
        throwable.setStackTrace(Arrays.copyOfRange(originalStackTrace, startIndex, size));
        return throwable;
    }

    public static void throwNpe() {
        throw addStackTrace(new KotlinNullPointerException());
    }

    private static void throwInternal(String message) {
        throw addStackTrace(new UninitializedPropertyAccessException(message));
    }

    public static void throwUninitialized(String varName) {
        throwInternal("lateinit property " + varName + " has not been initialized");
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            // The suffix is appended to the message, so "name" becomes "name must not be null".
            throw addStackTrace(new IllegalStateException(message + " must not be null"));
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls count as equal, and a null first argument never reaches equals().
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }
}
