/*
 * Connects HomeFragment's three annotated fields to views in its inflated layout: bind looks each
 * one up by id in source and casts it into the target field, and unbind later sets the same three
 * fields back to null.
 */
package com.jalvenex.android.fragments;

import android.view.View;

import com.jalvenex.android.R;

public class HomeFragment$$ViewBinder<T extends com.jalvenex.android.fragments.HomeFragment> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.home_gridview, "field 'homeGridview'");
        target.homeGridview = finder.castView(view, R.id.home_gridview, "field 'homeGridview'");
        view = finder.findRequiredView(source, R.id.notown, "field 'notown'");
        target.notown = finder.castView(view, R.id.notown, "field 'notown'");
        view = finder.findRequiredView(source, R.id.footerprogressbar, "field 'footerprogressbar'");
        target.footerprogressbar = finder.castView(view, R.id.footerprogressbar, "field 'footerprogressbar'");
    }

    /**
     * ButterKnife.unbind in the fragment's onDestroyView leads here. The fragment's request
     * callbacks test homeGridview for null so that they skip replies arriving after the view is
     * gone.
     */
    @Override public void unbind(T target) {
        target.homeGridview = null;
        target.notown = null;
        target.footerprogressbar = null;
    }
}
