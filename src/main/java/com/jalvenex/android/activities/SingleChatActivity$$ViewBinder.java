/*
 * Connects SingleChatActivity's annotated view fields to the inflated layout for Butter Knife.
 * bind looks up each view by id in the given source, casts it to the field's declared type and
 * stores it on the target. For the seven clickable views it also installs a listener that forwards
 * to the target's single onClick. unbind clears every field again, so it belongs after bind and
 * leaves the target holding none of these view references.
 */
package com.jalvenex.android.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;

/**
 * Typed on T so the same binder serves any subclass of SingleChatActivity; every field it writes
 * is package-visible on that class, which is why the binder sits in the same package.
 */
public class SingleChatActivity$$ViewBinder<T extends SingleChatActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup is required: if an id is absent from the source, the finder fails with the
     * quoted description instead of leaving a field null. The single view local is reused for each
     * lookup, so each listener has to be attached before the next findRequiredView overwrites it.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.imgback, "field 'imgback' and method 'onClick'");
        target.imgback = finder.castView(view, R.id.imgback, "field 'imgback'");
        // DebouncingOnClickListener drops further clicks on any debounced view until the main
        // thread re-enables it after the current click, so a quick double tap on back or send
        // reaches onClick once; all seven views share that one target method, which switches on
        // the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_notification, "field 'iv_notification' and method 'onClick'");
        target.iv_notification = finder.castView(view, R.id.iv_notification, "field 'iv_notification'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.middlename, "field 'middlename'");
        target.middlename = finder.castView(view, R.id.middlename, "field 'middlename'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.messageEdiTextView, "field 'messageEdiTextView'");
        target.messageEdiTextView = finder.castView(view, R.id.messageEdiTextView, "field 'messageEdiTextView'");
        view = finder.findRequiredView(source, R.id.ll_sendmsg, "field 'llSendmsg' and method 'onClick'");
        target.llSendmsg = finder.castView(view, R.id.ll_sendmsg, "field 'llSendmsg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
        target.bottomLayout = finder.castView(view, R.id.bottom_layout, "field 'bottomLayout'");
        view = finder.findRequiredView(source, R.id.profileview, "field 'profileview' and method 'onClick'");
        target.profileview = finder.castView(view, R.id.profileview, "field 'profileview'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.deletechat, "field 'deletechat' and method 'onClick'");
        target.deletechat = finder.castView(view, R.id.deletechat, "field 'deletechat'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.block, "field 'block' and method 'onClick'");
        target.block = finder.castView(view, R.id.block, "field 'block'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.report, "field 'report' and method 'onClick'");
        target.report = finder.castView(view, R.id.report, "field 'report'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.menu_home, "field 'menuHome'");
        target.menuHome = finder.castView(view, R.id.menu_home, "field 'menuHome'");
        view = finder.findRequiredView(source, R.id.shadowView, "field 'shadowView'");
        // shadowView is declared as a plain View, so the found view is stored without a cast.
        target.shadowView = view;
        view = finder.findRequiredView(source, R.id.ll_no_msg, "field 'll_no_msg'");
        target.ll_no_msg = finder.castView(view, R.id.ll_no_msg, "field 'll_no_msg'");
        view = finder.findRequiredView(source, R.id.tv_you_and_name_like_each_other, "field 'tv_you_and_name_like_each_other'");
        target.tv_you_and_name_like_each_other = finder.castView(view, R.id.tv_you_and_name_like_each_other, "field 'tv_you_and_name_like_each_other'");
        view = finder.findRequiredView(source, R.id.tv_name_is_waiting_for_your_msg, "field 'tv_name_is_waiting_for_your_msg'");
        target.tv_name_is_waiting_for_your_msg = finder.castView(view, R.id.tv_name_is_waiting_for_your_msg, "field 'tv_name_is_waiting_for_your_msg'");
        view = finder.findRequiredView(source, R.id.iv_profile_img, "field 'iv_profile_img'");
        target.iv_profile_img = finder.castView(view, R.id.iv_profile_img, "field 'iv_profile_img'");
        view = finder.findRequiredView(source, R.id.tv_notiifcation, "field 'tv_notiifcation'");
        target.tv_notiifcation = finder.castView(view, R.id.tv_notiifcation, "field 'tv_notiifcation'");
    }

    /**
     * Sets back to null exactly the fields bind filled, so the activity object no longer points at
     * the view tree through them; the click listeners attached to the views are not removed here.
     */
    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.imgback = null;
        target.iv_notification = null;
        target.middlename = null;
        target.toolbar = null;
        target.messageEdiTextView = null;
        target.llSendmsg = null;
        target.bottomLayout = null;
        target.profileview = null;
        target.deletechat = null;
        target.block = null;
        target.report = null;
        target.menuHome = null;
        target.shadowView = null;
        target.ll_no_msg = null;
        target.tv_you_and_name_like_each_other = null;
        target.tv_name_is_waiting_for_your_msg = null;
        target.iv_profile_img = null;
        target.tv_notiifcation = null;
    }
}
