package com.jalvenex.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.jalvenex.android.R;
import com.jalvenex.android.response.gettersetter.SuperLike;

import java.util.ArrayList;

/**
 * The membership plan list. Membership plans come in the same model as super-like plans (with
 * number_of_superlike holding the months) and are shown and picked the same way, so this is
 * SuperLikePlanAdapter with the tiles labelled in months.
 */
public class MembershipPlanAdapter extends SuperLikePlanAdapter {

    public MembershipPlanAdapter(Activity activity, ArrayList<SuperLike.DataSuperLike> list, getClickCallback getClickCallback) {
        super(activity, list, getClickCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int months = Integer.parseInt(list.get(position).getNumber_of_superlike());
        ((Planholder) holder).monthtext.setText(contextd.getResources().getQuantityString(R.plurals.plan_months, months));
    }

    public interface getClickCallback extends SuperLikePlanAdapter.getClickCallback {
    }
}
