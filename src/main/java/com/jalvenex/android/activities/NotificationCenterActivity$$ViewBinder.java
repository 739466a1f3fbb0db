/*
 * Connects the notification center activity's view fields to views in its inflated layout. bind
 * looks up each of the nine views by id in source, casts it to the field's type and stores it on
 * the target. unbind sets the same nine fields back to null. bind has to run before the activity
 * reads any of these fields, which is why the activity calls ButterKnife.bind right after
 * setContentView.
 */
package com.jalvenex.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.BoldTextView;

public class NotificationCenterActivity$$ViewBinder<T extends com.jalvenex.android.activities.NotificationCenterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from source, and puts the quoted field
   * description into the error. castView then checks the view against the field's declared type,
   * so a layout with the wrong widget type fails here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.tv_match_count, "field 'tvMatchCount'");
    target.tvMatchCount = finder.castView(view, R.id.tv_match_count, "field 'tvMatchCount'");
    view = finder.findRequiredView(source, R.id.tv_winks_count, "field 'tvWinksCount'");
    target.tvWinksCount = finder.castView(view, R.id.tv_winks_count, "field 'tvWinksCount'");
    view = finder.findRequiredView(source, R.id.tv_other_count, "field 'tvOtherCount'");
    target.tvOtherCount = finder.castView(view, R.id.tv_other_count, "field 'tvOtherCount'");
    view = finder.findRequiredView(source, R.id.ll_notification_count, "field 'llNotificationCount'");
    target.llNotificationCount = finder.castView(view, R.id.ll_notification_count, "field 'llNotificationCount'");
    view = finder.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    // viewTop is declared as a plain View, so the found view is stored without a cast.
    target.viewTop = view;
    view = finder.findRequiredView(source, R.id.rv_notificaiton, "field 'rvNotificaiton'");
    target.rvNotificaiton = finder.castView(view, R.id.rv_notificaiton, "field 'rvNotificaiton'");
    view = finder.findRequiredView(source, R.id.iv_no_notification, "field 'ivNoNotification'");
    target.ivNoNotification = finder.castView(view, R.id.iv_no_notification, "field 'ivNoNotification'");
    view = finder.findRequiredView(source, R.id.rl_no_notification, "field 'rlNoNotification'");
    target.rlNoNotification = finder.castView(view, R.id.rl_no_notification, "field 'rlNoNotification'");
  }

  /**
   * Clears every field that bind set, so the binder holds no references to the destroyed view
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.tvMatchCount = null;
    target.tvWinksCount = null;
    target.tvOtherCount = null;
    target.llNotificationCount = null;
    target.viewTop = null;
    target.rvNotificaiton = null;
    target.ivNoNotification = null;
    target.rlNoNotification = null;
  }
}
