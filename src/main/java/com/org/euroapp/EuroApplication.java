/*
 * Keeps the running Application in a static field; getInstance returns null until onCreate has
 * run.
 */
package com.org.euroapp;

import android.app.Application;

public class EuroApplication extends Application {

    private static EuroApplication application;

    public static EuroApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

}
