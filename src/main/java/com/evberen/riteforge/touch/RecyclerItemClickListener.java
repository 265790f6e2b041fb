/*
 * Turns taps on RecyclerView rows into item-click callbacks. onInterceptTouchEvent records the row
 * under each touch and that row's adapter position, then passes the event to a gesture detector.
 * When the detector sees a single tap, its listener reports the stored row. The shared childView
 * and childPosition fields link these two steps, so a tap reports whichever row the latest
 * intercepted event landed on.
 */
package com.evberen.riteforge.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Set on every intercepted event and read by the gesture listener; null when the touch falls
     * outside any row.
     */
    private View childView;

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // childView can be null if the last event landed between rows, and then no click is
            // reported.
            if (childView != null) {
                listener.onItemClick(childView, childPosition);
            }
            return true;
        }
    }

    private GestureDetector gestureDetector;
    protected OnItemClickListener listener;
    private int childPosition;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        childView = view.findChildViewUnder(e.getX(), e.getY());
        // With no row under the touch this yields RecyclerView.NO_POSITION (-1); the null checks
        // on childView keep that value from being reported.
        childPosition = view.getChildAdapterPosition(childView);
        // The && short-circuits, so the detector sees only events over a row, and a touch on empty
        // space is never intercepted.
        return childView != null && gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
