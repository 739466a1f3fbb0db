/*
 * Binds the views of BlockedUserActivity's layout to its annotated fields and wires up two click
 * handlers. bind looks up each required id in the given source and casts it into the matching
 * field, and for imgback and iv_notification it attaches a listener that forwards to the
 * activity's onClick; unbind clears the same eight fields.
 */
package com.jalvenex.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;

public class BlockedUserActivity$$ViewBinder<T extends com.jalvenex.android.activities.BlockedUserActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView throws with the given description if the id is absent from the source, so
    // every id here must exist in the bound layout.
    View view = finder.findRequiredView(source, R.id.block_recler_views, "field 'blockReclerViews'");
    target.blockReclerViews = finder.castView(view, R.id.block_recler_views, "field 'blockReclerViews'");
    view = finder.findRequiredView(source, R.id.imgback, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.imgback, "field 'imgback'");
    // The debouncing listener ignores a click that comes right after another, so a fast double tap
    // runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.txt, "field 'txt'");
    target.txt = finder.castView(view, R.id.txt, "field 'txt'");
    view = finder.findRequiredView(source, R.id.txttotaluserblock, "field 'txttotaluserblock'");
    target.txttotaluserblock = finder.castView(view, R.id.txttotaluserblock, "field 'txttotaluserblock'");
    view = finder.findRequiredView(source, R.id.iv_notification, "field 'iv_notification' and method 'onClick'");
    target.iv_notification = finder.castView(view, R.id.iv_notification, "field 'iv_notification'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_notiifcation, "field 'tvNotiifcation'");
    target.tvNotiifcation = finder.castView(view, R.id.tv_notiifcation, "field 'tvNotiifcation'");
    view = finder.findRequiredView(source, R.id.imgmore, "field 'imgmore'");
    target.imgmore = finder.castView(view, R.id.imgmore, "field 'imgmore'");
  }

  /**
   * Nulls every bound field so that the activity keeps no views after unbinding.
   */
  public void unbind(T target)
  {
    target.blockReclerViews = null;
    target.imgback = null;
    target.toolbar = null;
    target.txt = null;
    target.txttotaluserblock = null;
    target.iv_notification = null;
    target.tvNotiifcation = null;
    target.imgmore = null;
  }
}
