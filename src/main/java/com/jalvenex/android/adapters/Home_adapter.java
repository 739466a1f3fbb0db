/*
 * Feeds the towns grid. Each cell shows a town's name and address. A tap on the cell calls
 * openTown on the hosting CommnNavigationActivity with the town's id and name. The cell's map icon
 * starts MapActivity with two extras: this town as "selected_town" and the whole current list as
 * "all_town". setData swaps in a new list and redraws the grid.
 */
package com.jalvenex.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.activities.MapActivity;
import com.jalvenex.android.response.gettersetter.TownsResponse;

import java.util.ArrayList;

/**
 * The towns grid of HomeFragment. Tapping a cell shows that town's users in the host
 * CommnNavigationActivity; the cell's map pin opens MapActivity with this town apart from the
 * rest of the list.
 */
public class Home_adapter extends BaseAdapter {

    private final Activity activity;
    /**
     * May be null until data arrives, and getCount then reports 0 cells.
     */
    private ArrayList<TownsResponse.Data> towns;

    public Home_adapter(Activity activity, ArrayList<TownsResponse.Data> towns) {
        this.activity = activity;
        this.towns = towns;
    }

    /**
     * The new list replaces the reference outright. Later map taps send this list as "all_town".
     */
    public void setData(ArrayList<TownsResponse.Data> towns) {
        this.towns = towns;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return towns == null ? 0 : towns.size();
    }

    @Override
    public Object getItem(int position) {
        return towns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; recycled cells are refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_town, parent, false);
        }
        final TownsResponse.Data town = towns.get(position);
        ((TextView) convertView.findViewById(R.id.tv_town_name)).setText(town.getTown_name());
        ((TextView) convertView.findViewById(R.id.tv_town_address)).setText(town.getAddress());

        // Both listeners are set again on every call because convertView is recycled. The cast
        // means the adapter works only when its Activity is a CommnNavigationActivity, and a tap
        // in any other host throws ClassCastException.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CommnNavigationActivity) activity).openTown(town.getTown_id(), town.getTown_name());
            }
        });
        ImageView iv_map = (ImageView) convertView.findViewById(R.id.iv_town_map);
        iv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MapActivity.class);
                // Both the town and the whole list travel inside the intent as extras, so their
                // types must be ones an Intent can carry.
                intent.putExtra("selected_town", town);
                intent.putExtra("all_town", towns);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return convertView;
    }
}
