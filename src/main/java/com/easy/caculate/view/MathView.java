/*
 * A view that draws the expression string kept as its tag, through a DrawMath bound to itself, and
 * scrolls it by dragging. Size changes are passed on to DrawMath, each draw hands over the canvas
 * and one shared anti-aliased paint, and each drag step moves the Perspective2 before a redraw.
 */
package com.easy.caculate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.easy.caculate.grapfic.DrawMath;
import com.easy.caculate.grapfic.Perspective2;
import com.easy.caculate.theme.GetColor;

/**
 * Shows the expression text kept in its tag, typeset by DrawMath; a drag scrolls it.
 */
public class MathView extends View {
    private final DrawMath drawMath = new DrawMath(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tag starts as an empty string, so there is text to draw even before setValues.
        setTag("");
        setBackgroundResource(GetColor.bgManHinh());
        // The perspective is set here because onTouchEvent reads it from the first drag onward.
        drawMath.setPerspective(new Perspective2());
    }

    public DrawMath getDrawMath() {
        return drawMath;
    }

    /**
     * Shows the text, with the cursor "|" where it stands.
     */
    public void setValues(String values) {
        setTag(values);
        // Schedules onDraw, which redraws from the new tag.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawMath.setWidthParents(w);
        drawMath.setHeightParents(h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMath.run(canvas, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves translate; down and up just record the position, so the first move is
        // measured from the touch-down point.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            drawMath.getPerspective().translate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
