package io.presage;

public final class Progressions {
    /**
     * The class has only static members and cannot be instantiated.
     */
    private Progressions() {
    }

    /**
     * The last element that a progression from start to end with step 1 reaches: every whole
     * number is reached with step 1, so it is end itself (and an empty one, end below start, keeps
     * end as its bound).
     */
    public static int lastElement(int start, int end) {
        return end;
    }
}
