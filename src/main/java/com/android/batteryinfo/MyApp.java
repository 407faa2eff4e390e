/*
 * Keeps the single Application instance in a static field for getInstance and, when the process
 * starts, sets the ad SDK to show its loading pager and initialises it with the app's id and key.
 */
package com.android.batteryinfo;

import android.app.Application;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;

public class MyApp extends Application {

    private static MyApp theApp;

    public static MyApp getInstance() {
        return theApp;
    }


    public MyApp() {
        theApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        MobVistaConstans.NATIVE_SHOW_LOADINGPAGER = true;
        Map<String, String> map = sdk.getMVConfigurationMap("YOUR_APP_ID", "YOUR_APP_KEY");
        sdk.init(map, this);
    }
}
