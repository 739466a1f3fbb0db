package com.jalvenex.android.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularTextView;

public class BlockedUserActivity$$ViewBinder<T extends com.jalvenex.android.activities.BlockedUserActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    View view = (View)finder.findRequiredView(source, R.id.block_recler_views, "field 'blockReclerViews'");
    target.blockReclerViews = ((RecyclerView)finder.castView(view, R.id.block_recler_views, "field 'blockReclerViews'"));
    view = (View)finder.findRequiredView(source, R.id.imgback, "field 'imgback' and method 'onClick'");
    target.imgback = ((ImageView)finder.castView(view, R.id.imgback, "field 'imgback'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = ((Toolbar)finder.castView(view, R.id.toolbar, "field 'toolbar'"));
    view = (View)finder.findRequiredView(source, R.id.txt, "field 'txt'");
    target.txt = ((RegularTextView)finder.castView(view, R.id.txt, "field 'txt'"));
    view = (View)finder.findRequiredView(source, R.id.txttotaluserblock, "field 'txttotaluserblock'");
    target.txttotaluserblock = ((RegularTextView)finder.castView(view, R.id.txttotaluserblock, "field 'txttotaluserblock'"));
    view = (View)finder.findRequiredView(source, R.id.iv_notification, "field 'iv_notification' and method 'onClick'");
    target.iv_notification = ((ImageView)finder.castView(view, R.id.iv_notification, "field 'iv_notification'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = (View)finder.findRequiredView(source, R.id.tv_notiifcation, "field 'tvNotiifcation'");
    target.tvNotiifcation = ((TextView)finder.castView(view, R.id.tv_notiifcation, "field 'tvNotiifcation'"));
    view = (View)finder.findRequiredView(source, R.id.imgmore, "field 'imgmore'");
    target.imgmore = ((FrameLayout)finder.castView(view, R.id.imgmore, "field 'imgmore'"));
  }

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
