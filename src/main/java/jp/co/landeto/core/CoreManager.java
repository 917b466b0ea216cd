/*
 * Keeps one app-wide manager. The constructor stores itself in a static slot that getInstance
 * reads, and lock and unlock record which Context and Activity are currently in front.
 */
package jp.co.landeto.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

@SuppressWarnings("unused")
public class CoreManager<T extends Application>
{
    private static CoreManager<?> sInstance;
    private T application;
    private Context frontContext;
    private Activity frontActivity;
    private int lockCount;

    @SuppressWarnings("unchecked")
    public static <T extends CoreManager<?>> T getInstance()
    {
        // Unchecked cast to the caller's type. Returns null before any manager is built, and a
        // wrong type fails with ClassCastException at the caller.
        return (T)sInstance;
    }
    
    public CoreManager(T application)
    {
    	this.application = application;
    	sInstance = this;
    }

    public void lock(Context context)
    {
        // Locking the same context twice in a row counts once: lock(A), lock(A), lock(B) leaves B
        // in front and lockCount at 2.
        if (context != frontContext)
        {
        	frontContext = context;
            if (context instanceof Activity)
            {
                frontActivity = (Activity) context;
            }
            lockCount++;
        }
    }

    public void unlock(Context context)
    {
        // Decrements on every call, but clears the front fields only when they hold this context,
        // so unlock(A) after lock(B) keeps B in front.
        lockCount--;
    	if (frontActivity == context)
    	{
    		frontActivity = null;
    	}
    	if (frontContext == context)
    	{
    		frontContext = null;
    	}
    }

    public T getApplication()
    {
        return application;
    }

    public Activity getFrontActivity()
    {
        return frontActivity;
    }
    
    public Context getFrontContext()
    {
        return frontContext;
    }
}
