package com.jalvenex.android.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Each constructor sets the medium Roboto typeface from assets, so every instance shows it,
 * including ones inflated from XML.
 */
@SuppressLint("AppCompatCustomView")
public class MediumTextView extends TextView {

    public MediumTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
    }

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
    }

    public MediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
    }
}
