/*
 * Shows the blocked users as rows of photo and name, each with an unblock icon. A tap sends a
 * BLOCK-USER request with status "0" for that row's user, and this adapter is its response
 * delegate. On success the row is found again by user id and removed, and the counter text is
 * rebuilt from the list's new size. A failure or missing network only shows a toast, and the list
 * stays as it was.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.utils.Common;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The blocked users of BlockedUserActivity. Pushing a row's block icon unblocks that user
 * (BLOCK-USER with status 0); once the server agrees the row goes and the counter shows the new
 * number.
 */
public class BlockUserAdapter extends RecyclerView.Adapter<BlockUserAdapter.BlockHolder> implements ResponseDelegate {

    private final Activity activity;
    private final String userid;
    /**
     * This is the caller's own list object, not a copy, so onSuccess removes entries from the
     * caller's list too.
     */
    private final ArrayList<AllUsersResponse.Data> users;
    /**
     * This is a view outside the RecyclerView. onSuccess rewrites it as the remaining count
     * followed by the users_blocked string.
     */
    private final RegularTextView counter;
    // The user of the unblock request in flight.
    private String unblocking;

    public BlockUserAdapter(Activity activity, String userid, ArrayList<AllUsersResponse.Data> users, RegularTextView counter) {
        this.activity = activity;
        this.userid = userid;
        this.users = users;
        this.counter = counter;
    }

    @Override
    public BlockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockHolder(LayoutInflater.from(activity).inflate(R.layout.item_blocked_user, parent, false));
    }

    @Override
    public void onBindViewHolder(BlockHolder holder, int position) {
        // The row's user is captured as final so that the click listener binds to this user even
        // after the holder is recycled.
        final AllUsersResponse.Data user = users.get(position);
        holder.tv_name.setText(user.getName());
        Picasso.with(activity).load(activity.getString(R.string.server_base_url) + user.getImage())
                .placeholder(R.drawable.user_placeholder).into(holder.iv_user);
        // The listener is set again on every bind because holders are reused, and a stale listener
        // would unblock the previous occupant.
        holder.iv_unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverRequestToUnblock(user.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Sends userid, otheruserid and status "0" to ws-user.php as the BLOCK-USER service. The reply
     * arrives in this adapter's onSuccess, onFailure or onNoNetwork.
     */
    private void serverRequestToUnblock(String otheruserid) {
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(activity, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(114);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", userid);
        requestedServiceDataModel.putQurry("otheruserid", otheruserid);
        requestedServiceDataModel.putQurry("status", "0");
        requestedServiceDataModel.setWebServiceType("BLOCK-USER");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        // The id is recorded before execute() so that onSuccess knows which row the reply belongs
        // to.
        unblocking = otheruserid;
        requestedServiceDataModel.execute();
    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        // The row is looked up by user id, not by the tapped position, because earlier removals
        // may have shifted positions. If no row matches, nothing is removed, but the counter is
        // still refreshed.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUserid().equals(unblocking)) {
                users.remove(i);
                // notifyItemRemoved updates only that row. break stops after the first match, so
                // only one entry with that id is removed.
                notifyItemRemoved(i);
                break;
            }
        }
        // With 3 blocked users and one unblocked, size() is 2, and the counter becomes "2"
        // directly followed by the users_blocked text.
        counter.setText(users.size() + activity.getString(R.string.users_blocked));
    }

    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        // The server's message is shown and the list is left untouched, so the row can be tapped
        // again.
        Common.showToast(activity, message);
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        Common.showToast(activity, activity.getString(R.string.please_check_internet_connection));
    }

    static class BlockHolder extends RecyclerView.ViewHolder {
        ImageView iv_user, iv_unblock;
        TextView tv_name;

        BlockHolder(View itemView) {
            super(itemView);
            iv_user = (ImageView) itemView.findViewById(R.id.iv_blocked_user);
            tv_name = (TextView) itemView.findViewById(R.id.tv_blocked_name);
            iv_unblock = (ImageView) itemView.findViewById(R.id.iv_unblock);
        }
    }
}
