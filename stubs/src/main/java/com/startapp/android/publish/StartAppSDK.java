// Stand-in for the StartApp SDK entry point: init records nothing, as there is no ad server.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
