/*
 * Feeds each touch the RecyclerView offers for interception through a GestureDetector. A completed
 * single tap reports onItemClick for the row under the finger, and a long press reports
 * onItemLongClick. Touches are never consumed, so scrolling and swipes keep working alongside it.
 */
package com.valsavo.contacttiles.Studio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into calls with the row's view and adapter
 * position. Touches outside any row are ignored.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the finger-up
                // event of a tap, which is the only case onInterceptTouchEvent turns into a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The detector fires this later from its own handler, so the row is looked up
                // again from the press point.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row
                    // whose data has just changed, so listeners should check it.
                    RecyclerViewClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // The touch goes on to the RecyclerView, so swipes still reach the ItemTouchHelper.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
