// Stand-in for Google Mobile Ads' banner AdView: an empty view usable in XML; there is no ad
// server, so loadAd leaves it blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest request) {
        // No ad server: nothing is shown.
    }
}
