package com.easy.caculate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds views by their text and taps them as a finger does, down then up.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * The visible view whose text is label, or whose id is named by "id:name".
     */
    public static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (label.startsWith("id:") ? v.getId() == v.getResources().getIdentifier(label.substring(3), "id", v.getContext().getPackageName())
                : v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the views with these texts in turn.
     */
    public static void tap(View root, String... texts) {
        for (String text : texts) {
            View view = find(root, text);
            if (view == null) {
                throw new AssertionError("no view " + text);
            }
            tap(view);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
