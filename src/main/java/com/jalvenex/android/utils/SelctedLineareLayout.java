package com.jalvenex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of tabs: setselected marks the child at one position as selected and clears the rest,
 * so each child's selector drawables show which tab is current.
 */
public class SelctedLineareLayout extends LinearLayout {

    public SelctedLineareLayout(Context context) {
        super(context);
    }

    public SelctedLineareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setselected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
