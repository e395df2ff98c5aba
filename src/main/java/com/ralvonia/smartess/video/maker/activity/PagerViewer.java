/*
 * Extends HorizontalScrollView so a full scroll can wait for the next layout. fullScrollOnLayout
 * stores a one-shot listener with the direction, and onLayout runs the normal layout first so the
 * child widths are known before the listener scrolls.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PagerViewer extends HorizontalScrollView {

    private OnLayoutListener mListener;

    public PagerViewer(Context context) {
        super(context);
    }

    public PagerViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again before a layout replaces the pending direction.
     */
    public void fullScrollOnLayout(int direction) {
        mListener = new FullScrollListener(direction);
    }

    @SuppressLint("WrongCall")
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mListener != null) {
            mListener.onLayout();
        }
    }

    private interface OnLayoutListener {
        void onLayout();
    }

    class FullScrollListener implements OnLayoutListener {

        private final int direction;

        FullScrollListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void onLayout() {
            fullScroll(direction);
            // Clearing the listener makes the scroll happen once, so later layouts do not jump
            // back to the edge.
            mListener = null;
        }
    }

}
