/*
 * Keeps a set of graphics and draws each one with its own draw(Canvas) in onDraw, redrawing after
 * every add, remove or clear. Graphic.postInvalidate lets a graphic ask its overlay to redraw.
 */
package com.b2w.droidwork.customview.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * View laid over the camera preview that draws a set of graphics, one per detected item.
 */
public class GraphicOverlay extends View {

    /**
     * Guards mGraphics so that changes made off the UI thread do not race with onDraw's iteration.
     */
    private final Object mLock = new Object();
    /**
     * A HashSet: adding the same graphic twice keeps one entry, and the drawing order is not
     * defined.
     */
    private final Set<Graphic> mGraphics = new HashSet<>();

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        // postInvalidate, unlike invalidate, may be called from any thread; it runs outside the
        // lock.
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (mLock) {
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
