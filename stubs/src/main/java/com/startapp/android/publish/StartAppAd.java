// Stand-in for StartApp's StartAppAd: no ad server, so loading fetches nothing and the
// back-press ad is never shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
        // Built in field initialisers, before the activity is attached: the context is not used.
    }

    public void loadAd() {
    }

    public void onBackPressed() {
    }
}
