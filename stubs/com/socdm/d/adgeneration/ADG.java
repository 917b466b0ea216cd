package com.socdm.d.adgeneration;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for ADG, Ad Generation's icon ad view (an ad service): a view of its frame's size.
 */
public class ADG extends View {
    public enum AdFrameSize {
        FREE;

        private int width;
        private int height;

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private int frameWidth;
    private int frameHeight;

    public ADG(Context context) {
        super(context);
    }

    /**
     * This stub only logs the id; the real ADG loads its ads for this location.
     */
    public void setLocationId(String locationId) {
        Log.i("ADG", "location " + locationId);
    }

    public void setAdFrameSize(AdFrameSize size) {
        frameWidth = size.width;
        frameHeight = size.height;
    }

    public void setAdScale(float scale) {
        Log.i("ADG", "scale " + scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(frameWidth, frameHeight);
    }
}
