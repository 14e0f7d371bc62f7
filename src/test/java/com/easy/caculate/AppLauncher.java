/*
 * Runs the app under Robolectric as a command-line driver. It opens the main activity, taps each
 * label from the taps system property in turn, prints every visible text and string tag of the top
 * window along with the latest toast, and renders the screen to a PNG. The activity field follows
 * navigation: a tap that starts an explicit activity replaces it with a freshly built one. The
 * main looper is idled after start-up and after every tap, so posted work has run before the next
 * lookup.
 */
package com.easy.caculate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easy.caculate.Activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The host: starts the app as a user opens it, taps -Dtaps="A,B,..." (a view's text, or id:name),
 * then prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * The activity currently shown; tap swaps it when a tap starts another activity, and the
     * printout and drawing use whichever one is current at the end.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // An unset or empty property splits to a single empty string, which the check below skips;
        // each entry is trimmed, so "1, +, 2" taps three keys.
        for (String label : System.getProperty("taps", "").split(",")) {
            if (!label.isEmpty()) {
                tap(label.trim());
            }
        }
        // The last window added, so an open dialog or spinner popup is printed instead of the
        // activity beneath it.
        View root = Screen.top();
        StringBuilder sb = new StringBuilder("== screen (" + activity.getClass().getSimpleName() + ")\n");
        texts(root, sb);
        // ShadowToast keeps the latest toast shown since start-up, so a toast raised by any
        // earlier tap is reported here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println(sb);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 1080, 1920);
        // A dialog or popup on top is not part of the decor view, so it is drawn over the activity
        // in a 960 by 900 box, shifted 60 right and 600 down.
        if (root != activity.getWindow().getDecorView()) {
            canvas.translate(60, 600);
            draw(root, canvas, 960, 900);
        }
        // The path is relative to the working directory, and opening it fails if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String label) {
        Screen.tap(Screen.top(), label);
        // Robolectric records a started activity without launching it, so an explicit intent is
        // built into a new activity here; an intent with no component is only printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        } else if (next != null) {
            System.out.println("intent: " + next.getAction() + " " + next.getData());
        }
        idle();
    }

    /**
     * Walks the tree depth first and skips a hidden view together with all its children; a view
     * with no text but a String tag, such as the expression display, is printed on its own line
     * with its class name.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v.getTag() instanceof String) {
            sb.append("\n[").append(v.getClass().getSimpleName()).append("] ").append(v.getTag()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Measures with exact specs and lays out at the origin, so the view fills w by h before it
     * draws, whatever size it had before.
     */
    private static void draw(View v, Canvas canvas, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        v.draw(canvas);
    }
}
