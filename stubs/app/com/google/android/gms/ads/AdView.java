// Stand-in for the ads SDK's AdView: a plain view that loads nothing and, once an ad is
// requested, shows a placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    /**
     * Does nothing, as do pause and destroy; the SDK's versions resume, pause and release the ad.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
