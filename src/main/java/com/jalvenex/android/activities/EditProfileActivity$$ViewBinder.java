/*
 * Binds EditProfileActivity's layout views to its fields and wires its click handlers. bind looks
 * up each view by id in the source, casts it to the declared type of the matching field and
 * assigns it. For the four clickable views it also installs a DebouncingOnClickListener that
 * forwards the tap to target.onViewClicked, where the view's id picks the action. unbind sets
 * every field assigned in bind back to null. bind has to run before any of these fields is read,
 * and EditProfileActivity does this with ButterKnife.bind in onCreate.
 */
package com.jalvenex.android.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.viewpagerindicator.CirclePageIndicator;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.MediumTextView;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;

/**
 * The type parameter lets castView return each field's own declared type, so no explicit casts to
 * the custom font views or the pager indicator are needed.
 */
public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener is attached to whatever view the
    // variable holds at that moment, so a listener block must stay directly after the lookup of
    // its own view.
    View view;
    // findRequiredView fails when the id is not present in the source. The quoted text names the
    // field and the method, and appears in that error so the broken binding can be found.
    view = finder.findRequiredView(source, R.id.imggallary, "field 'imggallary' and method 'onViewClicked'");
    target.imggallary = finder.castView(view, R.id.imggallary, "field 'imggallary'");
    // The debouncing listener drops a tap that arrives before the previous click has been
    // released, so a quick double tap runs onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are only looked up and assigned, with no listener.
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.job, "field 'job'");
    target.job = finder.castView(view, R.id.job, "field 'job'");
    view = finder.findRequiredView(source, R.id.txt_premium, "field 'txt_premium'");
    target.txt_premium = finder.castView(view, R.id.txt_premium, "field 'txt_premium'");
    view = finder.findRequiredView(source, R.id.tv_bio, "field 'tvBio'");
    target.tvBio = finder.castView(view, R.id.tv_bio, "field 'tvBio'");
    view = finder.findRequiredView(source, R.id.iv_header_back_viewpager, "field 'ivHeaderBackViewpager'");
    target.ivHeaderBackViewpager = finder.castView(view, R.id.iv_header_back_viewpager, "field 'ivHeaderBackViewpager'");
    view = finder.findRequiredView(source, R.id.rltop, "field 'rltop'");
    target.rltop = finder.castView(view, R.id.rltop, "field 'rltop'");
    view = finder.findRequiredView(source, R.id.imgback, "field 'imgback' and method 'onViewClicked'");
    target.imgback = finder.castView(view, R.id.imgback, "field 'imgback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.editprofile, "field 'editprofile' and method 'onViewClicked'");
    target.editprofile = finder.castView(view, R.id.editprofile, "field 'editprofile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.etjob, "field 'etjob'");
    target.etjob = finder.castView(view, R.id.etjob, "field 'etjob'");
    view = finder.findRequiredView(source, R.id.et_bio, "field 'etBio'");
    target.etBio = finder.castView(view, R.id.et_bio, "field 'etBio'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.rl_img, "field 'rl_img'");
    target.rl_img = finder.castView(view, R.id.rl_img, "field 'rl_img'");
    view = finder.findRequiredView(source, R.id.iv_notification, "field 'iv_notification' and method 'onViewClicked'");
    target.iv_notification = finder.castView(view, R.id.iv_notification, "field 'iv_notification'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The id and field name are spelled exactly as declared in the activity; both must match for
    // the binding to resolve.
    view = finder.findRequiredView(source, R.id.tv_notiifcation, "field 'tv_notiifcation'");
    target.tv_notiifcation = finder.castView(view, R.id.tv_notiifcation, "field 'tv_notiifcation'");
    view = finder.findRequiredView(source, R.id.imgmore, "field 'imgmore'");
    target.imgmore = finder.castView(view, R.id.imgmore, "field 'imgmore'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; the click listeners set in bind stay attached to
    // the views.
    target.imggallary = null;
    target.indicator = null;
    target.name = null;
    target.job = null;
    target.txt_premium = null;
    target.tvBio = null;
    target.ivHeaderBackViewpager = null;
    target.rltop = null;
    target.imgback = null;
    target.editprofile = null;
    target.etjob = null;
    target.etBio = null;
    target.scrollView = null;
    target.rl_img = null;
    target.iv_notification = null;
    target.tv_notiifcation = null;
    target.imgmore = null;
  }
}
