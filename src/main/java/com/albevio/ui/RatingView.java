package com.albevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The rate dialog's 1 to 5 stars, set by a tap.
 */
public class RatingView extends RatingBar {
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        // Whole stars only.
        setStepSize(1);
    }
}
