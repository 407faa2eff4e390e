// Stand-in for a second ad SDK, which no registry serves: starting it does nothing.
package com.mbv.a.sdklibrary;

import android.content.Context;

public class NewOC {
    public static boolean X5InitSuccess;

    public static void startSdk(Context context) {
    }
}
