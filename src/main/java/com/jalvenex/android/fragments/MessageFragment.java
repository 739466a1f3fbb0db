/*
 * Shows the chat list as one row per matched user: either that user's latest stored message, or an
 * empty placeholder row when the match has no messages yet. During view setup it registers four
 * local broadcast receivers and requests the matched-user list from the server. onSuccess merges
 * that reply with the local database, and setAdapter sorts the rows newest first and hands them to
 * the adapter. Message and delete broadcasts reload the rows from the database, while unmatch and
 * new-match broadcasts refetch from the server, but only while is_running is true. Selecting rows
 * through the adapter callback shows a bin icon, and its dialog replaces the history of each
 * selected chat with a placeholder.
 */
package com.jalvenex.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.adapters.MessageAdapter;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.Status;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.interfaces.GetUpdatedLatLng;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gets server replies through the ResponseDelegate callbacks and row-selection events from
 * MessageAdapter through getclick.
 */
public class MessageFragment extends Fragment implements ResponseDelegate,MessageAdapter.OnclickListener {
    /**
     * Static flag shared by all instances. The unmatch and new-match receivers refetch the list
     * only while it is true. It is set during view setup and in onResume, and cleared in onPause
     * and onDestroyView.
     */
    public static boolean is_running;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The generated ViewBinder fills this in onCreateView, and onDestroyView sets it back to null.
     */
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.nochat)
    ImageView nochat;
    /**
     * Set as strings by the GetUpdatedLatLng callback. Holds "0.0" until a location arrives.
     */
    private String mlng = "0.0";
    private String mlat = "0.0";
    private View parentView;
    private MessageAdapter.OnclickListener onclickListener;
    private AppCompatActivity _activity;
    /**
     * The rows on screen. onSuccess and the message receiver replace it, and the delete dialog and
     * getclick read each row's selection from it.
     */
    private ArrayList<Chat> finalChatList;
    private MessageAdapter messageadapter;
    private RequestedServiceDataModel requestedServiceDataModel;
    private GetUpdatedLatLng getUpdatedLatLng;
    private AllUsersResponse allUsersResponse;
    private GsonData.Data gsondata;
    private String fromnotiifcationcliked;
    private ImageView iv_bin;

    private DatabaseHelper databaseHelper;
    /**
     * Refetches only when the intent carries a non-empty otheruserid and the screen is running.
     */
    private BroadcastReceiver unMatchUserBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(intent.getStringExtra("otheruserid").equalsIgnoreCase(""))) {
                if (is_running) {
                    serverRequestForGetMatchedList();
                }
            }
        }
    };
    /**
     * Reads no extras: any new_match broadcast triggers a refetch while the screen is running.
     */
    private BroadcastReceiver newMatchBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (is_running) {
                serverRequestForGetMatchedList();
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the inflater does not apply the root's
        // layout params.
        parentView = inflater.inflate(R.layout.fragment_messages, null, false);
        // The host is cast here and again to CommnNavigationActivity in onViewCreated, so the
        // fragment only works inside that activity.
        _activity = (AppCompatActivity) getActivity();

        // Must run before SetBodyFromUI, which uses recyclerView right away.
        ButterKnife.bind(this, parentView);

        SetBodyFromUI();

        return parentView;
    }

    /**
     * Order matters here: gsondata has to be loaded before serverRequestForGetMatchedList, which
     * sends its user id. The receivers are registered before the first fetch starts.
     */
    private void SetBodyFromUI() {
        onclickListener=this;
        // The title and the bin are looked up in the host activity's layout, not in this
        // fragment's view.
        TitleNHeadingTextView title = (TitleNHeadingTextView) getActivity().findViewById(R.id.title);
        iv_bin = (ImageView) getActivity().findViewById(R.id.bin);
        title.setText("Chat");

        // The bin stays hidden until getclick finds a selected row.
        iv_bin.setVisibility(View.GONE);
        Gson gson = new Gson();
        // The current user is read from the JSON stored in preferences under "data". Its name and
        // id go into every placeholder row and into the request.
        gsondata = gson.fromJson(Common.getPreferences(getActivity(), "data"), GsonData.Data.class);


        fromnotiifcationcliked = getActivity().getIntent().getStringExtra("msgtype");

        System.out.println("FROMm" + fromnotiifcationcliked);

        // Both message actions share one receiver, which switches on the action.
        IntentFilter intentFilter = new IntentFilter("com.blikoon.rooster.newmessage");
        intentFilter.addAction("com.blikoon.rooster.sendmemessage");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unMatchUserBroadCastReceiver, new IntentFilter("UN_MATCH_USER"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteChatBroadcastReceiver, new IntentFilter("chatdelete"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMatchBroadCast, new IntentFilter("new_match"));

        // Set before the fetch so that the unmatch and new-match receivers can refetch straight
        // away.
        is_running = true;
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        databaseHelper = DatabaseHelper.getIntance(getActivity());
        // Handed to the activity in onViewCreated. It keeps the latest coordinates as strings.
        getUpdatedLatLng = new GetUpdatedLatLng() {
            @Override
            public void recieveLatLng(Double latitude, Double longitude) {
                mlat = String.valueOf(latitude);
                mlng = String.valueOf(longitude);
                Log.e("HomelatInterface", mlat);
                Log.e("HomelngInterface", mlng);


            }
        };
        serverRequestForGetMatchedList();
        messageadapter =new MessageAdapter(getActivity(),onclickListener);
        recyclerView.setAdapter(messageadapter);

        iv_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteChatDialog();
            }
        });

    }



    /**
     * Both actions reload every chat from the database and pass the whole list to the adapter,
     * instead of adding only the one message. Any other action leaves the list unchanged.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            intent.getStringExtra("b_from");
            String body = intent.getStringExtra("b_body");

            Chat message = new Gson().fromJson(body, Chat.class);

            switch (action) {
                case "com.blikoon.rooster.newmessage":

                    recyclerView.setVisibility(View.VISIBLE);
                    finalChatList = databaseHelper.getChatList();
                    messageadapter.setData(finalChatList);

                    break;
                case "com.blikoon.rooster.sendmemessage":

                    recyclerView.setVisibility(View.VISIBLE);
                    finalChatList = databaseHelper.getChatList();
                    Log.e("SEND_ME_MESSAGE", "ffff");
                    messageadapter.setData(finalChatList);

                    break;
            }

        }
    };

    /**
     * Asks for confirmation. OK replaces each selected chat that has messages with an empty
     * placeholder, so the match stays in the list. Cancel clears the selection. Both buttons then
     * rebuild the rows through setAdapter and hide the bin.
     */
    private void DeleteChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_messages_from_all_selected_sessions);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < finalChatList.size(); i++) {
                    if (finalChatList.get(i).isIs_selected()) {

                        // A selected row that is already a placeholder (empty message) has nothing
                        // to delete, so only its selection is cleared.
                        if (finalChatList.get(i).message.equalsIgnoreCase("")) {
                            finalChatList.get(i).setIs_selected(false);
                        } else {

                            // Removes the friend's stored messages before the placeholder is
                            // inserted.
                            databaseHelper.deteteChat(finalChatList.get(i).frnd_user_id);
                            Chat chat = new Chat();
                            chat.frnd_user_id = finalChatList.get(i).frnd_user_id;
                            // Same placeholder shape that onSuccess builds for a match without
                            // messages: message_id "0", empty message, local_id 0.
                            chat.message_id = "0";
                            chat.message = "";
                            chat.frnd_name = finalChatList.get(i).frnd_name;
                            chat.user_name = gsondata.getName();
                            chat.user_id = gsondata.getUserid();
                            chat.local_id = 0L;
                            chat.readCount = 0;
                            chat.isSend = true;
                            chat.status = Status.SENDING;
                            // The placeholder keeps the match time of the chat it replaces.
                            chat.time = finalChatList.get(i).match_time;
                            chat.match_time = finalChatList.get(i).match_time;
                            // A value per friend, read from preferences under
                            // "self_defeating_time-" followed by the friend's id.
                            chat.self_defeating_time = Common.getPreferencesInteger(getActivity(), "self_defeating_time-" + finalChatList.get(i).frnd_user_id);
                            databaseHelper.insertChat(chat);
                        }


                    }

                }

                // The in-memory list is dropped and reread from the database, so the rows show the
                // deletions and the new placeholders.
                finalChatList.clear();
                finalChatList = databaseHelper.getChatList();
                setAdapter(finalChatList);
                iv_bin.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only clears the selection flags. The database is left untouched.
                for (int i = 0; i < finalChatList.size(); i++) {
                    if (finalChatList.get(i).isIs_selected()) {

                        finalChatList.get(i).setIs_selected(false);
                    }
                }
                setAdapter(finalChatList);
                iv_bin.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Requests the matched users list from the server.
     */
    private void serverRequestForGetMatchedList() {

        // A new RequestedServiceDataModel is built on each call, with this fragment as its
        // delegate. The user id comes from gsondata, so gsondata must already be loaded.
        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        // onSuccess acts only on tag 131, so replies tagged otherwise are ignored.
        baseRequestData.setTag(131);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.setWebServiceType("MATCHED-LIST");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the unmatch and new-match receivers from refetching while the screen is not in
        // front. The message receivers still reload from the database.
        is_running = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        is_running = true;
        // Redraws the rows with the data the adapter already holds and does not refetch. The
        // adapter is null if the view was never set up.
        if (messageadapter != null) {
            messageadapter.notifyDataSetChanged();
        }
        MyApplication.getInstance().trackScreenView("Chat Screen");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CommnNavigationActivity) _activity).setrefrence(getUpdatedLatLng);

        ((CommnNavigationActivity) _activity).SetUpdrawer(2000, "Message");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Receivers are unregistered from the same LocalBroadcastManager instance they were
        // registered with, so no receiver outlives the view.
        is_running = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteChatBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unMatchUserBroadCastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMatchBroadCast);
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

        // Only shows a toast. The rows keep their current state.
        Common.showToast(_activity,getString(R.string.please_check_internet_connection));

    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {

        switch (baseRequestData.getTag()) {
            case 131:
                // The views are unbound once the screen is left; a late reply then changes nothing.
                if (recyclerView == null) {
                    break;
                }
                Gson gson = new Gson();
                // getData holds the matched users returned by the server.
                allUsersResponse = gson.fromJson(json, AllUsersResponse.class);
                if (allUsersResponse.getData().size() > 0) {

                    recyclerView.setVisibility(View.VISIBLE);
                    nochat.setVisibility(View.GONE);
                    databaseHelper.getChatList();
                    finalChatList = new ArrayList<>();
                    finalChatList.clear();
                    // For each matched user, the row is that user's most recent stored message
                    // when the database has messages with them. Otherwise a placeholder is
                    // inserted into the database and shown. For example, three matches where one
                    // has messages give one message row and two new placeholders.
                    for (int i = 0; i < allUsersResponse.getData().size(); i++) {
                            /* if chat exist than show only recent chat*/
                        if (databaseHelper.getChatMessageListUser(allUsersResponse.getData().get(i).getUserid()).size() > 0) {
                            finalChatList.add(databaseHelper.getUserRecentMessageList(allUsersResponse.getData().get(i).getUserid()));
                        }
                        /* If match exist than show chat with having no messages.*/
                        else {

                            Chat chat = new Chat();
                            chat.frnd_user_id = allUsersResponse.getData().get(i).getUserid();
                            chat.message_id = "0";
                            chat.message = "";
                            chat.frnd_name = allUsersResponse.getData().get(i).getName();
                            chat.user_name = gsondata.getName();
                            chat.user_id = gsondata.getUserid();
                            chat.local_id = 0L;
                            chat.readCount = 0;
                            chat.isSend = true;
                            chat.status = Status.SENDING;
                            // Both time and match_time come from the match date dtdate, parsed as
                            // UTC, so placeholder rows sort by when the match was made.
                            chat.time = getTimeStamp(allUsersResponse.getData().get(i).getDtdate());
                            chat.match_time = getTimeStamp(allUsersResponse.getData().get(i).getDtdate());
                            chat.self_defeating_time = Common.getPreferencesInteger(getActivity(), "self_defeating_time-" + allUsersResponse.getData().get(i).getUserid());
                            databaseHelper.insertChat(chat);

                            finalChatList.add(chat);


                        }

                    }
                    setAdapter(finalChatList);
                } else {

                    // With no matches, the no-chat image replaces the list. The adapter's earlier
                    // rows are left as they were.
                    recyclerView.setVisibility(View.GONE);
                    nochat.setVisibility(View.VISIBLE);
                }


                break;
        }
    }

    /**
     * Joins the row ids with commas and passes them to deleteChatList. It then sorts the rows
     * newest first for the adapter, or shows the no-chat image when there are no rows.
     */
    private void setAdapter(ArrayList<Chat> chatArrayList) {

        databaseHelper.getChatList();
        String frnd_user_id = "";
        for (int i = 0; i < chatArrayList.size(); i++) {

            // The leading comma is stripped after the first append only. For ids 12 and 7: ",12"
            // becomes "12", then "12,7" is kept as it is.
            frnd_user_id = frnd_user_id + "," + chatArrayList.get(i).frnd_user_id;

            if (frnd_user_id.startsWith(",")) {
                frnd_user_id = frnd_user_id.substring(1, frnd_user_id.length());
            }

        }

        databaseHelper.deleteChatList(frnd_user_id);

        if (chatArrayList.size() > 0) {
            // Sorted ascending by time and then reversed, which gives newest first: times 100,
            // 300, 200 become 300, 200, 100. Because the sort is stable, reversing leaves rows
            // with equal times in the opposite of their original order.
            Collections.sort(chatArrayList, new Comparator<Chat>() {
                @Override
                public int compare(Chat object1, Chat object2) {
                    return new Long(object1.time).compareTo(new Long(object2.time));
                }
            });
            Collections.reverse(chatArrayList);


            messageadapter.setData(chatArrayList);
        } else {

            recyclerView.setVisibility(View.GONE);
            nochat.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC and returns epoch milliseconds. The default-zone
     * formatting below only feeds the log and does not change the returned value.
     */
    private long getTimeStamp(String time) {
        Date date = null;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The input is read as UTC, so the same string yields the same epoch value on any
            // device.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(time);
            Log.e("timeZone", "" + TimeZone.getDefault()); //the system's default time zone
            sdf.setTimeZone(TimeZone.getDefault());
            String sdate = sdf.format(date);
            Log.e("Date", "" + sdate);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Today is " + date.getTime());
        return date.getTime();
    }

    /**
     * Reloads the rows from the database through a DatabaseHelper obtained from the broadcast's
     * context. The list is read twice, once to test for emptiness and once for the adapter.
     * finalChatList is left as it was.
     */
    BroadcastReceiver deleteChatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(context);

            ArrayList<Chat> chatlist = databaseHelper.getChatList();

            if (chatlist.size() > 0) {
                nochat.setVisibility(View.GONE);
                messageadapter.setData(databaseHelper.getChatList());

            } else {

                recyclerView.setVisibility(View.GONE);
                nochat.setVisibility(View.VISIBLE);
            }


        }
    };

    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        // Views may already be unbound when a late failure arrives after the screen is gone.
        if (recyclerView == null) {
            return;
        }
        // Any failure hides the list and shows the no-chat image.
        recyclerView.setVisibility(View.GONE);
        nochat.setVisibility(View.VISIBLE);
    }

    @Override
    public void getclick(int pos) {
        boolean anySelected=false;
        for (int i = 0; i < finalChatList.size(); i++) {
            if (finalChatList.get(i).isIs_selected()) {

                iv_bin.setVisibility(View.VISIBLE);
                anySelected=true;
            }
            if(!anySelected){
                iv_bin.setVisibility(View.GONE);

            }


        }
    }
}
