// Stand-in for the ad SDK's constants, which no registry serves: only the flag the app sets.
package com.mobvista.msdk;

public class MobVistaConstans {
    public static boolean NATIVE_SHOW_LOADINGPAGER;
}
