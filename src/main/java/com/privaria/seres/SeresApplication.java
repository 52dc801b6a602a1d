/*
 * Application subclass whose onCreate does nothing beyond calling the superclass.
 */
package com.privaria.seres;

import android.app.Application;

public class SeresApplication extends Application {
    private static final String TAG = "Seres";

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
