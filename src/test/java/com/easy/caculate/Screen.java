package com.easy.caculate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * Finds views by their text and taps them as a finger does, down then up at the view's place in
 * its window.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * The root view of the top window: the activity, a dialog, or a popup such as a spinner's
     * dropdown.
     */
    public static View top() {
        // The window manager lists windows in the order they were added, so the last one is on
        // top.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }

    /**
     * The last visible view whose text is label, or whose id is named by "id:name".
     */
    public static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean match = label.startsWith("id:") ? v.getId() == v.getResources().getIdentifier(label.substring(3), "id", v.getContext().getPackageName())
                : v instanceof TextView && ((TextView) v).getText().toString().equals(label);
        // Later matches replace earlier ones, so the last match in tree order wins. Hidden views
        // and their subtrees are never searched.
        View found = match ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View last = find(((ViewGroup) v).getChildAt(i), label);
                if (last != null) {
                    found = last;
                }
            }
        }
        return found;
    }

    /**
     * Scrolls the view into sight, as a user does, and sends the touch to its window at the view's
     * centre, so that the window hands it on (a list row's click runs through its list); then lets
     * the click's delayed steps run.
     */
    public static void tap(View view) {
        // A scrolling parent brings the view into sight first. Otherwise the touch at its centre
        // could land on another view or outside the window.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // Idling only for the pressed-state duration runs the click posted on the lift, while
        // longer delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * Sends one touch event of this action (down, up, cancel) to the view's window at its centre.
     */
    public static void touch(View view, int action) {
        int[] at = new int[2];
        // The location is taken in the window, not on screen, because the event goes to the
        // window's root view.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /**
     * Taps the view, presses it again at once and holds it for holdMillis of real time, as the
     * delete key's repeat counts real time; then waits for the repeat to end and runs what it
     * posted.
     */
    public static void tapThenHold(View view, long holdMillis) throws InterruptedException {
        // The tap is not idled, so the second press follows at once. The hold uses real sleep
        // because the repeat counts real time.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        touch(view, MotionEvent.ACTION_DOWN);
        Thread.sleep(holdMillis);
        touch(view, MotionEvent.ACTION_UP);
        // This gives the repeat time to see the lift and stop before idle() runs the deletes it
        // posted.
        Thread.sleep(300);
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
        // Throws if the id is absent or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
