/*
 * Shows the help screen: a title bar with back and notification-center buttons, a swipeable pager
 * of three images with a circle indicator, and three links that open the terms screen, the FAQ
 * screen or an email chooser. onCreate wires every view and registers a local broadcast receiver
 * for "new_foreground_notification", which onDestroy unregisters. While the screen exists, each
 * such broadcast reveals the notification badge and builds a message from the notification type
 * and data. That message goes to Common.showSanckBar together with the combined toolbar and
 * status-bar height.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the three help links share one handler, onClick, which
 * dispatches on the clicked view's id.
 */
public class HelpActivity extends LocationGettingActivity implements OnClickListener {
  private TitleNHeadingTextView tv_Title;

  private ImageView iv_back, iv_notification;

  private TextView tvNotification;

  /**
   * Reused by every click handler; each click assigns a fresh Intent before starting an activity.
   */
  private Intent intent;

  private RegularTextView terms_condition, faq, email;

  CirclePageIndicator iv;

  /**
   * One image per pager page; its length, 3, is what getCount returns, so adding an entry adds a
   * page.
   */
  private int[] mResources =
      { R.drawable.phone_invite, R.drawable.phone_invite, R.drawable.phone_invite };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_help);

    tv_Title = (TitleNHeadingTextView) findViewById(R.id.title);
    tv_Title.setText(R.string.help);
    iv_back = (ImageView) findViewById(R.id.imgback);
    iv_notification = (ImageView) findViewById(R.id.iv_notification);
    tvNotification = (TextView) findViewById(R.id.tv_notiifcation);
    // Hands the badge view to the inherited tv_notiifcation field, since this class does not
    // declare that field itself.
    tv_notiifcation = tvNotification;
    iv_back.setImageResource(R.drawable.back);

    iv_back.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
        onBackPressed();
      }
    });

    iv_notification.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        intent = new Intent();
        intent.setClass(HelpActivity.this, NotificationCenterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      }
    });

    ViewPager vpPager = (ViewPager) findViewById(R.id.vpPager);
    terms_condition = (RegularTextView) findViewById(R.id.terms_condition);
    faq = (RegularTextView) findViewById(R.id.faq);
    email = (RegularTextView) findViewById(R.id.email);

    iv = (CirclePageIndicator) findViewById(R.id.indicatorsView);
    terms_condition.setOnClickListener(this);
    faq.setOnClickListener(this);
    email.setOnClickListener(this);

    CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this);
    vpPager.setAdapter(customPagerAdapter);
    // The indicator is bound only after the adapter is set, because CirclePageIndicator needs the
    // pager's adapter when it is attached.
    iv.setViewPager(vpPager);
    // All three callbacks are empty, so page changes trigger no extra work here.
    vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole life
    // of the activity, including while it is stopped.
    LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
  }

  /**
   * Feeds the pager one inflated item_pager view per entry of mResources and uses that view itself
   * as the page key.
   */
  class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    public CustomPagerAdapter(Context context) {
      mContext = context;
      mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Pages are keyed by their own view, so a match is plain reference equality; the cast
      // requires the root of item_pager to be a LinearLayout.
      return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // attachToRoot is false because PagerAdapter expects the adapter to add the view to the
      // container itself, which happens just below.
      View itemView = mLayoutInflater.inflate(R.layout.item_pager, container, false);

      ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_phone);
      imageView.setImageResource(mResources[position]);

      container.addView(itemView);

      return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

      // Removes the view that instantiateItem added for this position, with the same LinearLayout
      // cast as isViewFromObject.
      container.removeView((LinearLayout) object);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.terms_condition:

        Log.v("terms", "In Terms activty");
        intent = new Intent();
        intent.setClass(HelpActivity.this, TermsAndCondtionsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        break;
      case R.id.faq:
        intent = new Intent();
        intent.setClass(HelpActivity.this, FAQActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        break;

      case R.id.email:

        // Builds a send intent with the recipient and subject pre-filled and an empty body; the
        // chooser lets the user pick any app that accepts text/html.
        intent = new Intent(Intent.ACTION_SEND);
        String[] recipients = { "support@mail.example" };
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact from app");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_CC, "");
        intent.setType("text/html");
        startActivity(Intent.createChooser(intent, "Send mail"));
        break;
      default:
        break;
    }

  }

  /**
   * Created by a field initialiser, which runs before onCreate, so it is non-null when onCreate
   * registers it.
   */
  private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      int height = toolbar.getHeight();
      Log.e("height", "" + height);
      int heightStatusBar = 0;
      // Looks up the platform status-bar dimension by name; getIdentifier returns 0 when it is
      // absent, which leaves heightStatusBar at 0.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        heightStatusBar = getResources().getDimensionPixelSize(resourceId);
      }
      Log.e("status_bar_height", "" + heightStatusBar);
      // Example: a 168 px toolbar and a 72 px status bar give 240, which is passed as the first
      // argument of every showSanckBar call below.
      int allHeight = height + heightStatusBar;

      Common common = new Common(HelpActivity.this);
      findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);
      String textMessage = "";
      // Types are compared case-insensitively; for CHAT the data extra is the sender's name
      // itself, uppercased into the message.
      if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
        String user_name = intent.getStringExtra("notification_data");

        textMessage = user_name.toUpperCase() + " " + getString(R.string.send_you_a_message);
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
        // For WINK the data extra is a JSON object; the message is shown only when is_matched
        // equals "0", and any parsing failure is printed and shows nothing.
        try {
          JSONObject jsonObject = new JSONObject(intent.getStringExtra("notification_data"));
          String user_name = jsonObject.getString("likeusername");

          textMessage =
              user_name.toUpperCase() + " " + getString(R.string.have_sent_you_a_wink);
          if (jsonObject.getString("is_matched").equalsIgnoreCase("0")) {
            common.showSanckBar(allHeight, intent.getStringExtra("notification_type"),
                textMessage, intent.getStringExtra("notification_data"));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
        // MATCHED passes an empty message, but the data extra is still forwarded.
        textMessage = "";
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      } else {
        // Any other type falls back to the generic notification string.
        textMessage = getString(R.string.jalvenex_notification);
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      }

    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
  }
}
