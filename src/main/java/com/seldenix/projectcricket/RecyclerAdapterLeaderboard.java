package com.seldenix.projectcricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

/**
 * One row per player, in list order, so the list must already be ranked. The list is kept by
 * reference, not copied, so later changes to it show only after the adapter is notified.
 */
public class RecyclerAdapterLeaderboard extends RecyclerView.Adapter<RecyclerAdapterLeaderboard.ViewHolder> {
    private Context context;

    ArrayList<MinimalUserAccount> users;


    public RecyclerAdapterLeaderboard(Context ctx, ArrayList<MinimalUserAccount> users){
        context = ctx;
        this.users = users;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_leaderboard,parent,false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The empty-string concatenation matters: setText(int) would treat the number as a string
        // resource id.
        holder.rank.setText("" + (position + 1));
        Glide.with(context).load(UserDetails.getImgFromNum(users.get(position).avatarId)).into(holder.avatar);
        holder.name.setText("" + users.get(position).username);
        Glide.with(context).load(R.drawable.trophy_img_yellow).into(holder.trophyImg);
        holder.trophies.setText("" + users.get(position).currTrophies);
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the child views once per inflated item so rebinding doesn't search the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView rank;
        CircularImageView avatar;
        TextView name;
        ImageFilterView trophyImg;
        TextView trophies;

        public ViewHolder(View itemView){
            super(itemView);

            // Each field's type must match the view type declared for that id in item_leaderboard.
            rank = itemView.findViewById(R.id.leaderboard_rank);
            avatar = itemView.findViewById(R.id.leaderboard_pic);
            name = itemView.findViewById(R.id.leaderboard_name);
            trophyImg = itemView.findViewById(R.id.leaderboard_trophy_img);
            trophies = itemView.findViewById(R.id.leaderboard_trophies);
        }

    }

}
