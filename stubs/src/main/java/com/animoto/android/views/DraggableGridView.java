// Stand-in for animoto's DraggableGridView: the app only declares a field of this type, so an
// empty view group that lays out nothing suffices.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class DraggableGridView extends ViewGroup {

    public DraggableGridView(Context context) {
        super(context);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
