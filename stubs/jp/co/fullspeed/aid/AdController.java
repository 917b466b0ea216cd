package jp.co.fullspeed.aid;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import standin.Sdk;

/**
 * Stand-in for AID's interstitial dialog ad (an ad service): preloading loads the content; the
 * dialog shows it, and the exit dialog has a quit button.
 */
public class AdController {
    private static final String TAG = "AID";

    public enum CreativeStyle {
        POPUP_IMAGE
    }

    public enum DialogType {
        ON_DEMAND, ON_EXIT
    }

    private final String mediaCode;
    private final Activity activity;
    private boolean loaded;
    private Dialog dialog;

    public AdController(String mediaCode, Activity activity) {
        this.mediaCode = mediaCode;
        this.activity = activity;
    }

    /**
     * Ignores the style, while AID uses it to choose how the ad creative looks.
     */
    public void setCreativeStyle(CreativeStyle style) {
    }

    public void startPreloading() {
        Sdk.post(new Runnable() {
            public void run() {
                if (!loaded) {
                    loaded = true;
                    Log.i(TAG, "content loaded: " + mediaCode);
                }
            }
        });
    }

    public void stopPreloading() {
        Log.i(TAG, "preloading stopped");
    }

    public boolean hasLoadedContent() {
        return loaded;
    }

    public boolean isDialogShown() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog(DialogType type) {
        // Builds a plain text dialog whether or not content has loaded, rather than showing the ad
        // creative AID loads.
        final Dialog shown = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(activity);
        ad.setText("AID ad");
        layout.addView(ad);
        if (type == DialogType.ON_EXIT) {
            final Button quit = new Button(activity);
            quit.setText("終了");
            quit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogQuitButtonWasClicked(shown, quit);
                }
            });
            layout.addView(quit);
        }
        Button close = new Button(activity);
        close.setText("閉じる");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        layout.addView(close);
        shown.setContentView(layout);
        shown.show();
        dialog = shown;
        Log.i(TAG, "dialog shown: " + type);
    }

    protected void dialogQuitButtonWasClicked(Dialog dialog, View quitButton) {
        dialog.dismiss();
        activity.finish();
    }
}
