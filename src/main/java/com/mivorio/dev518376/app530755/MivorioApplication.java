/*
 * Records itself in a static field in onCreate, so getInstance() returns null until the
 * Application has been created.
 */
package com.mivorio.dev518376.app530755;

import android.app.Application;

/**
 * The app's Application, named in the manifest. getInstance() gives the running instance to code
 * that has no Context of its own.
 */
public class MivorioApplication extends Application
{
    private static MivorioApplication instance;

    public static MivorioApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
