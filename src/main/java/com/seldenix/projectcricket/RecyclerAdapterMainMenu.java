/*
 * Shows one row per Team in a RecyclerView on the main menu. onCreateViewHolder inflates
 * item_mainmenu_team, and ViewHolder looks up its views once per row. onBindViewHolder then fills
 * those views from the Team at the bound position, using Glide for images and TeamList helpers to
 * choose bar drawables and the run text colour.
 */
package com.seldenix.projectcricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerAdapterMainMenu extends RecyclerView.Adapter<RecyclerAdapterMainMenu.ViewHolder> {
    private Context context;

    /**
     * Held by reference, not copied, so later changes to the caller's list show up here once the
     * adapter is notified.
     */
    ArrayList<Team> teams;

    MediaPlayers player;


    public RecyclerAdapterMainMenu(Context ctx, ArrayList<Team> teams, MediaPlayers player){
        context = ctx;
        this.teams = teams;
        this.player = player;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row's layout params without adding
        // the view, because RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mainmenu_team,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Glide.with(context).load(teams.get(position).logoSrc).into(holder.logo);

        Glide.with(context).load(teams.get(position).backSrc).into(holder.background_img);

        // dontTransform draws the ball image without Glide's transformation for the view's scale
        // type.
        Glide.with(context).load(teams.get(position).bigballSrc).dontTransform().into(holder.ball);

        // Concatenation turns the int into a String, because setText(int) would read the number as
        // a string resource id. SetTextColorTextview then parses the text back, so it has to stay
        // a plain integer: freehitZone 6 gives "6" and the colour for case 6.
        holder.run.setText("" + teams.get(position).freehitZone);
        TeamList.SetTextColorTextview(holder.run);

        // The duration and count bar images come from TeamList. For example, a freehitDuration of
        // 15000 loads sec15, and a timeoutCount of 3 loads count3.
        Glide.with(context).load(TeamList.GetDurationBarSrc(teams.get(position).freehitDuration)).into(holder.freeHitDuration);
        Glide.with(context).load(TeamList.GetDurationBarSrc(teams.get(position).timeoutDuration)).into(holder.timeOutDuration);

        Glide.with(context).load(TeamList.GetCountBarSrc(teams.get(position).freehitCount)).into(holder.freeHitCount);
        Glide.with(context).load(TeamList.GetCountBarSrc(teams.get(position).timeoutCount)).into(holder.timeOutCount);

    }


    @Override
    public int getItemCount() {
        return teams.size();
    }

    /**
     * Caches the row's views so onBindViewHolder does not search the view tree on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageFilterView logo;
        ImageFilterView ball;
        ImageFilterView timeOutDuration;
        ImageFilterView timeOutCount;
        ImageFilterView freeHitDuration;
        ImageFilterView freeHitCount;
        TextView run;
        ImageFilterView background_img;

        public ViewHolder(View itemView){
            super(itemView);

            // Each field's type must match the view type declared for that id in
            // item_mainmenu_team.
            logo = itemView.findViewById(R.id.logo);
            ball = itemView.findViewById(R.id.ball_img);
            timeOutDuration = itemView.findViewById(R.id.timeout_duration_img);
            timeOutCount = itemView.findViewById(R.id.timeout_count_img);
            freeHitDuration = itemView.findViewById(R.id.freehit_duration_img);
            freeHitCount = itemView.findViewById(R.id.freehit_count_img);
            run = itemView.findViewById(R.id.runs_img);
            background_img = itemView.findViewById(R.id.background_img);


        }

    }



}
