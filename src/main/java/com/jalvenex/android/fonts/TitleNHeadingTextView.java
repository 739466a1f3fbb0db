/*
 * A TextView that loads a font file from the app's assets in each of its three constructors and
 * sets it as the typeface. Every instance draws its text in that font, whether it is built in code
 * or inflated from layout XML.
 */
package com.jalvenex.android.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TitleNHeadingTextView extends TextView {

    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    private int mAdditionalPadding;
    private Context c;

    public TitleNHeadingTextView(Context context) {
        super(context);
        c = context;
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "baloobhaina_regular.ttf");
        setTypeface(tf);
    }

    public TitleNHeadingTextView(Context context, AttributeSet attrs) {
        // Layout inflation uses this two-argument constructor, so views declared in XML also get
        // the asset font.
        super(context, attrs);
        c = context;
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "baloobhaina_regular.ttf");
        setTypeface(tf);
    }

    public TitleNHeadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        c = context;
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "baloobhaina_regular.ttf");
        setTypeface(tf);
    }
}
