/*
 * Binds notification Data items to rows built from notification_adapter, choosing each row's
 * colour and picture by its type (MATCHED, SUPERLIKE or any other) and its read status. Tapping
 * the picture toggles the item's selection flag and reports the position through getClickCallback.
 * Tapping the text cancels the related system notification, then opens a chat or shows a snackbar
 * for matches, opens a profile for super-likes, or shows the description in a tooltip for other
 * types, marking items read along the way. The tapped position is kept in the pos field, which
 * both the delayed row redraw and the ResponseDelegate success handler read. For request tag 137,
 * that handler marks the item read and recomputes, stores and broadcasts the unread notification
 * total.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.OtherUserProfileActivty;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.Data;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.CircleTransform;
import com.jalvenex.android.utils.Common;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewNotificationAdapter extends RecyclerView.Adapter<NewNotificationAdapter.ViewHolder> implements ResponseDelegate {

    /**
     * Position of the last tapped notification text, taken from that view's tag; the delayed
     * redraw and the tag 137 branch of onSuccess both index data with it, so a tap must set it
     * before either runs.
     */
    private int pos = -1;
    private Activity activity;
    private ArrayList<Data> data;
    private getClickCallback getClickCallback;
    /**
     * Current user's data, parsed once from the stored "data" preference; its user id and the
     * other user's id together give the system notification id for match and super-like alerts.
     */
    private final GsonData.Data gsondata;
    private final Common common;
    private DatabaseHelper databaseHelper;
    private RequestedServiceDataModel requestedServiceDataModel;

    public NewNotificationAdapter(Activity activity, ArrayList<Data> data, NewNotificationAdapter.getClickCallback getClickCallback) {
        this.activity = activity;
        this.data = data;
        this.getClickCallback = getClickCallback;
        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(activity, "data"), GsonData.Data.class);
        common = new Common(activity);
        databaseHelper = DatabaseHelper.getIntance(activity);
    }

    @Override
    public NewNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_adapter, parent, false);
        return new NewNotificationAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NewNotificationAdapter.ViewHolder holder, final int position) {
        // An exception while filling the row is printed and skips the rest of this block, but the
        // listeners below are still attached.
        try {
            holder.tv_text.setText(data.get(position).getText());
            holder.tv_time.setText(data.get(position).getTimeText());
            // Visibility is set on every bind, because a recycled holder keeps the check mark
            // state of its previous row.
            if (data.get(position).isIs_selected()) {

                holder.iv_check.setVisibility(View.VISIBLE);
            } else {
                holder.iv_check.setVisibility(View.GONE);
            }
            checkNotificationTypeForImage(holder.iv_user, position, holder.iv_background);
            // A read status of "0" means unread and gets its type's colour; any other value greys
            // the text.
            if (data.get(position).getReadStatus().equalsIgnoreCase("0")) {
                checkNotificationTypeForText(holder.tv_text, position);
            } else {
                holder.tv_text.setTextColor(activity.getResources().getColor(R.color.colorgrey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only this holder's check mark is changed directly, without notifying the
                    // adapter, before the callback receives the position.
                    if (data.get(position).isIs_selected()) {
                        data.get(position).setIs_selected(false);
                        holder.iv_check.setVisibility(View.GONE);
                    } else {
                        data.get(position).setIs_selected(true);
                        holder.iv_check.setVisibility(View.VISIBLE);
                    }
                    getClickCallback.getclick(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The position is stored as the tag and read back on click; rebinding a recycled holder
        // overwrites the tag with the holder's new position.
        holder.tv_text.setTag(position);
        holder.tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = (int) v.getTag();
                // MATCHED, SUPERLIKE and every other type take separate paths, and each first
                // cancels the system notification for the item.
                if (data.get(pos).getType().equalsIgnoreCase("MATCHED")) {
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification id comes from Common.pairId, using the other user's id and
                    // the current user's id.
                    notificationManager.cancel(Common.pairId(data.get(pos).getActivityUser(), gsondata.getUserid()));
                    // A match that is already read opens the chat with that user, passing the log
                    // id and a fromNotification value of "1".
                    if (data.get(pos).getReadStatus().equalsIgnoreCase("1")) {
                        Intent intent = new Intent(activity, SingleChatActivity.class);
                        intent.putExtra("otheruserid", data.get(pos).getActivityUser());
                        intent.putExtra("otherUserName", data.get(pos).getName());
                        intent.putExtra("logid", data.get(pos).getLogId());
                        intent.putExtra("fromNotification", "1");
                        activity.startActivity(intent);
                    } else {
                        // An unread match shows a snackbar carrying a JSON payload with the log
                        // id, name, user id and notify-to id, with an empty text message. It then
                        // marks the item read locally and redraws all rows.
                        JSONObject jsonObject = null;
                        String textMessage = "";
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("logid", data.get(pos).getLogId());
                            jsonObject.put("username", data.get(pos).getName());
                            jsonObject.put("userid", data.get(pos).getActivityUser());
                            jsonObject.put("likeid", data.get(pos).getNotifyTo());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        common.showSanckBar(80, data.get(pos).getType(), textMessage, jsonObject.toString());
                        data.get(pos).setReadStatus("1");
                        notifyDataSetChanged();
                    }
                } else if (data.get(position).getType().equalsIgnoreCase("SUPERLIKE")) {
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(Common.pairId(data.get(pos).getActivityUser(), gsondata.getUserid()));
                    // A super-like opens the other user's profile with the stored lat and lng
                    // preferences, the log id and the current read status; its read status is not
                    // changed here.
                    Intent notificationIntent = new Intent(activity, OtherUserProfileActivty.class);
                    notificationIntent.putExtra("otheruserid", data.get(pos).getActivityUser());
                    notificationIntent.putExtra("lat", Common.getPreferences(activity, "lat"));
                    notificationIntent.putExtra("lng", Common.getPreferences(activity, "lng"));
                    notificationIntent.putExtra("fromnotification", "1");
                    notificationIntent.putExtra("logid", data.get(pos).getLogId());
                    notificationIntent.putExtra("read_status", data.get(pos).getReadStatus());
                    activity.startActivity(notificationIntent);
                } else {
                    Log.e("NotificationID", data.get(pos).getTimeStamp() + "");
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Other types cancel the notification whose id is the timestamp narrowed to
                    // int, which keeps the low 32 bits; for example, 4294967297 becomes 1. A
                    // timestamp that is not a number makes parseLong throw.
                    notificationManager.cancel((int) Long.parseLong(data.get(pos).getTimeStamp()));
                    showNotificationDescription(pos, v);
                    // On the first read of such a notification, this updates its read status in
                    // the local database by log id, greys the text at once, and lowers the stored
                    // unread_notification count by one.
                    if (data.get(pos).getReadStatus().equalsIgnoreCase("0")) {
                        databaseHelper.updateAdminNotificationReadStatus(data.get(pos).getLogId());
                        data.get(pos).setReadStatus("1");
                        holder.tv_text.setTextColor(activity.getResources().getColor(R.color.colorgrey));
                        Common.SetPreferencesInteger(activity, "unread_notification", Common.getPreferencesInteger(activity, "unread_notification") - 1);
                    }
                    // After five seconds, the same span as the tooltip's close timeout, the row at
                    // pos is redrawn; pos is read when the runnable runs, not when it is posted.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(pos);
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Shows the item's description in tooltip 101, anchored above the tapped view. It closes on a
     * touch inside or outside it, or after 5000 ms, with a 100 ms show delay, an 800 ms activate
     * delay and a maximum width of 500.
     */
    private void showNotificationDescription(int pos, View v) {
        Tooltip.Builder builder = new Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .anchor(v, Tooltip.Gravity.TOP)
                .closePolicy(new Tooltip.ClosePolicy()
                        .insidePolicy(true, false)
                        .outsidePolicy(true, false), 5000)
                .activateDelay(800)
                .showDelay(100)
                .text(data.get(pos).getDescription())
                .maxWidth(500)
                .withArrow(true)
                .withOverlay(false)
                .build();

        Tooltip.make(activity, builder).show();
    }

    /**
     * Unread text colour by type: purple for MATCHED, orange for SUPERLIKE, green for any other
     * type.
     */
    private void checkNotificationTypeForText(TextView tv_text, int pos) {
        if (data.get(pos).getType().equalsIgnoreCase("MATCHED")) {
            tv_text.setTextColor(activity.getResources().getColor(R.color.Purple2));
        } else if (data.get(pos).getType().equalsIgnoreCase("SUPERLIKE")) {
            tv_text.setTextColor(activity.getResources().getColor(R.color.orange));
        } else {
            tv_text.setTextColor(activity.getResources().getColor(R.color.green));
        }
    }

    /**
     * Match and super-like rows load the other user's picture from the user-image service, cropped
     * round by CircleTransform, over a purple or orange circle. Other types show the app logo and
     * clear the background, so a recycled row keeps no circle from its previous item.
     */
    private void checkNotificationTypeForImage(ImageView iv_user, int pos, ImageView iv_background) {
        if (data.get(pos).getType().equalsIgnoreCase("MATCHED")) {
            Picasso.with(activity).load(activity.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + data.get(pos).getActivityUser()).transform(new CircleTransform()).into(iv_user);
            iv_background.setImageResource(R.drawable.purple_circle);
        } else if (data.get(pos).getType().equalsIgnoreCase("SUPERLIKE")) {
            Picasso.with(activity).load(activity.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + data.get(pos).getActivityUser()).transform(new CircleTransform()).into(iv_user);
            iv_background.setImageResource(R.drawable.orange_circle);
        } else {
            iv_user.setImageResource(R.mipmap.logo);
            iv_background.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Swaps in the caller's list and redraws all rows; pos is not reset, so it indexes the new
     * list afterwards.
     */
    public void setData(ArrayList<Data> notificationList) {
        this.data = notificationList;
        notifyDataSetChanged();
    }

    /**
     * Receives the position whose picture was tapped, after that item's selection flag has been
     * flipped.
     */
    public interface getClickCallback {
        void getclick(int position);
    }


    /**
     * Looks up the row views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user, iv_check;
        private ImageView iv_background;
        private TextView tv_text, tv_time;
        private RelativeLayout rl_top;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_user = (ImageView) itemView.findViewById(R.id.iv_user);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            iv_background = (ImageView) itemView.findViewById(R.id.iv_background);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);
        }

    }


    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        // Only tag 137 is handled. The item at pos is marked read and all rows are redrawn before
        // the JSON is parsed, so the row turns read even if parsing fails.
        switch (baseRequestData.getTag()) {
            case 137:
                data.get(pos).setReadStatus("1");
                notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // The stored unread total is the server's count plus each admin
                        // notification in the local database not yet read; for example, a count of
                        // 3 with two unread admin entries stores 5.
                        if (jsonObject.has("count")) {
                            int count = jsonObject.getInt("count");
                            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
                            for (int i = 0; i < databaseHelper.getAdminNotificationList().size(); i++) {
                                if (!databaseHelper.getAdminNotificationList().get(i).isNotificationRead) {
                                    count = count + 1;
                                }
                            }
                            Common.SetPreferencesInteger(activity, "unread_notification", count);
                            // The new total goes out as a local broadcast with action
                            // unread_notification_count and an int extra named count, to any
                            // receiver registered for that action.
                            Intent intent = new Intent("unread_notification_count");
                            intent.setPackage(activity.getPackageName());
                            intent.putExtra("count", count);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    // A parse error or a missing field is printed; the read status set above
                    // remains.
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {

    }

}
