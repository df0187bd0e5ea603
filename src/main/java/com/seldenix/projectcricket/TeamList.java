/*
 * Defines the fixed teams as shared static Team instances and gives helpers that find a team by
 * name and map its rule values to drawables and text colours. The adapter passes raw Team fields
 * through these helpers when it binds a row. Because the instances are shared, any change to a
 * public field affects every screen that uses that team.
 */
package com.seldenix.projectcricket;

import android.graphics.Color;
import android.widget.TextView;

public class TeamList {


    //Kolkata entry
    static Team Kolkata = new Team("Kolkata", R.drawable.ball_kkr, R.drawable.box_kkr, R.drawable.border_kkr, Color.parseColor("#FFC107"),
            R.drawable.kkr_left_curved,R.drawable.kkr_right_curved,2,2,5000,5000,6,R.drawable.kolkata_logo, R.drawable.bigball_kkr, R.drawable.darkgrey_background,R.drawable.ball_kkr_alt,R.drawable.bigball_kkr_alt);
    //Bangalore entry
    static Team Bangalore = new Team("Bangalore", R.drawable.ball_rcb, R.drawable.box_rcb, R.drawable.border_rcb, Color.parseColor("#D1AB3E"),
            R.drawable.rcb_left_curved,R.drawable.rcb_right_curved,1,1,15000,5000,6,R.drawable.bangalore_logo, R.drawable.bigball_rcb, R.drawable.darkgreen_background,R.drawable.ball_rcb_alt,R.drawable.bigball_rcb_alt);
    //Punjab entry
    static Team Punjab = new Team("Punjab", R.drawable.ball_kxip, R.drawable.box_kxip, R.drawable.border_kxip, Color.parseColor("#DCDDDF"),
            R.drawable.kxip_left_curved,R.drawable.kxip_right_curved,2,1,5000,10000,4,R.drawable.punjab_logo, R.drawable.bigball_kxip, R.drawable.darkblue_background,R.drawable.ball_kxip_alt,R.drawable.bigball_kxip_alt);
    //Delhi entry
    static Team Delhi = new Team("Delhi",R.drawable.ball_dc, R.drawable.box_dc, R.drawable.border_dc, Color.parseColor("#ffffff"),
            R.drawable.dc_left_curved,R.drawable.dc_right_curved,2,1,7000,7000,4,R.drawable.delhi_logo, R.drawable.bigball_dc, R.drawable.darkred_background,R.drawable.ball_dc_alt,R.drawable.bigball_dc_alt);
    //Mumbai entry
    static Team Mumbai = new Team("Mumbai", R.drawable.ball_mi, R.drawable.box_mi, R.drawable.border_mi, Color.parseColor("#d1ab3e"),
            R.drawable.mi_left_curved,R.drawable.mi_right_curved,1,1,10000,7000,6,R.drawable.mumbai_logo, R.drawable.bigball_mi, R.drawable.darkpink_background,R.drawable.ball_mi_alt,R.drawable.bigball_mi_alt);
    //Rajasthan entry
    static Team Rajasthan = new Team("Rajasthan", R.drawable.ball_rr, R.drawable.box_rr, R.drawable.border_rr, Color.parseColor("#cba92b"),
            R.drawable.rr_left_curved,R.drawable.rr_right_curved,2,3,5000,5000,3,R.drawable.rajasthan_logo, R.drawable.bigball_rr, R.drawable.darkorange_background,R.drawable.ball_rr_alt,R.drawable.bigball_rr_alt);
    //Chennai entry
    static Team Chennai = new Team("Chennai", R.drawable.ball_csk, R.drawable.box_csk, R.drawable.border_csk, Color.parseColor("#3F51B5"),
            R.drawable.csk_left_curved, R.drawable.csk_right_curved,2,2,7000,7000,4,R.drawable.chennai_logo, R.drawable.bigball_csk, R.drawable.darkgold_background,R.drawable.ball_csk_alt,R.drawable.bigball_csk_alt);
    //Hyderabad entry
    static Team Hyderabad = new Team("Hyderabad",R.drawable.ball_srh, R.drawable.box_srh, R.drawable.border_srh, Color.parseColor("#000000"),
            R.drawable.srh_left_curved,R.drawable.srh_right_curved,3,2,5000,5000,3,R.drawable.hyderabad_logo, R.drawable.bigball_srh, R.drawable.darkpurple_background,R.drawable.ball_srh_alt,R.drawable.bigball_srh_alt);


    /**
     * Eight teams in this display order. Code that indexes the array depends on this order, not on
     * the order of the declarations above.
     */
    public static Team teams[] ={Hyderabad,Mumbai,Bangalore,Delhi, Punjab, Chennai, Kolkata, Rajasthan};



    /**
     * Returns the shared instance whose name equals the argument exactly. For example, "Delhi"
     * gives Delhi, while "delhi" or an unknown name gives null. A null argument throws
     * NullPointerException because equals is called on it.
     */
    public static Team getTeamFromName(String name) {
        Team team = null;

        if (name.equals(Kolkata.name))
            team = Kolkata;
        else if (name.equals(Chennai.name))
            team = Chennai;
        else if (name.equals(Bangalore.name))
            team = Bangalore;
        else if (name.equals(Punjab.name))
            team = Punjab;
        else if (name.equals(Delhi.name))
            team = Delhi;
        else if (name.equals(Mumbai.name))
            team = Mumbai;
        else if (name.equals(Rajasthan.name))
            team = Rajasthan;
        else if (name.equals(Hyderabad.name))
            team = Hyderabad;

        return team;
    }

    public static void SetTextColorTextview(TextView T) {
        // The text must be a plain integer, or parseInt throws NumberFormatException. The adapter
        // meets this rule by setting freehitZone as text.
        int runs = Integer.parseInt(T.getText().toString());
        // Only 3, 4 and 6 get a colour. Any other value keeps the TextView's current colour, so a
        // recycled row can keep the colour from its last bind.
        switch (runs) {
            case 3:
                T.setTextColor(Color.parseColor("#FDD835"));
                break;
            case 4:
                T.setTextColor(Color.parseColor("#FFA726"));
                break;
            case 6:
                T.setTextColor(Color.parseColor("#E53935"));
                break;
        }

    }

    public static int GetCountBarSrc(long count) {
        // The long is cast to int before the switch, because Java does not allow switch on long.
        int num = (int) count;
        switch (num) {
            case 1:
                return R.drawable.count1;
            case 2:
                return R.drawable.count2;
            case 3:
                return R.drawable.count3;
            // Any count other than 1, 2 or 3, including 0, returns 0 instead of a drawable id.
            default:
                return 0;
        }
    }

    public static int GetDurationBarSrc(int duration) {
        // Only the four durations used by the teams have images; for example, 7000 returns sec7.
        switch (duration) {
            case 5000: {
                return R.drawable.sec5;
            }
            case 7000: {
                return R.drawable.sec7;
            }
            case 10000: {
                return R.drawable.sec10;
            }
            case 15000: {
                return R.drawable.sec15;
            }

            // Any other duration returns 0 instead of a drawable id.
            default:
                return 0;
        }
    }
}
