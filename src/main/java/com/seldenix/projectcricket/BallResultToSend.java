/*
 * Mutable holder of five values, read and written through public fields or matching getters and
 * setters: a number, runs, a team label, a time and an all-out value, all longs except the string
 * label.
 */
package com.seldenix.projectcricket;

public class BallResultToSend {
    public long number;
    public long runs;
    public String teamActivate;
    public long time;
    public long allout;
    public BallResultToSend() {
    }

    /**
     * Argument order is number, team, runs, time, allout, which differs from the field order, so
     * callers must follow this signature.
     */
    public BallResultToSend(long number, String teamActivate, long runs, long time,long allout) {
        this.number = number;
        this.teamActivate = teamActivate;
        this.runs = runs;
        this.time = time;
        this.allout=allout;
    }

    public long getNumber() {
        return number;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getTeamActivate() {
        return teamActivate;
    }

    public long getAllout() {
        return allout;
    }

    public void setAllout(long allout) {
        this.allout = allout;
    }

    public void setTeamActivate(String teamActivate) {
        this.teamActivate = teamActivate;
    }

    public long getRuns() {
        return runs;
    }

    public void setRuns(long runs) {
        this.runs = runs;
    }
}
