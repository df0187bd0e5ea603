/*
 * Holds the signed-in user's profile as static, process-wide state, plus helpers around it. The
 * int fields are not stat values but distinct numeric codes, 0 through 24, one per statistic and
 * per team trophy tally; getTeamTrophyCode picks one of the trophy codes for a winning team.
 * generateUniqueKey builds a random 20-character key. getNumFromImage and getImgFromNum translate
 * between avatar views, avatar numbers 1 to 36 and drawable resources, so a tapped avatar can be
 * stored as a number and drawn again later. Every field is static and non-final, so any write is
 * seen by all callers.
 */
package com.seldenix.projectcricket;

import androidx.constraintlayout.utils.widget.ImageFilterView;

public class UserDetails {

    /**
     * Both account references start null and stay null until other code assigns them, so readers
     * must check before use.
     */
    public static UserAccount currentAccount = null;
    public static MinimalUserAccount minimalCurrentAccount = null;

    public static String userName;
    public static String email;
    public static String uniqueKey;
    /**
     * Defaults to 0, the same value the avatar helpers below return for an unrecognised input.
     */
    public static int Avatarimg;

    // User Stats Fields

    public static int TOTAL_LOSSES = 1;
    public static int TOTAL_DRAWS = 2;
    /**
     * The stat codes cover 0 through 16 with no gaps; TOTAL_WINS takes 0 even though it is
     * declared after the loss and draw codes. Because the fields are not final, reassigning one
     * could make two stats share a code.
     */
    public static int TOTAL_WINS = 0;

    public static int CURR_WIN_STREAK = 3;
    public static int BEST_WIN_STREAK = 4;

    public static int HIGHEST_SCORE_RUNS = 5;
    public static int HIGHEST_SCORE_WICKETS = 6;
    public static int BIGGEST_VICTORY_MARGIN = 7;

    public static int AVG_RUNS_MATCH = 8;
    public static int AVG_WICKETS_MATCH = 9;
    public static int AVG_RUNS_GIVEN_MATCH = 10;
    public static int AVG_WICKETS_TAKEN_MATCH = 11;

    public static int TOTAL_RUNS = 12;
    public static int TOTAL_WICKETS = 13;
    public static int TOTAL_RUNS_GIVEN = 14;
    public static int TOTAL_WICKETS_TAKEN = 15;

    public static int TOTAL_POINTS = 16;

    // Trophy point codes per team

    public static int TOTAL_KKR_PTS = 17;
    /**
     * Together with TOTAL_KKR_PTS above, the trophy codes take 17 through 24, carrying on from the
     * stat codes so that no trophy code equals a stat code.
     */
    public static int TOTAL_CSK_PTS = 18;
    public static int TOTAL_KXIP_PTS = 19;
    public static int TOTAL_RCB_PTS = 20;
    public static int TOTAL_RR_PTS = 21;
    public static int TOTAL_DC_PTS = 22;
    public static int TOTAL_MI_PTS = 23;
    public static int TOTAL_SRH_PTS = 24;

    /**
     * Draws each of the 20 characters independently and uniformly from the 62 letters and digits
     * below, so the result is always exactly 20 characters long.
     */
    public static String generateUniqueKey() {
        String alpha_numerics = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder sb = new StringBuilder(20);
        for(int i = 0; i < 20; i++) {
            // Math.random() is in [0, 1), so the product is below 62 and the cast yields 0 to 61,
            // always a valid index; for example 0.5 gives 31, which is 'f'.
            int index = (int)(alpha_numerics.length() * Math.random());
            sb.append(alpha_numerics.charAt(index));
        }
        return sb.toString();
    }

    /**
     * Checks the winner's name against each TeamList entry in turn and returns the trophy code of
     * the first match. A null winner throws NullPointerException when its name is read.
     */
    public static int getTeamTrophyCode(Team winner) {
        if(winner.name == (TeamList.Bangalore.name)) {
            return TOTAL_RCB_PTS;
        }
        else if(winner.name == (TeamList.Chennai.name)) {
            return TOTAL_CSK_PTS;
        }
        else if(winner.name == (TeamList.Delhi.name)) {
            return TOTAL_DC_PTS;
        }
        else if(winner.name == (TeamList.Hyderabad.name)) {
            return TOTAL_SRH_PTS;
        }
        else if(winner.name == (TeamList.Kolkata.name)) {
            return TOTAL_KKR_PTS;
        }
        else if(winner.name == (TeamList.Mumbai.name)) {
            return TOTAL_MI_PTS;
        }
        else if(winner.name == (TeamList.Punjab.name)) {
            return TOTAL_KXIP_PTS;
        }
        else if(winner.name == (TeamList.Rajasthan.name)) {
            return TOTAL_RR_PTS;
        }
        else {
            // 1002 lies outside the 0 to 24 range of every code field's initial value, so callers
            // can tell that no team matched.
            return 1002; // unknown team
        }
    }

    /**
     * Maps avatar numbers 1 to 36 to the drawable resource with the same two-digit suffix; for
     * example 7 gives R.drawable.avatar07. Zero, negative numbers and anything above 36 fall
     * through to the default.
     */
    public static int getImgFromNum(int avatarmod){
        int idx;
        switch(avatarmod){
            case 1:
                idx = R.drawable.avatar01;
                break;
            case 2:
                idx = R.drawable.avatar02;
                break;
            case 3:
                idx = R.drawable.avatar03;
                break;
            case 4:
                idx = R.drawable.avatar04;
                break;
            case 5:
                idx = R.drawable.avatar05;
                break;
            case 6:
                idx = R.drawable.avatar06;
                break;
            case 7:
                idx = R.drawable.avatar07;
                break;
            case 8:
                idx = R.drawable.avatar08;
                break;
            case 9:
                idx = R.drawable.avatar09;
                break;
            case 10:
                idx = R.drawable.avatar10;
                break;
            case 11:
                idx = R.drawable.avatar11;
                break;
            case 12:
                idx = R.drawable.avatar12;
                break;
            case 13:
                idx = R.drawable.avatar13;
                break;
            case 14:
                idx = R.drawable.avatar14;
                break;
            case 15:
                idx = R.drawable.avatar15;
                break;
            case 16:
                idx = R.drawable.avatar16;
                break;
            case 17:
                idx = R.drawable.avatar17;
                break;
            case 18:
                idx = R.drawable.avatar18;
                break;
            case 19:
                idx = R.drawable.avatar19;
                break;
            case 20:
                idx = R.drawable.avatar20;
                break;
            case 21:
                idx = R.drawable.avatar21;
                break;
            case 22:
                idx = R.drawable.avatar22;
                break;
            case 23:
                idx = R.drawable.avatar23;
                break;
            case 24:
                idx = R.drawable.avatar24;
                break;
            case 25:
                idx = R.drawable.avatar25;
                break;
            case 26:
                idx = R.drawable.avatar26;
                break;
            case 27:
                idx = R.drawable.avatar27;
                break;
            case 28:
                idx = R.drawable.avatar28;
                break;
            case 29:
                idx = R.drawable.avatar29;
                break;
            case 30:
                idx = R.drawable.avatar30;
                break;
            case 31:
                idx = R.drawable.avatar31;
                break;
            case 32:
                idx = R.drawable.avatar32;
                break;
            case 33:
                idx = R.drawable.avatar33;
                break;
            case 34:
                idx = R.drawable.avatar34;
                break;
            case 35:
                idx = R.drawable.avatar35;
                break;
            case 36:
                idx = R.drawable.avatar36;
                break;
            default:
                // 0 is never a valid Android resource id, so it marks "no avatar" for callers
                // rather than pointing at an image.
                idx = 0;
                break;
        }
        return idx;
    }

    /**
     * Does the reverse of getImgFromNum by reading the view's id: view av07 gives 7, and
     * getImgFromNum(7) then gives avatar07, so the two calls together carry a picked view to its
     * drawable.
     */
    public static int getNumFromImage(ImageFilterView conf){
        int idx;
        switch(conf.getId()){
            case R.id.av01:
                idx = 1;
                break;
            case R.id.av02:
                idx = 2;
                break;
            case R.id.av03:
                idx = 3;
                break;
            case R.id.av04:
                idx = 4;
                break;
            case R.id.av05:
                idx = 5;
                break;
            case R.id.av06:
                idx = 6;
                break;
            case R.id.av07:
                idx = 7;
                break;
            case R.id.av08:
                idx = 8;
                break;
            case R.id.av09:
                idx = 9;
                break;
            case R.id.av10:
                idx = 10;
                break;
            case R.id.av11:
                idx = 11;
                break;
            case R.id.av12:
                idx = 12;
                break;
            case R.id.av13:
                idx = 13;
                break;
            case R.id.av14:
                idx = 14;
                break;
            case R.id.av15:
                idx = 15;
                break;
            case R.id.av16:
                idx = 16;
                break;
            case R.id.av17:
                idx = 17;
                break;
            case R.id.av18:
                idx = 18;
                break;
            case R.id.av19:
                idx = 19;
                break;
            case R.id.av20:
                idx = 20;
                break;
            case R.id.av21:
                idx = 21;
                break;
            case R.id.av22:
                idx = 22;
                break;
            case R.id.av23:
                idx = 23;
                break;
            case R.id.av24:
                idx = 24;
                break;
            case R.id.av25:
                idx = 25;
                break;
            case R.id.av26:
                idx = 26;
                break;
            case R.id.av27:
                idx = 27;
                break;
            case R.id.av28:
                idx = 28;
                break;
            case R.id.av29:
                idx = 29;
                break;
            case R.id.av30:
                idx = 30;
                break;
            case R.id.av31:
                idx = 31;
                break;
            case R.id.av32:
                idx = 32;
                break;
            case R.id.av33:
                idx = 33;
                break;
            case R.id.av34:
                idx = 34;
                break;
            case R.id.av35:
                idx = 35;
                break;
            case R.id.av36:
                idx = 36;
                break;
            default:
                // A view that is not one of the 36 avatar views gives 0, which getImgFromNum in
                // turn maps to the "no resource" id 0.
                idx = 0;
                break;
        }
        return idx;
    }


}
