package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared by the SDK stand-ins in stubs/: they answer on the main looper, as the SDKs do.
 */
public final class Sdk {
    private Sdk() {
    }

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
