package jp.co.landeto.core;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.landeto.blackcatmagi.R;

/**
 * The app's core: the Application, a store of shared objects that the native bridge looks up by
 * key, and Google Analytics.
 */
public class Core extends CoreManager<Application>
{
    /**
     * Read from the native game's thread and written from the UI thread.
     */
    private final Map<String, Object> userData = Collections.synchronizedMap(new HashMap<String, Object>());
    private Tracker tracker;

    public Core(Application application)
    {
        super(application);
    }

    public static Core getInstance()
    {
        return CoreManager.getInstance();
    }

    public void setUserData(String key, Object value)
    {
        userData.put(key, value);
    }

    /**
     * @return the object stored under key, or null
     */
    public Object getUserData(String key)
    {
        return userData.get(key);
    }

    public void clearUserData()
    {
        userData.clear();
    }

    public void sendGAScreen(String screenName)
    {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendGAEvent(String category, String action, String label)
    {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    public void sendGAEvent(String category, String action, String label, long value)
    {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    /**
     * The tracker is made once, on the first hit.
     */
    private synchronized Tracker getTracker()
    {
        if (tracker == null)
        {
            tracker = GoogleAnalytics.getInstance(getApplication())
                    .newTracker(getApplication().getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
