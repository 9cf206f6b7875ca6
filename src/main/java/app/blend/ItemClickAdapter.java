/*
 * A GestureDetector whose listener accepts only single tap-ups checks each touch the RecyclerView
 * passes on. When that check sees a finished tap and a row lies under the touch point, the row and
 * its adapter position go to the listener. Touches are never intercepted, so scrolling and the
 * rows' own views still get them.
 */
package app.blend;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for a RecyclerView that reports a single tap on a row as that row's view and
 * adapter position.
 */
public class ItemClickAdapter implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemClickAdapter(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // The SimpleOnGestureListener defaults return false, so this override makes onTouchEvent
        // return true only on the up event of a single tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row being
            // removed, and the listener gets that value unchanged.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
