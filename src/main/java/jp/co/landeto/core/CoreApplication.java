package jp.co.landeto.core;

import android.app.Application;

/**
 * Creates the Core before any activity, so Util and the helpers find the Application.
 */
public class CoreApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        new Core(this);
    }
}
