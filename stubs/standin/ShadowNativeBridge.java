package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.NativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game's side of NativeBridge: under Robolectric it answers the
 * `native` callbacks, printing each call and recording it for tests.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        System.out.println(call);
    }

    @Implementation
    protected static void onSNSResult(int snstype, int result) {
        record("onSNSResult(" + snstype + ", " + result + ")");
    }

    @Implementation
    protected static void onReviewResult(int result) {
        record("onReviewResult(" + result + ")");
    }

    @Implementation
    protected static void onAdResult(int adtype, int result) {
        record("onAdResult(" + adtype + ", " + result + ")");
    }

    @Implementation
    protected static void onPurchase(String itemId, int result) {
        record("onPurchase(" + itemId + ", " + result + ")");
    }

    @Implementation
    protected static void onRestoreFinish(int result) {
        record("onRestoreFinish(" + result + ")");
    }

    @Implementation
    protected static void endCocos() {
        record("endCocos()");
    }
}
