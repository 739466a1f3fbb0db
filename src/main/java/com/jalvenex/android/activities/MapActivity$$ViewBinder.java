/*
 * Connects MapActivity's views to its fields once its layout is in place: bind looks up each
 * required view by id, casts it to the field's type and stores it on the target, and unbind clears
 * those fields again. The back button also gets a click listener that forwards to the activity's
 * onViewClicked, so bind has to run after setContentView and before any of these fields are used.
 */
package com.jalvenex.android.activities;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.BoldTextView;
import com.jalvenex.android.fonts.RegularTextView;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings handed to the finder name the field, and for the back button also the
   * method, so a required view missing from source can be reported by name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_townname, "field 'tvTownname'");
    target.tvTownname = finder.castView(view, R.id.tv_townname, "field 'tvTownname'");
    view = finder.findRequiredView(source, R.id.tv_townDesc, "field 'tvTownDesc'");
    target.tvTownDesc = finder.castView(view, R.id.tv_townDesc, "field 'tvTownDesc'");
    view = finder.findRequiredView(source, R.id.tv_townAddress, "field 'tvTownAddress'");
    target.tvTownAddress = finder.castView(view, R.id.tv_townAddress, "field 'tvTownAddress'");
    view = finder.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = finder.castView(view, R.id.backButton, "field 'backButton'");
    // Clicks pass through the debouncing listener to doClick, which ignores the clicked view and
    // only calls the activity's back handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.map_layout, "field 'mapLayout'");
    target.mapLayout = finder.castView(view, R.id.map_layout, "field 'mapLayout'");
  }

  /**
   * Sets to null each field that bind assigned; the click listener on the back button is not
   * removed here.
   */
  @Override public void unbind(T target) {
    target.tvTownname = null;
    target.tvTownDesc = null;
    target.tvTownAddress = null;
    target.backButton = null;
    target.mapLayout = null;
  }
}
