/*
 * Binds the registration screen's views to the fields of a RegisterActivity and sends clicks on
 * four of them to the activity's single onClick handler. bind looks up each required view by id in
 * source through the finder, casts it to the field's type and stores it on target. For the age,
 * male, female and signup views it also installs a click listener. unbind sets the same eight
 * fields back to null. The ids are only found once the activity's layout has been set.
 */
package com.jalvenex.android.activities;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the field, and the method where there is one, so that a missing
   * view or a view of the wrong type fails with an error naming which binding broke.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_fullname, "field 'etFullname'");
    target.etFullname = finder.<RegularEditText>castView(view, R.id.et_fullname, "field 'etFullname'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.<RegularEditText>castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_confirmpassword, "field 'etConfirmpassword'");
    target.etConfirmpassword = finder.<RegularEditText>castView(view, R.id.et_confirmpassword, "field 'etConfirmpassword'");
    view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
    target.etEmail = finder.<RegularEditText>castView(view, R.id.et_email, "field 'etEmail'");
    // One lookup serves both the field and the click listener, which is why the description
    // mentions both.
    view = finder.findRequiredView(source, R.id.et_age, "field 'etAge' and method 'onClick'");
    target.etAge = finder.<RegularTextView>castView(view, R.id.et_age, "field 'etAge'");
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so a quick double tap
    // on signup does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_male, "field 'tvMale' and method 'onClick'");
    target.tvMale = finder.<RegularTextView>castView(view, R.id.tv_male, "field 'tvMale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_female, "field 'tvFemale' and method 'onClick'");
    target.tvFemale = finder.<RegularTextView>castView(view, R.id.tv_female, "field 'tvFemale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signup, "field 'signup' and method 'onClick'");
    target.signup = finder.<Button>castView(view, R.id.signup, "field 'signup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.etFullname = null;
    target.etPassword = null;
    target.etConfirmpassword = null;
    target.etEmail = null;
    target.etAge = null;
    target.tvMale = null;
    target.tvFemale = null;
    target.signup = null;
  }
}
