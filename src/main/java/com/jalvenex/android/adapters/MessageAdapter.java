/*
 * Binds a list of Chat conversations to RecyclerView rows built from row_message, one row per chat
 * in the order of the list passed to setData. Each bind fills in the friend's name and last
 * message. It also sets an unread badge read from the private jalvenex_count preferences, a
 * relative age for the message, and the friend's avatar, loaded through the image loader held by
 * MessageFragment. Tapping a row opens SingleChatActivity for that friend. Tapping the avatar
 * toggles the chat's selection flag, redraws the list and reports the position through
 * OnclickListener.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.fonts.BoldTextView;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fragments.MessageFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called; setData replaces this
     * reference with the caller's list instead of copying it.
     */
    private ArrayList<Chat> chats = new ArrayList<>();
    private OnclickListener mOnclickListener;
    DatabaseHelper databaseHelper;
    private final DisplayImageOptions options;
    private final SharedPreferences.Editor editor;

    /**
     * The activity is the context for preferences, string lookups, animations and starting
     * SingleChatActivity; the display options cache avatars in memory and on disc and honour EXIF
     * orientation.
     */
    public MessageAdapter(Activity activity, OnclickListener onclickListener) {
        this.activity = activity;
        databaseHelper = DatabaseHelper.getIntance(activity);
        mOnclickListener = onclickListener;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
        editor = activity.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).edit();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        return new MessageAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get view type 0, odd positions view type 1.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // On every bind this builds a configuration from the shared options, hands it to the
        // loader shared through MessageFragment, and empties the loader's disc and memory caches
        // before the avatar is requested below.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(options).build();
        MessageFragment.imageLoader.init(config);
        MessageFragment.imageLoader.clearDiscCache();
        MessageFragment.imageLoader.clearMemoryCache();
        // This runs on every bind, but setAnimation only animates a position greater than any it
        // has animated before.
        setAnimation(holder.rl_root, position);
        holder.tv_name.setText(chats.get(position).frnd_name);
        holder.msg.setText(chats.get(position).message);
        Log.d("msgtime", chats.get(position).time + "");

        try {
            // The badge shows only when the chat reports unread messages and the stored per-friend
            // counter, keyed as "count" plus the friend id, is above zero. For example, readCount
            // 2 with count42 = 3 shows "3" for friend 42. Any exception here is printed and the
            // rest of the bind continues.
            if (chats.get(position).readCount > 0) {
                if (activity.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).getInt("count" + chats.get(position).frnd_user_id, 0) > 0) {
                    long count =activity.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).getInt("count" + chats.get(position).frnd_user_id, 0);
                    holder.notiifcation.setVisibility(View.VISIBLE);
                    holder.notiifcation.setText(count + "");
                } else {
                    holder.notiifcation.setVisibility(View.GONE);
                }
            } else {
                // With no unread messages, the stored counter for this friend is deleted
                // synchronously through commit, so its old value cannot show on a later bind.
                activity.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).edit().remove("count" + chats.get(position).frnd_user_id).commit();
                holder.notiifcation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The time is treated as epoch milliseconds; formatting and re-parsing both it and the
        // current time with the same seconds-precision pattern drops the milliseconds before they
        // are subtracted.
        Date date = new Date(chats.get(position).time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = dateFormat.format(date);

        try {
            Date messageDate = dateFormat.parse(dateText);
            SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = new Date();
            Date todayDate = dateFormat.parse(dateFormat.format(currentTime));

            // Splits the gap into units: 3,725,000 ms gives totalSecond 3725, so sec 5, min 2,
            // hour 1 and day 0, and the row shows 1 with the hours-ago string. Day is not taken
            // modulo anything, so a gap of 50 hours gives day 2.
            long diff = todayDate.getTime() - messageDate.getTime();

            long totalSecond = diff / 1000;
            long sec = (totalSecond % 60);
            long totalMinutes = totalSecond / 60;
            long min = (totalMinutes % 60);
            long totalHour = totalMinutes / 60;
            long hour = (totalHour % 24);
            long day = totalHour / 24;
            // Only the largest non-zero unit is shown; a gap under one second shows 0 with the
            // seconds-ago string.
            if (day != 0) {
                holder.time.setText(day + " " + activity.getString(R.string.days_ago));
            } else if (hour != 0) {
                holder.time.setText(hour + " " + activity.getString(R.string.hours_ago));
            } else if (min != 0) {
                holder.time.setText(min + " " + activity.getString(R.string.min_ago));
            } else {
                holder.time.setText(sec + " " + activity.getString(R.string.sec_ago));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The avatar URL is the server base URL string followed by the user-image service, with
        // the friend id as the user parameter.
        MessageFragment.imageLoader.displayImage(activity.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + chats.get(position).frnd_user_id, holder.iv_profile_img, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        displayedImages.add(imageUri);
                    }
                }
            }
        });

        // When clicked, the listener reads chats at the bound position and passes the friend's id
        // and name as the otheruserid and otherUserName extras, then applies the slide transition.
        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, SingleChatActivity.class);
                i.putExtra("otheruserid", chats.get(position).frnd_user_id);
                i.putExtra("otherUserName", chats.get(position).frnd_name);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        // The check mark is set from the selection flag on every bind, because a recycled holder
        // keeps whatever visibility it had for its previous row.
        if (chats.get(position).isIs_selected()) {
            holder.iv_check.setVisibility(View.VISIBLE);
        } else {
            holder.iv_check.setVisibility(View.GONE);
        }
        holder.iv_profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag, then redraws every row so the check mark follows it before the
                // listener receives the position.
                if (chats.get(position).isIs_selected()) {
                    chats.get(position).setIs_selected(false);
                } else {
                    chats.get(position).setIs_selected(true);
                }
                notifyDataSetChanged();
                mOnclickListener.getclick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chats.size() > 0 ? chats.size() : 0;
    }

    /**
     * Redraws all rows; the list must not be null, since getItemCount calls size on it.
     */
    public void setData(ArrayList<Chat> chatList) {
        this.chats = chatList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnclickListener onClickListener) {
        mOnclickListener = onClickListener;
    }

    /**
     * Receives the adapter position whose avatar was tapped, after that chat's selection flag has
     * been flipped.
     */
    public interface OnclickListener {
        void getclick(int position);
    }

    /**
     * Looks up each row view once, when the holder is created; the rl_root field holds the view
     * with id ll_root.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CircularImageView iv_profile_img;
        private BoldTextView tv_name;
        private RegularTextView msg, time, notiifcation;
        private RelativeLayout rl_root;
        private ImageView iv_check;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (BoldTextView) itemView.findViewById(R.id.tv_name);
            msg = (RegularTextView) itemView.findViewById(R.id.tv_calltype);
            time = (RegularTextView) itemView.findViewById(R.id.time);
            notiifcation = (RegularTextView) itemView.findViewById(R.id.notiifcation);
            iv_profile_img = (CircularImageView) itemView.findViewById(R.id.iv_profile_img);
            rl_root = (RelativeLayout) itemView.findViewById(R.id.ll_root);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Highest position animated so far; the start value of -1 lets position 0 animate on its first
     * bind. Only setAnimation changes it, so scrolling back to lower rows shows them without
     * animation.
     */
    private int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
