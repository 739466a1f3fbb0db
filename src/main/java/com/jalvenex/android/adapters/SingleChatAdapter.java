/*
 * Binds a one-to-one chat conversation, a list of Chat objects, into a RecyclerView.
 * getItemViewType maps isSend to 1 for the user's own messages (left layout) and 0 for messages
 * from the other person (right layout). onBindViewHolder uses that type to fill the message text,
 * a relative "time ago" label and an avatar. The avatar is loaded through the static image loader
 * held by SingleChatActivity. setData replaces the list, addData appends one message, and both
 * redraw every row.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.OtherUserProfileActivty;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.utils.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SingleChatAdapter extends RecyclerView.Adapter<SingleChatAdapter.CustomViewHolder> {
    /**
     * Used for string resources, stored preferences and starting the profile activity.
     */
    Activity _activty;
    private ArrayList<Chat> chats = new ArrayList<>();
    /**
     * Built once in the constructor with memory and disc caching and EXIF orientation enabled; it
     * is reused for every image request.
     */
    private final DisplayImageOptions options;
    /**
     * Millisecond units: a minute is 60000, an hour is 3600000 and a day is 86400000, and all of
     * them fit in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public SingleChatAdapter(Activity _activty, String userid) {
        this._activty = _activty;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attachToRoot false: the RecyclerView supplies the
        // layout params and attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.singlechat_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // On every bind the shared loader is given a fresh configuration and both its disc and
        // memory caches are cleared, and only then is the avatar requested.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_activty)
                .defaultDisplayImageOptions(options)
                .build();
        SingleChatActivity.imageLoader.init(config);
        SingleChatActivity.imageLoader.clearDiscCache();
        SingleChatActivity.imageLoader.clearMemoryCache();

        // Type 0 means isSend is false, so the message came from the other person and is drawn in
        // right_layout.
        if (getItemViewType(position) == 0) {
            // Data comming from other person.
            holder.right_layout.setVisibility(View.VISIBLE);
            holder.show_right_msg_text_view.setText(chats.get(position).message);
            // The time is read as epoch milliseconds.
            long time = chats.get(position).time;
            Log.e("sss",String.valueOf(chats.get(position).time));
            com.jalvenex.android.utils.Log.log("sendertime", time + "");
            Date date = new Date(time);

            // Formatting and then parsing both the message time and the current time cuts each
            // down to whole seconds. For example, 10:00:00.900 and 10:00:59.100 become 10:00:00
            // and 10:00:59, giving 59 seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String dateText = dateFormat.format(date);
            Date messageDate = null;
            try {
                messageDate = dateFormat.parse(dateText);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date currentTime = new Date();
                Date nowDate = dateFormat.parse(dateFormat.format(currentTime));

                // Whole seconds are divided down to minutes, hours and days, and the largest
                // non-zero unit is shown. For example, 7500 s gives 125 min, 2 h and 0 days, so
                // the label reads "2" plus the hours_ago string. A message time later than the
                // current time gives a negative number of seconds.
                long diff = (nowDate.getTime() - messageDate.getTime()) / 1000;
                long min = diff / 60;
                long hour = min / 60;
                long day = hour / 24;

                if (day != 0) {
                    holder.show_right_time_text_view.setText(day + " " + _activty.getResources().getString(R.string.days_ago));
                } else if (hour != 0) {
                    holder.show_right_time_text_view.setText(hour + " " + _activty.getResources().getString(R.string.hours_ago));
                } else if (min != 0) {
                    holder.show_right_time_text_view.setText(min + " " + _activty.getResources().getString(R.string.min_ago));
                } else {
                    holder.show_right_time_text_view.setText(diff + " " + _activty.getResources().getString(R.string.sec_ago));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The avatar URL is the server base URL plus "services/ws-userimage.php?user=" and,
            // for a received message, the friend's id.
            SingleChatActivity.imageLoader.displayImage(
                    _activty.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + chats.get(position).frnd_user_id,
                    holder.rightImage, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
                            if (loadedImage != null) {
                                ImageView imageView = (ImageView) view;
                                boolean firstDisplay = !displayedImages.contains(imageUri);
                                if (firstDisplay) {
                                    displayedImages.add(imageUri);
                                }
                            }
                        }

                    });
        } else {
            //Data comming self.
            holder.left_layout.setVisibility(View.VISIBLE);
            holder.show_left_msg_text_view.setText(chats.get(position).message);
            long time = chats.get(position).time;
            com.jalvenex.android.utils.Log.log("rectime", time + "");
            Date date = new Date(time);

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String dateText = dateFormat.format(date);
            Date messageDate = null;
            try {
                messageDate = dateFormat.parse(dateText);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date currentTime = new Date();
                Date nowDate = dateFormat.parse(dateFormat.format(currentTime));

                long diff = (nowDate.getTime() - messageDate.getTime()) / 1000;
                long min = diff / 60;
                long hour = min / 60;
                long day = hour / 24;

                if (day != 0) {
                    holder.show_left_time_text_view.setText(day + " " + _activty.getResources().getString(R.string.days_ago));
                } else if (hour != 0) {
                    holder.show_left_time_text_view.setText(hour + " " + _activty.getResources().getString(R.string.hours_ago));
                } else if (min != 0) {
                    holder.show_left_time_text_view.setText(min + " " + _activty.getResources().getString(R.string.min_ago));
                } else {
                    holder.show_left_time_text_view.setText(diff + " " + _activty.getResources().getString(R.string.sec_ago));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            //Populate Left Image View
            SingleChatActivity.imageLoader.displayImage(
                    _activty.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + chats.get(position).user_id,
                    holder.leftImage, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
                            if (loadedImage != null) {
                                ImageView imageView = (ImageView) view;
                                boolean firstDisplay = !displayedImages.contains(imageUri);
                                if (firstDisplay) {
                                    displayedImages.add(imageUri);
                                }
                            }
                        }

                    });

        }
        // Attached to rightImage on every row, whatever its type. The position is fixed when the
        // row is bound, and the friend's id and the stored lat/lng preferences are passed to the
        // profile screen.
        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.setClass(_activty, OtherUserProfileActivty.class);
                i.putExtra("otheruserid", chats.get(position).frnd_user_id);
                i.putExtra("lat", Common.getPreferences(_activty, "lat"));
                i.putExtra("lng", Common.getPreferences(_activty, "lng"));
                _activty.startActivity(i);

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The value must match the branch in onBindViewHolder: 1 for sent messages, 0 for received
        // ones.
        return chats.get(position).isSend ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setData(null), reports zero rows instead of throwing.
        return (chats != null) ? chats.size() : 0;
    }

    /**
     * Stores the caller's list reference rather than a copy, so the caller, getList and addData
     * all work on the same ArrayList.
     */
    public void setData(ArrayList<Chat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and rebinds every row instead of notifying a single insertion.
     */
    public void addData(Chat chat) {
        this.chats.add(chat);
        notifyDataSetChanged();
    }

    /**
     * Caches the views from singlechat_row that onBindViewHolder fills for both the sent and
     * received layouts.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected FrameLayout left_layout;
        protected FrameLayout right_layout;
        protected CircularImageView leftImage;
        protected CircularImageView rightImage;
        protected RegularTextView show_left_msg_text_view;
        protected RegularTextView show_right_msg_text_view;
        protected RegularTextView show_left_time_text_view;
        protected RegularTextView show_right_time_text_view;
        private RelativeLayout rl_main;

        public CustomViewHolder(View v) {
            super(v);
            right_layout = (FrameLayout) v.findViewById(R.id.right_layout);
            left_layout = (FrameLayout) v.findViewById(R.id.left_layout);
            leftImage = (CircularImageView) v.findViewById(R.id.show_left_image_view);
            rightImage = (CircularImageView) v.findViewById(R.id.show_right_image_view);
            show_right_msg_text_view = (RegularTextView) v.findViewById(R.id.show_right_msg_text_view);
            show_left_msg_text_view = (RegularTextView) v.findViewById(R.id.show_left_msg_text_view);
            show_left_time_text_view = (RegularTextView) v.findViewById(R.id.show_left_time_text_view);
            show_right_time_text_view = (RegularTextView) v.findViewById(R.id.show_right_time_text_view);
            rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear after the next redraw.
     */
    public ArrayList<Chat> getList() {
        return this.chats;
    }

    @Override
    public long getItemId(int i) {
        // Delegates to the base class, which returns NO_ID, so items have no stable ids.
        return super.getItemId(i);
    }

}
