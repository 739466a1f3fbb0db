package com.jalvenex.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvenex.android.R;

public class MessageFragment$$ViewBinder<T extends com.jalvenex.android.fragments.MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.nochat, "field 'nochat'");
    target.nochat = (ImageView) finder.castView(view, R.id.nochat, "field 'nochat'");
  }

  /**
   * After unbind, both fields are null until the next bind.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.nochat = null;
  }
}
