/*
 * Feeds the touches the RecyclerView passes to this item-touch listener into a
 * GestureDetectorCompat. The detector's single-tap-up and long-press callbacks find the row under
 * the touch point. They then call the abstract onItemClick or onItemLongClick with that row's view
 * holder. Subclasses supply only those two methods.
 */
package com.obreto.conversion.diy.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into onItemClick / onItemLongClick with the
 * row's view holder. Touches still reach the list, so scrolling and dragging keep working.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap on empty space or padding finds no child, so no callback runs.
                        View child = OnRecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            onItemClick(OnRecyclerItemClickListener.this.recyclerView.getChildViewHolder(child));
                        }
                        // Returning true consumes the tap inside the detector only; it does not
                        // stop the RecyclerView from handling the touch.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = OnRecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            onItemLongClick(OnRecyclerItemClickListener.this.recyclerView.getChildViewHolder(child));
                        }
                    }
                });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the RecyclerView, so scrolling goes on. Because
        // this listener never intercepts, RecyclerView does not route events to onTouchEvent, and
        // the detector is fed here instead.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
