/*
 * An ImageView with only the constructor used by layout inflation, so it is created from XML; it
 * adds no behaviour of its own.
 */
package com.pelvevel.androidapp.displayingbitmaps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of recycled list rows, whose image is set anew on every bind.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
