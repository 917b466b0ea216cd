package com.amoad.amoadsdk;

import android.app.Activity;

/**
 * Stand-in for AMoAd's offer wall screen (an ad service): an empty activity.
 */
public class AMoAdSdkWallActivity extends Activity {
}
