/*
 * Holds one team's settings: the drawable resource ids for its ball, box, border, curved pieces,
 * logo, big ball, background and alternate balls, plus its text colour and free-hit and timeout
 * rules. The constructor copies each argument into the field of the same meaning, and color goes
 * into textcolor. TeamList creates the instances and turns the rule numbers into images.
 */
package com.seldenix.projectcricket;

public class Team {
    /**
     * Package-private. TeamList.getTeamFromName compares it with exact, case-sensitive equals.
     */
    String name;
    public int ballsrc;
    public int boxsrc;
    public int bordersrc;
    public int textcolor;
    public int leftcurvedsrc, rightcurvedsrc;
    /**
     * The counts go through TeamList.GetCountBarSrc, which only has images for 1, 2 and 3.
     */
    public long freehitCount;
    public long timeoutCount;
    /**
     * GetDurationBarSrc only has images for 5000, 7000, 10000 and 15000.
     */
    public int freehitDuration;
    public int timeoutDuration;
    /**
     * Shown as the row's run text. TeamList gives it a colour only for 3, 4 or 6.
     */
    public int freehitZone;
    public int logoSrc;
    public int bigballSrc;
    public int backSrc;
    public int altBallSrc;
    public int altBigBallSrc;

    public Team(String name, int ballsrc, int boxsrc, int bordersrc, int color, int leftcurvedsrc, int rightcurvedsrc,
                long freehitCount, long timeoutCount, int freehitDuration, int timeoutDuration, int freehitZone,int logoSrc, int bigballSrc,
                int backSrc, int altBallSrc, int altBigBallSrc){
        this.name = name;
        this.ballsrc = ballsrc;
        this.boxsrc = boxsrc;
        this.bordersrc = bordersrc;
        this.textcolor = color;
        this.leftcurvedsrc = leftcurvedsrc;
        this.rightcurvedsrc = rightcurvedsrc;
        this.freehitCount = freehitCount;
        this.timeoutCount = timeoutCount;
        this.freehitDuration = freehitDuration;
        this.timeoutDuration = timeoutDuration;
        this.freehitZone = freehitZone;
        this.logoSrc = logoSrc;
        this.bigballSrc = bigballSrc;
        this.backSrc = backSrc;
        this.altBallSrc = altBallSrc;
        this.altBigBallSrc = altBigBallSrc;
    }
}
