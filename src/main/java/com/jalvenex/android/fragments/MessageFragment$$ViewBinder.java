/*
 * Binds and releases the two view fields of MessageFragment. bind looks up each required view by
 * id in the source and casts it into the target's field, and unbind sets both fields back to null.
 */
package com.jalvenex.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.jalvenex.android.R;

public class MessageFragment$$ViewBinder<T extends com.jalvenex.android.fragments.MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is passed with each lookup so that a failed lookup can name the
    // field it was for.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.nochat, "field 'nochat'");
    target.nochat = finder.castView(view, R.id.nochat, "field 'nochat'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.nochat = null;
  }
}
