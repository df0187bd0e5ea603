/*
 * Firestore account record that is written to the Users collection when an account is created. Its
 * public fields become the document fields, and the empty constructor lets Firestore build
 * instances when reading documents back.
 */
package com.seldenix.projectcricket;

import java.util.ArrayList;

public class UserAccount {
    public String unique_key;
    public String username;
    public String email;
    public ArrayList<Integer> statsList;
    public int avatarId;
    public int currTrophies;

    public UserAccount(String key, String name, String email, int avatarId, ArrayList<Integer> stats, int currTrophies){
        this.unique_key = key;
        this.username = name;
        this.email = email;
        this.avatarId = avatarId;
        this.statsList = stats;
        this.currTrophies = currTrophies;
    }

    /**
     * Firestore needs a public no-argument constructor to turn documents back into this class.
     */
    public UserAccount(){

    }


}
