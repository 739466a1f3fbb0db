/*
 * Shows super-like purchase plans as cards that are each one third of the usable screen width,
 * with the quantity and the price per super-like. Only one plan can be selected at a time.
 * selected_position is the single source of truth, and it is copied into each item's is_selected
 * flag on every bind. A click updates the selection, redraws the whole list and reports the
 * clicked position through getClickCallback.
 */
package com.jalvenex.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.response.gettersetter.SuperLike;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SuperLikePlanAdapter extends RecyclerView.Adapter {

    Context contextd;
    ArrayList<SuperLike.DataSuperLike> list;
    int width = 0;
    /**
     * -1 means no plan has been selected yet.
     */
    Integer selected_position = -1;
    private getClickCallback getClickCallback;
    public SuperLikePlanAdapter(Context contextd, ArrayList<SuperLike.DataSuperLike> list, getClickCallback getClickCallback) {
        this.contextd = contextd;
        this.list = list;
        this.width = Common.getWidth(contextd);
        this.getClickCallback = getClickCallback;
        Log.log("Width", width + "");
        // The usable width is the screen width minus the padding on both sides. For example, 1080
        // px with 32 px of padding on each side gives 1016 px.
        width = width-(int)(contextd.getResources().getDimension(R.dimen.main_padding_left_right)*2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(contextd).inflate(R.layout.item_getwinks, parent, false);
        return new Planholder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Integer division splits the usable width into three card widths: 1016 / 3 = 338 px.
        ViewGroup.LayoutParams mparm = new ViewGroup.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((Planholder) holder).ll_parent.setLayoutParams(mparm);
        ((Planholder) holder).no_month.setText(list.get(position).getNumber_of_superlike());
        DecimalFormat df = new DecimalFormat("0.00");
        ((Planholder) holder).price_plan.setText("US$ "+df.format(Float.parseFloat(list.get(position).getAmount())/Float.parseFloat(list.get(position).getNumber_of_superlike()))+" "+contextd.getString(R.string.each));

        // Every item's flag is overwritten from selected_position on each bind, so flags set
        // elsewhere only last until the next redraw.
        if (position == selected_position) {
            list.get(position).setIs_selected(true);
        } else {
            list.get(position).setIs_selected(false);
        }
        if (list.get(position).isIs_selected()) {
            ((Planholder) holder).ll_parent.setSelected(true);
            ((Planholder) holder).monthtext.setSelected(true);
            ((Planholder) holder).no_month.setSelected(true);
            ((Planholder) holder).price_plan.setSelected(true);
        } else {
            ((Planholder) holder).ll_parent.setSelected(false);
            ((Planholder) holder).monthtext.setSelected(false);
            ((Planholder) holder).no_month.setSelected(false);
            ((Planholder) holder).price_plan.setSelected(false);
        }

        ((Planholder) holder).ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the plan that is already selected changes nothing, but the list is
                // still redrawn and the callback still fires.
                if(list.get(position).isIs_selected()){

                }else if(list.get(position).isIs_selected()==false){
                    list.get(position).setIs_selected(true);
                    if (selected_position != position){
                        if(selected_position!=-1)
                        {
                            // The previously selected plan is cleared before selected_position
                            // moves to this one.
                            list.get(selected_position).setIs_selected(false);
                        }
                        selected_position = position;

                    }
                }
                notifyDataSetChanged();
                // Reports the position that was captured when this card was bound.
                getClickCallback.getclick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class Planholder extends RecyclerView.ViewHolder {
        TextView monthtext, no_month, price_plan;
        RelativeLayout ll_parent;

        public Planholder(View itemView) {
            super(itemView);
            monthtext = (TextView) itemView.findViewById(R.id.monthtext);
            no_month = (TextView) itemView.findViewById(R.id.no_month);
            price_plan = (TextView) itemView.findViewById(R.id.price_plan);
            ll_parent = (RelativeLayout) itemView.findViewById(R.id.ll_parent);
        }
    }

    /**
     * Implemented by the caller to learn which plan was tapped.
     */
    public interface getClickCallback{
        void getclick(int position);
    }
}
