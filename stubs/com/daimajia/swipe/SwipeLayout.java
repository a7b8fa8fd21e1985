// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe:library, which no registry
// serves): a FrameLayout whose top child (the surface) is dragged sideways to uncover the view
// given to addDrag, and snaps open or closed on release.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Moves the surface with setTranslationX as the finger drags and snaps it on release; unlike
 * SwipeLayout, which slides through ViewDragHelper, every move happens at once and fling speed
 * plays no part.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Right }

    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        moveTo(surfaceOffset());
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) close();
    }

    /** The view uncovered when the surface is dragged away from the given edge. */
    public void addDrag(DragEdge edge, View child) {
        // Each call replaces the previous edge and bottom view, where SwipeLayout keeps one bottom
        // view per edge.
        dragEdge = edge;
        bottomView = child;
        moveTo(0);
    }

    /**
     * Jumps shut at once, while SwipeLayout's close() animates.
     */
    public void close() {
        moveTo(0);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private float surfaceOffset() {
        View surface = surface();
        return surface == null ? 0 : surface.getTranslationX();
    }

    /** Limit of the drag: the bottom view's width, to the left for DragEdge.Right. */
    private float openOffset() {
        int width = bottomView == null ? 0 : bottomView.getWidth();
        return dragEdge == DragEdge.Right ? -width : width;
    }

    private void moveTo(float offset) {
        View surface = surface();
        if (surface == null || surface == bottomView) return;
        surface.setTranslationX(offset);
        if (bottomView != null) {
            float hidden = -openOffset();
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? hidden + offset : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottomView == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startOffset = surfaceOffset();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottomView == null) return super.onTouchEvent(ev);
        float open = openOffset();
        float offset = startOffset + ev.getX() - downX;
        offset = open < 0 ? Math.max(open, Math.min(0, offset)) : Math.min(open, Math.max(0, offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = surfaceOffset();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half of the bottom view it opens fully, otherwise it closes.
                moveTo(Math.abs(offset) > Math.abs(open) / 2 ? open : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
