/*
 * Connects a UserInTownFragment to its inflated views: bind finds the takepic, cross and trans
 * layouts, stores them in the target's fields, and sends clicks on the first two to the target's
 * onViewClicked. unbind clears the same three fields. findRequiredView fails when an id is absent
 * from the layout, and the quoted strings only label that error.
 */
package com.jalvenex.android.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;

public class UserInTownFragment$$ViewBinder<T extends UserInTownFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.takepic, "field 'takepic' and method 'onViewClicked'");
    target.takepic = finder.castView(view, R.id.takepic, "field 'takepic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cross, "field 'cross' and method 'onViewClicked'");
    target.cross = finder.castView(view, R.id.cross, "field 'cross'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.trans, "field 'trans'");
    target.trans = finder.castView(view, R.id.trans, "field 'trans'");
  }

  /**
   * ButterKnife.unbind calls this. The fragment checks the nulled fields to spot a server reply
   * that arrives after its view is gone.
   */
  @Override public void unbind(T target) {
    target.takepic = null;
    target.cross = null;
    target.trans = null;
  }
}
