/*
 * Connects DiscoverySettingActivity to its layout through ButterKnife. bind looks up each view by
 * id inside source and stores it, cast, in the activity field of the same name. For views the
 * activity handles on tap, it also attaches a listener that forwards to the activity's single
 * onClick. unbind clears the same set of fields so the activity stops holding the views. Names and
 * ids here must stay in step with the activity's @Bind fields and @OnClick list, and with the
 * layout.
 */
package com.jalvenex.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;

/**
 * The type parameter bound to DiscoverySettingActivity lets one binder also serve any subclass of
 * it, since it only touches fields and methods that the subclass inherits.
 */
public class DiscoverySettingActivity$$ViewBinder<T extends com.jalvenex.android.activities.DiscoverySettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind(this) in the activity's onCreate, after setContentView,
   * because every lookup is required. A missing id stops binding with an exception whose message
   * includes the quoted description, so the first absent view ends the whole bind.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so a failure message says which
    // binding broke.
    view = finder.findRequiredView(source, R.id.imgback, "field 'imgback' and method 'onClick'");
    // castView converts the found view to the field's declared type and reports the id and field
    // if the layout holds a view of another class.
    target.imgback = finder.castView(view, R.id.imgback, "field 'imgback'");
    // DebouncingOnClickListener drops a second tap that arrives before the first one has been
    // handled on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Every clickable view forwards to the same onClick, which picks the action from the
          // view's id.
          target.onClick(p0);
        }
      });
    // The view variable is reused for each lookup. Views without a click binding, like this one,
    // only get the field assignment.
    view = finder.findRequiredView(source, R.id.middlename, "field 'middlename'");
    target.middlename = finder.castView(view, R.id.middlename, "field 'middlename'");
    view = finder.findRequiredView(source, R.id.iv_notification, "field 'iv_notification' and method 'onClick'");
    target.iv_notification = finder.castView(view, R.id.iv_notification, "field 'iv_notification'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rl_membership, "field 'rlMembership' and method 'onClick'");
    target.rlMembership = finder.castView(view, R.id.rl_membership, "field 'rlMembership'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_winks, "field 'rlWinks' and method 'onClick'");
    target.rlWinks = finder.castView(view, R.id.rl_winks, "field 'rlWinks'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_male, "field 'tvMale'");
    target.tvMale = finder.castView(view, R.id.tv_male, "field 'tvMale'");
    view = finder.findRequiredView(source, R.id.ll_male, "field 'llMale' and method 'onClick'");
    target.llMale = finder.castView(view, R.id.ll_male, "field 'llMale'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_female, "field 'tvFemale'");
    target.tvFemale = finder.castView(view, R.id.tv_female, "field 'tvFemale'");
    view = finder.findRequiredView(source, R.id.ll_female, "field 'llFemale' and method 'onClick'");
    target.llFemale = finder.castView(view, R.id.ll_female, "field 'llFemale'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_both, "field 'tvBoth'");
    target.tvBoth = finder.castView(view, R.id.tv_both, "field 'tvBoth'");
    view = finder.findRequiredView(source, R.id.ll_both, "field 'llBoth' and method 'onClick'");
    target.llBoth = finder.castView(view, R.id.ll_both, "field 'llBoth'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // This is only a container: the activity builds its own range slider and adds it as a child.
    view = finder.findRequiredView(source, R.id.range_seekbar, "field 'rangeSeekbar'");
    target.rangeSeekbar = finder.castView(view, R.id.range_seekbar, "field 'rangeSeekbar'");
    view = finder.findRequiredView(source, R.id.show_age_range, "field 'showAgeRange'");
    target.showAgeRange = finder.castView(view, R.id.show_age_range, "field 'showAgeRange'");
    view = finder.findRequiredView(source, R.id.tv_visible, "field 'tvVisible'");
    target.tvVisible = finder.castView(view, R.id.tv_visible, "field 'tvVisible'");
    view = finder.findRequiredView(source, R.id.tv_invisible, "field 'tvInvisible'");
    target.tvInvisible = finder.castView(view, R.id.tv_invisible, "field 'tvInvisible'");
    view = finder.findRequiredView(source, R.id.signin, "field 'signin' and method 'onClick'");
    target.signin = finder.castView(view, R.id.signin, "field 'signin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_premium, "field 'rlPremium' and method 'onClick'");
    target.rlPremium = finder.castView(view, R.id.rl_premium, "field 'rlPremium'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // No click binding here; the activity installs its own checked-change listener on the switch.
    view = finder.findRequiredView(source, R.id.switch1, "field 'switch1'");
    target.switch1 = finder.castView(view, R.id.switch1, "field 'switch1'");
    view = finder.findRequiredView(source, R.id.rl_block, "field 'rlBlock' and method 'onClick'");
    target.rlBlock = finder.castView(view, R.id.rl_block, "field 'rlBlock'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_delete_account, "field 'rlDeleteAccount' and method 'onClick'");
    target.rlDeleteAccount = finder.castView(view, R.id.rl_delete_account, "field 'rlDeleteAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = finder.castView(view, R.id.like, "field 'like'");
    view = finder.findRequiredView(source, R.id.superlike, "field 'superlike'");
    target.superlike = finder.castView(view, R.id.superlike, "field 'superlike'");
    view = finder.findRequiredView(source, R.id.cardview1, "field 'cardview1'");
    target.cardview1 = finder.castView(view, R.id.cardview1, "field 'cardview1'");
    view = finder.findRequiredView(source, R.id.tv_notiifcation, "field 'tvNotiifcation'");
    target.tvNotiifcation = finder.castView(view, R.id.tv_notiifcation, "field 'tvNotiifcation'");
  }

  /**
   * Nulls each field that bind assigned, the same set in the same order. The click listeners stay
   * on the views themselves.
   */
  @Override public void unbind(T target) {
    target.imgback = null;
    target.middlename = null;
    target.iv_notification = null;
    target.toolbar = null;
    target.rlMembership = null;
    target.rlWinks = null;
    target.tvMale = null;
    target.llMale = null;
    target.tvFemale = null;
    target.llFemale = null;
    target.tvBoth = null;
    target.llBoth = null;
    target.rangeSeekbar = null;
    target.showAgeRange = null;
    target.tvVisible = null;
    target.tvInvisible = null;
    target.signin = null;
    target.rlPremium = null;
    target.switch1 = null;
    target.rlBlock = null;
    target.rlDeleteAccount = null;
    target.like = null;
    target.superlike = null;
    target.cardview1 = null;
    target.tvNotiifcation = null;
  }
}
