/*
 * Checks where the expression view places each character. The view is laid out 1080 wide and drawn
 * onto a bitmap, and the character positions it recorded while drawing are read back. Drags are
 * sent as down, move and up touches, and the draw that follows shows how far the text moved and
 * where scrolling stops.
 */
package com.easy.caculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.easy.caculate.Activitys.MainActivity;
import com.easy.caculate.grapfic.model.LocalChar;
import com.easy.caculate.view.MathView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawMathTest {
    private static MathView view(int height) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null attribute set builds the view in code; the activity only supplies its context.
        MathView view = new MathView(activity, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    private static List<LocalChar> draw(MathView view, String values) {
        // Positions are recorded during draw, so they are read only after the new text has been
        // drawn.
        view.setValues(values);
        view.draw(new Canvas(Bitmap.createBitmap(1080, view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getDrawMath().getListPoint();
    }

    private static void drag(MathView view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // All three touches start at (500, 100), 10 ms apart; only the move and the up carry the
        // offset.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 500 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 500 + dx, 100 + dy, 0));
    }

    @Test
    public void charactersAreRecordedLeftToRightWithTheNumeratorAboveTheDenominator() {
        // <3_4> is a fraction, so 3 and 4 are recorded after 12+, with 3 above the plus sign and 4
        // below it, both centred on the same x within a pixel.
        List<LocalChar> points = draw(view(400), "12+<3_4>");
        StringBuilder chars = new StringBuilder();
        for (LocalChar point : points) {
            chars.append(point.caculate());
        }
        assertEquals("12+34", chars.toString());
        assertTrue(points.get(0).xCenter() < points.get(1).xCenter() && points.get(1).xCenter() < points.get(2).xCenter());
        assertTrue(points.get(2).xCenter() < points.get(3).xCenter());
        assertTrue(points.get(3).yMiddle() < points.get(2).yMiddle() && points.get(2).yMiddle() < points.get(4).yMiddle());
        assertEquals(points.get(3).xCenter(), points.get(4).xCenter(), 1);
    }

    @Test
    public void aLongLineScrollsToTheCursorAndADragMovesItWithinBounds() {
        MathView view = view(400);
        String digits = "1234567890".repeat(6);
        // Sixty digits are wider than the view; with the cursor at the end, the line shifts left
        // until the last digit sits in the right half, pushing the first digit past the left edge.
        List<LocalChar> points = draw(view, digits + "|");
        float last = points.get(points.size() - 1).xCenter();
        float first = points.get(0).xCenter();
        assertTrue(first < 0);
        assertTrue(last > 540 && last < 1080);

        drag(view, 300, 0);
        // A 300 px drag moves the text by 225 px, three quarters of the finger's travel.
        assertEquals(first + 300 * 0.75f, draw(view, digits + "|").get(0).xCenter(), 1);

        // Two very large drags, each followed by a draw, cannot pass the left end: the first
        // character stops with its left edge 5 px from the view's edge.
        drag(view, 100000, 0);
        draw(view, digits + "|");
        drag(view, 100000, 0);
        LocalChar start = draw(view, digits + "|").get(0);
        assertEquals(5 + start.width() / 2, start.xCenter(), 1);

        // A short line starts at the same 5 px margin.
        assertEquals(5 + start.width() / 2, draw(view, "12|").get(0).xCenter(), 1);
    }

    @Test
    public void aTallStructureIsHigherThanOneLine() {
        MathView view = view(100);
        draw(view, "1+2");
        drag(view, 0, -200);
        draw(view, "1+2");
        // One line of plain text fits in the 100 px view, so a vertical drag leaves the offset at
        // zero.
        assertEquals(0, view.getDrawMath().getPerspective().getmSurfaceTranslationY(), 0);

        draw(view, "⪱<1_2>⪲");
        drag(view, 0, -200);
        draw(view, "⪱<1_2>⪲");
        float moved = view.getDrawMath().getPerspective().getmSurfaceTranslationY();
        // The root around a fraction is taller than this view, so the same drag moves it, but by
        // less than the 200 px dragged.
        assertTrue(moved < 0 && moved > -200);
    }
}
