// Stand-in for askerov's DynamicGridView: a GridView with an edit mode in which a cell is dragged
// by touch onto another cell. The drop is reported through OnDragListener; reordering the data is
// left to the listener, and the grid then redraws from its adapter.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private boolean editMode;
    /** Cell being dragged, or INVALID_POSITION. */
    private int dragPosition = INVALID_POSITION;
    /** Last cell the finger was over during the drag. */
    private int hoverPosition = INVALID_POSITION;
    /** True once this grid handles the current gesture itself instead of GridView. */
    private boolean tracking;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /** Enters edit mode with the given cell picked up (it may be INVALID_POSITION). */
    public void startEditMode(int position) {
        editMode = true;
        tracking = false;
        dragPosition = position;
        hoverPosition = position;
        if (position != INVALID_POSITION && dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        tracking = false;
        dragPosition = INVALID_POSITION;
        hoverPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the cells' own click handlers must not take the drag.
        return editMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (!tracking && action != MotionEvent.ACTION_DOWN) {
            // Edit mode began inside a gesture GridView was handling (a long press): end its
            // part, then go on with the drag of the picked-up cell.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            tracking = true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (position != INVALID_POSITION && position != dragPosition) {
                    dragPosition = position;
                    if (dragListener != null) {
                        dragListener.onDragStarted(position);
                    }
                }
                hoverPosition = dragPosition;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION) {
                    hoverPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
                tracking = false;
                if (position == INVALID_POSITION) {
                    position = hoverPosition;
                }
                drop(dragPosition, position);
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                hoverPosition = dragPosition;
                return true;
            default:
                return true;
        }
    }

    private void drop(int from, int to) {
        if (from == INVALID_POSITION || to == INVALID_POSITION || from == to) {
            return;
        }
        if (dragListener != null) {
            dragListener.onDragPositionsChanged(from, to);
        }
        // The listener has reordered the adapter's data: show the new order.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
        if (editMode) {
            // Still editing: the dropped cell is now at its new place.
            dragPosition = to;
            hoverPosition = to;
        }
    }
}
