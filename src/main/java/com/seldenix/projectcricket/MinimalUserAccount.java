package com.seldenix.projectcricket;

/**
 * Shape of a document in the MinimalUsers collection: the four fields of an account that the
 * leaderboard lists. Public fields let Firestore map them by name.
 */
public class MinimalUserAccount {
    public String unique_key;
    public String username;
    public int avatarId;
    public int currTrophies;

    public MinimalUserAccount(String key, String name, int avatarId, int currTrophies){
        this.unique_key = key;
        this.username = name;
        this.avatarId = avatarId;
        this.currTrophies = currTrophies;
    }

    /**
     * No-argument constructor needed for Firestore to build objects from documents.
     */
    public MinimalUserAccount(){

    }


}
