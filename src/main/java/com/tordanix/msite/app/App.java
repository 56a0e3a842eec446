/*
 * Keeps the Application object in a static field, set when onCreate runs.
 */
package com.tordanix.msite.app;

import android.app.Application;

/**
 * Description: 应用程序上下文
 */
public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
