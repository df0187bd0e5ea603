/*
 * Shows one account's profile: name, avatar, run and wicket totals and averages, trophy counts
 * overall and per team, win-loss-draw record, streaks, biggest margin and highest score. The
 * constructor stores the account and context. onCreateView inflates the layout, looks up every
 * view, then fills each one from the account's statsList, indexed by UserDetails constants,
 * turning each number into an int and then text. Nothing updates the views after creation, so a
 * changed account needs a new view.
 */
package com.seldenix.projectcricket;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

public class FragmentViewProfile extends Fragment{
    private View rootView;
    UserAccount account;
    Context context;
    CircularImageView pic;

    TextView total_runs, total_wickets, total_wickets_taken, total_runs_given, name;
    TextView avg_runs, avg_wickets, avg_wickets_taken, avg_runs_given;
    TextView total_trophies,record;
    TextView win_streak,best_win_streak;
    TextView highest_total,biggest_win;
    TextView b_trophies, c_trophies, d_trophies, h_trophies, k_trophies, m_trophies, p_trophies, r_trophies;

    /**
     * Account and context are kept in fields and used only when onCreateView runs, so account must
     * be non-null with its statsList filled by then.
     */
    public FragmentViewProfile(Context ctx,UserAccount account){
        this.account = account;
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout
                .fragment_profile_view, container, false);
        total_runs = rootView.findViewById(R.id.total_runs);
        total_wickets = rootView.findViewById(R.id.total_wickets);
        total_wickets_taken = rootView.findViewById(R.id.total_wickets_taken);
        total_runs_given = rootView.findViewById(R.id.total_runs_given);
        avg_runs = rootView.findViewById(R.id.avg_runs);
        avg_wickets = rootView.findViewById(R.id.avg_wickets);
        avg_runs_given = rootView.findViewById(R.id.avg_runs_given);
        avg_wickets_taken = rootView.findViewById(R.id.avg_wickets_taken);
        total_trophies = rootView.findViewById(R.id.trophies_count);
        b_trophies = rootView.findViewById(R.id.b_trophies);
        c_trophies = rootView.findViewById(R.id.c_trophies);
        d_trophies = rootView.findViewById(R.id.d_trophies);
        h_trophies = rootView.findViewById(R.id.h_trophies);
        k_trophies = rootView.findViewById(R.id.k_trophies);
        m_trophies = rootView.findViewById(R.id.m_trophies);
        p_trophies = rootView.findViewById(R.id.p_trophies);
        r_trophies = rootView.findViewById(R.id.r_trophies);
        record = rootView.findViewById(R.id.record);
        win_streak = rootView.findViewById(R.id.winning_streak);
        best_win_streak = rootView.findViewById(R.id.best_winning_streak);
        highest_total = rootView.findViewById(R.id.highest_total);
        biggest_win = rootView.findViewById(R.id.biggest_victory);
        name = rootView.findViewById(R.id.name);
        pic = rootView.findViewById(R.id.pic);


        Log.d("LNNNN", "onCreateView: "+account.statsList.size()+" "+account.username);

        name.setText(""+account.username);
        // Glide loads the image that UserDetails.getImgFromNum maps from the account's avatar id
        // into the circular view, tied to the stored context.
        Glide.with(context).load(UserDetails.getImgFromNum(account.avatarId)).into(pic);
        // Each stat is read by position in statsList, and intValue truncates toward zero, so a
        // stored 12.7 would show as 12.
        total_runs.setText(""+account.statsList.get(UserDetails.TOTAL_RUNS).intValue());
        total_wickets.setText(""+account.statsList.get(UserDetails.TOTAL_WICKETS).intValue());
        total_runs_given.setText(""+account.statsList.get(UserDetails.TOTAL_RUNS_GIVEN).intValue());
        total_wickets_taken.setText(""+account.statsList.get(UserDetails.TOTAL_WICKETS_TAKEN).intValue());

        // Run averages are shown as whole numbers, with no tenths split off.
        avg_runs.setText(""+account.statsList.get(UserDetails.AVG_RUNS_MATCH).intValue());
        // averages are stored multiplied by ten, shown with one decimal place
        avg_wickets.setText(""+account.statsList.get(UserDetails.AVG_WICKETS_MATCH).intValue()/10+"."+account.statsList.get(UserDetails.AVG_WICKETS_MATCH).intValue()%10);
        avg_runs_given.setText(""+account.statsList.get(UserDetails.AVG_RUNS_GIVEN_MATCH).intValue());
        // Uses the same tenths scheme as wickets: a stored 27 gives 27/10 = 2 and 27%10 = 7, shown
        // as "2.7", and a stored 5 shows "0.5".
        avg_wickets_taken.setText(""+account.statsList.get(UserDetails.AVG_WICKETS_TAKEN_MATCH).intValue()/10+"."+account.statsList.get(UserDetails.AVG_WICKETS_TAKEN_MATCH).intValue()%10);

        // The overall trophy count reads the TOTAL_POINTS entry, and the lines below fill the
        // eight letter-named views from the per-team point entries.
        total_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_POINTS).intValue());
        b_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_RCB_PTS).intValue());
        c_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_CSK_PTS).intValue());
        d_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_DC_PTS).intValue());
        h_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_SRH_PTS).intValue());
        k_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_KKR_PTS).intValue());
        m_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_MI_PTS).intValue());
        p_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_KXIP_PTS).intValue());
        r_trophies.setText(""+account.statsList.get(UserDetails.TOTAL_RR_PTS).intValue());

        // Joins wins, losses and draws with hyphens, so 5, 3 and 1 give "5-3-1".
        record.setText(""+account.statsList.get(UserDetails.TOTAL_WINS).intValue()+"-"+account.statsList.get(UserDetails.TOTAL_LOSSES).intValue()+"-"+account.statsList.get(UserDetails.TOTAL_DRAWS).intValue());
        win_streak.setText(""+account.statsList.get(UserDetails.CURR_WIN_STREAK).intValue());
        best_win_streak.setText(""+account.statsList.get(UserDetails.BEST_WIN_STREAK).intValue());

        // The margin is shown in runs with a fixed suffix, so 42 becomes "42 RUNS".
        biggest_win.setText(""+account.statsList.get(UserDetails.BIGGEST_VICTORY_MARGIN).intValue()+" RUNS");
        // The highest score is shown as runs over wickets, so 180 and 6 give "180 / 6".
        highest_total.setText(""+account.statsList.get(UserDetails.HIGHEST_SCORE_RUNS).intValue()+" / "+account.statsList.get(UserDetails.HIGHEST_SCORE_WICKETS).intValue());

        return rootView;
    }
}
