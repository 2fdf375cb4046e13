// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served by Maven Central):
// only the members the app calls. The last child is the surface, the first the bottom view at
// the right edge; dragging the surface to the left reveals the bottom view, and it stays open
// once dragged past half its width. The listener hears the same steps as the library's.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void close() {
        // In this stub closing moves the surface back at once, while the library's close() slides
        // it back smoothly by default.
        if (!open && surface().getTranslationX() == 0) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        moveTo(0);
        open = false;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private void openFully() {
        moveTo(-bottom().getWidth());
        open = true;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildAt(0);
    }

    private void moveTo(float offset) {
        surface().setTranslationX(offset);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, (int) offset, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            startOffset = surface().getTranslationX();
            dragging = false;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(event);
    }

    private boolean startDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!open) {
                for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    moveTo(Math.max(-bottom().getWidth(), Math.min(0, startOffset + event.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return super.onTouchEvent(event);
                dragging = false;
                // Velocities are always 0 here and opening depends only on the half-width test,
                // whereas the library passes the measured release speed and lets a fast fling
                // decide too.
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, 0, 0);
                if (-surface().getTranslationX() > bottom().getWidth() / 2f) {
                    openFully();
                } else {
                    close();
                }
                return true;
            default:
                return true;
        }
    }
}
