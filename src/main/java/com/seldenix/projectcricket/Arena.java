package com.seldenix.projectcricket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The match. Both teams' balls sweep out from the pitch at the centre of the field while zones
 * come and go; tapping your ball inside a zone scores its runs, tapping the rival's ball inside
 * the out zone takes a wicket. The score is always worked out again from the list of struck
 * balls, so two devices holding the same list show the same score.
 */
public class Arena extends AppCompatActivity {

    /**
     * Seconds. MatchLoadingScreen draws every ball, zone and bot time inside it.
     */
    public static final int gameTime = 60;
    public static final int num_balls = 20;  //balls of each team
    public static final int totalZonesNum = 15;
    // A zone is ZONE_SIZE% of the field height across at scale 1
    public static final double MIN_ZONE_SCALE = 0.5, MAX_ZONE_SCALE = 1.0;
    // ms a zone takes to grow (and again to shrink), and ms it stays at full size
    public static final long MIN_DURATION_TRANSITION = 500, MAX_DURATION_TRANSITION = 1000;
    public static final long MIN_DURATION_STABLE = 3000, MAX_DURATION_STABLE = 6000;

    // Filled by MatchLoadingScreen before it starts the match
    public static String myTeamNumber, oppTeamNumber;  //"Team 1" or "Team 2"
    public static Team myteam, oppteam;
    public static String myNameText, oppNameText;
    public static int myImgNo, oppImgNo;
    // Ball lists, index wise; the times are sorted descending, so the next ball is the last one
    public static ArrayList<Long> myball_times, oppball_times;
    public static ArrayList<Long> myball_rotations, oppball_rotations;  //degrees swept round the centre
    public static ArrayList<Long> myball_durations, oppball_durations;  //ms on the field
    public static ArrayList<Long> myball_signs, oppball_signs;  //1 clockwise, 0 anticlockwise
    public static ArrayList<Long> myball_initangle, oppball_initangle;  //degrees
    // Zone lists, index wise; zone_times sorted descending like the ball times
    public static ArrayList<Long> zonerunsList;  //1,2,3,4,6 or 10 for the out zone
    public static ArrayList<Double> zonescaleList;
    public static ArrayList<Long> durationtransitionList;
    public static ArrayList<Long> durationstableList;
    public static ArrayList<Long> ZonerXList, ZonerYList;  //per cent of the field from its centre, -50 to 49
    public static ArrayList<Long> zone_times;
    // Bot match only: ms at which the bot strikes, sorted descending
    public static ArrayList<Long> bot_specialBtn_time;
    public static ArrayList<Long> bot_strike_my_ball_time;
    public static ArrayList<Long> bot_strike_opp_ball_time;
    public static int BOT_MY_BALL_LIMIT, BOT_OPP_BALL_LIMIT, BOT_SPECIAL_BTN_LIMIT;  //sizes of the bot lists, by the player's wins

    final long OUT_ZONE = 10;
    final int MAX_WICKETS = 5;  //a team losing this many is all out
    final int POWERPLAY_TIME = 15;  //last seconds of the match, runs doubled
    final int MIN_TROPHIES = 5;  //trophies at a margin of 0, one more for every 2 runs of margin
    final int BALL_SIZE = 12, ZONE_SIZE = 45;  //per cent of the field height
    final long FRAME_MS = 20;
    final long END_WAIT = 2000;  //ms after the time is up, so the rival's last balls still arrive

    ImageFilterView myCurved, myBorder, myPic, myBallImg, myBox, oppCurved, oppBorder, oppPic, oppBallImg, oppBox;
    ImageFilterView freehitCountImg, timeoutCountImg;
    TextView myName, myScore, oppName, oppScore, timeTxt, powerplayTxt, strikeTxt, messageTxt, freehitBtn, timeoutBtn;
    FrameLayout field;
    MediaPlayers player;

    boolean rated_match, botMatch;
    String roomCode, botTeamName;
    int botId = MatchLoadingScreen.BOT_ID_NOT_ADDED;

    int fieldW, fieldH, ballSize, zoneSize;
    long matchStart;
    boolean matchRunning = false, timeUp = false, matchOver = false;
    Handler handler = new Handler();

    // Next index to come in each descending list
    int nextMyBall, nextOppBall, nextZone, nextBotOpp, nextBotMy, nextBotSpecial;

    // Balls and zones now on the field
    HashMap<Long, View> myBalls = new HashMap<>();
    HashMap<Long, View> oppBalls = new HashMap<>();
    ArrayList<TextView> zones = new ArrayList<>();
    HashMap<View, String> zoneOwners = new HashMap<>();  //free hit zones score for their team only
    HashMap<View, double[]> zoneParams = new HashMap<>();  //start, transition, stable, scale

    // Every struck ball of both teams and every time-out, the match as both devices know it
    ArrayList<BallResultToSend> results = new ArrayList<>();
    HashSet<String> struckBalls = new HashSet<>();
    ArrayList<Long> myTimeouts = new ArrayList<>();
    ArrayList<Long> oppTimeouts = new ArrayList<>();
    long myFrozenUntil = 0, oppFrozenUntil = 0;

    int myRuns = 0, oppRuns = 0, myWickets = 0, oppWickets = 0;
    long myFreehitLeft, myTimeoutLeft, oppFreehitLeft, oppTimeoutLeft;
    int trophyNumber;
    int strikeShown = 0;  //the popup hides 800 ms after the last one
    ArrayList<Object> savedStats;

    DatabaseReference gameRef;
    ChildEventListener oppBallsListener, oppTimeoutsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arena);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (UserDetails.uniqueKey == null) {
            Log.d("XVX", "OnCreate: ");
            SharedPreferences sharedPref = getSharedPreferences(MatchLoadingScreen.MyPREFERENCES, Context.MODE_PRIVATE);
            UserDetails.uniqueKey = sharedPref.getString("KEY", null);
            Intent i = new Intent(this, StartupScreen.class);
            startActivity(i);
            finishAffinity();
            return;
        }

        myCurved = findViewById(R.id.my_curved);
        myBorder = findViewById(R.id.my_border);
        myPic = findViewById(R.id.my_pic);
        myBallImg = findViewById(R.id.my_ball_img);
        myBox = findViewById(R.id.my_box);
        myName = findViewById(R.id.my_name);
        myScore = findViewById(R.id.my_score);
        oppCurved = findViewById(R.id.opp_curved);
        oppBorder = findViewById(R.id.opp_border);
        oppPic = findViewById(R.id.opp_pic);
        oppBallImg = findViewById(R.id.opp_ball_img);
        oppBox = findViewById(R.id.opp_box);
        oppName = findViewById(R.id.opp_name);
        oppScore = findViewById(R.id.opp_score);
        timeTxt = findViewById(R.id.time_txt);
        powerplayTxt = findViewById(R.id.powerplay_txt);
        field = findViewById(R.id.arena_field);
        strikeTxt = findViewById(R.id.strike_txt);
        messageTxt = findViewById(R.id.message_txt);
        freehitBtn = findViewById(R.id.freehit_btn);
        timeoutBtn = findViewById(R.id.timeout_btn);
        freehitCountImg = findViewById(R.id.freehit_count_img);
        timeoutCountImg = findViewById(R.id.timeout_count_img);

        player = new MediaPlayers(this);

        Bundle bundle = getIntent().getExtras();
        // The UNRATEDMATCH extra holds the rated flag (see MatchLoadingScreen)
        rated_match = bundle.getBoolean(MainMenu.RATED_MATCH);
        roomCode = bundle.getString("FRIENDCODE");
        if (bundle.containsKey("BOTMATCH")) {
            botMatch = bundle.getBoolean("BOTMATCH");
            botId = bundle.getInt("BOTID");
            botTeamName = bundle.getString("BOTTEAMNAME");
        }

        // Scoreboard: each side in its team's pictures and text colour
        Glide.with(this).load(myteam.leftcurvedsrc).into(myCurved);
        Glide.with(this).load(myteam.bordersrc).into(myBorder);
        Glide.with(this).load(UserDetails.getImgFromNum(myImgNo)).into(myPic);
        Glide.with(this).load(myteam.ballsrc).into(myBallImg);
        Glide.with(this).load(myteam.boxsrc).into(myBox);
        Glide.with(this).load(oppteam.rightcurvedsrc).into(oppCurved);
        Glide.with(this).load(oppteam.bordersrc).into(oppBorder);
        Glide.with(this).load(UserDetails.getImgFromNum(oppImgNo)).into(oppPic);
        Glide.with(this).load(OppBallSrc()).into(oppBallImg);
        Glide.with(this).load(oppteam.boxsrc).into(oppBox);
        myName.setText(myNameText);
        oppName.setText(oppNameText);
        myName.setTextColor(myteam.textcolor);
        myScore.setTextColor(myteam.textcolor);
        oppName.setTextColor(oppteam.textcolor);
        oppScore.setTextColor(oppteam.textcolor);
        timeTxt.setText("" + gameTime);

        freehitBtn.setBackgroundResource(myteam.boxsrc);
        timeoutBtn.setBackgroundResource(myteam.boxsrc);
        freehitBtn.setTextColor(myteam.textcolor);
        timeoutBtn.setTextColor(myteam.textcolor);
        myFreehitLeft = myteam.freehitCount;
        myTimeoutLeft = myteam.timeoutCount;
        oppFreehitLeft = oppteam.freehitCount;
        oppTimeoutLeft = oppteam.timeoutCount;
        ShowCount(freehitCountImg, myFreehitLeft);
        ShowCount(timeoutCountImg, myTimeoutLeft);

        freehitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchRunning && myFreehitLeft > 0) {
                    player.playSound(R.raw.click_sound);
                    myFreehitLeft--;
                    ShowCount(freehitCountImg, myFreehitLeft);
                    Freehit(myTeamNumber, myteam);
                }
            }
        });

        timeoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchRunning && myTimeoutLeft > 0) {
                    player.playSound(R.raw.click_sound);
                    myTimeoutLeft--;
                    ShowCount(timeoutCountImg, myTimeoutLeft);
                    long now = Elapsed();
                    Timeout(myTeamNumber, now);
                    // The rival's device freezes its own taps when this arrives
                    if (!botMatch) gameRef.child(myTeamNumber).child("Timeouts").push().setValue(now);
                }
            }
        });

        if (!botMatch) {
            gameRef = MatchLoadingScreen.database.getReference("games").child(MatchLoadingScreen.gameID);

            // The rival's struck balls, sent by its device under its own team
            oppBallsListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    BallResultToSend result = snapshot.getValue(BallResultToSend.class);
                    Log.d("ARENA", "rival ball: " + result.teamActivate + " " + result.number + " runs " + result.runs + " at " + result.time);
                    if (!matchOver) ApplyResult(result);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            oppTimeoutsListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    if (!matchOver) Timeout(oppTeamNumber, (Long) snapshot.getValue());
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
        }

        // The match starts once the field has its size, since balls and zones are placed by it
        field.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (field.getWidth() > 0 && field.getHeight() > 0) {
                    field.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fieldW = field.getWidth();
                    fieldH = field.getHeight();
                    ballSize = fieldH * BALL_SIZE / 100;
                    zoneSize = fieldH * ZONE_SIZE / 100;
                    if (!matchOver) StartMatch();
                }
            }
        });
    }

    void StartMatch() {
        matchStart = SystemClock.elapsedRealtime();
        matchRunning = true;
        nextMyBall = myball_times.size() - 1;
        nextOppBall = oppball_times.size() - 1;
        nextZone = zone_times.size() - 1;
        if (botMatch) {
            nextBotOpp = bot_strike_opp_ball_time.size() - 1;
            nextBotMy = bot_strike_my_ball_time.size() - 1;
            nextBotSpecial = bot_specialBtn_time.size() - 1;
        } else {
            gameRef.child(oppTeamNumber).child("Balls").addChildEventListener(oppBallsListener);
            gameRef.child(oppTeamNumber).child("Timeouts").addChildEventListener(oppTimeoutsListener);
        }

        handler.post(frame);
    }

    /**
     * Runs every FRAME_MS while the match is on: everything on the field is placed by the match
     * clock, so the field looks the same whenever a frame comes.
     */
    Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!matchRunning) return;
            long now = Elapsed();
            if (now >= gameTime * 1000L) {
                timeTxt.setText("0");
                TimeUp();
                return;
            }
            timeTxt.setText("" + (gameTime * 1000L - now + 999) / 1000);
            Tick(now);
            for (long n : new ArrayList<>(myBalls.keySet())) MoveBall(myTeamNumber, n, now);
            for (long n : new ArrayList<>(oppBalls.keySet())) MoveBall(oppTeamNumber, n, now);
            for (TextView zone : new ArrayList<>(zones)) SizeZone(zone, now);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /**
     * ms since the match started, the clock every list is read against.
     */
    long Elapsed() {
        return SystemClock.elapsedRealtime() - matchStart;
    }

    /**
     * Brings in whatever is due: balls, zones and, against a bot, the bot's taps.
     */
    void Tick(long now) {
        while (nextMyBall >= 0 && myball_times.get(nextMyBall) <= now) {
            LaunchBall(myTeamNumber, nextMyBall);
            nextMyBall--;
        }
        while (nextOppBall >= 0 && oppball_times.get(nextOppBall) <= now) {
            LaunchBall(oppTeamNumber, nextOppBall);
            nextOppBall--;
        }
        while (nextZone >= 0 && zone_times.get(nextZone) <= now) {
            MakeZone(zonerunsList.get(nextZone), zonescaleList.get(nextZone), durationtransitionList.get(nextZone),
                    durationstableList.get(nextZone), ZonerXList.get(nextZone), ZonerYList.get(nextZone), null);
            nextZone--;
        }
        if (botMatch) {
            while (nextBotOpp >= 0 && bot_strike_opp_ball_time.get(nextBotOpp) <= now) {
                BotStrike(oppBalls);  //its own ball, runs when it is in a zone
                nextBotOpp--;
            }
            while (nextBotMy >= 0 && bot_strike_my_ball_time.get(nextBotMy) <= now) {
                BotStrike(myBalls);  //my ball, a wicket when it is in the out zone
                nextBotMy--;
            }
            while (nextBotSpecial >= 0 && bot_specialBtn_time.get(nextBotSpecial) <= now) {
                BotSpecial();
                nextBotSpecial--;
            }
        }
        if (now >= (gameTime - POWERPLAY_TIME) * 1000L && powerplayTxt.getVisibility() != View.VISIBLE) {
            powerplayTxt.setVisibility(View.VISIBLE);
            player.playSound(R.raw.positive_sound);
        }
    }

    /**
     * Ball n of a team comes out of the pitch at the centre of the field; MoveBall takes it from
     * there.
     */
    void LaunchBall(final String team, final long n) {
        // Already struck on the rival's device before it came in here
        if (struckBalls.contains(team + "#" + n)) return;
        boolean mine = team.equals(myTeamNumber);
        ImageFilterView ball = new ImageFilterView(this);
        ball.setTag(team);
        field.addView(ball, new FrameLayout.LayoutParams(ballSize, ballSize));
        Glide.with(this).load(mine ? myteam.ballsrc : OppBallSrc()).into(ball);
        (mine ? myBalls : oppBalls).put(n, ball);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Strike(myTeamNumber, team, n);
            }
        });
        MoveBall(team, n, Elapsed());
    }

    /**
     * Over its duration a ball sweeps its rotation round the field's centre (clockwise or not by
     * its sign) while it travels out from the centre to the boundary, where it leaves.
     */
    void MoveBall(String team, long n, long now) {
        boolean mine = team.equals(myTeamNumber);
        int i = (int) n;
        View ball = (mine ? myBalls : oppBalls).get(n);
        float f = (float) (now - (mine ? myball_times : oppball_times).get(i)) / (mine ? myball_durations : oppball_durations).get(i);
        if (f >= 1) {
            RemoveBall(team, n);
            return;
        }
        long sign = (mine ? myball_signs : oppball_signs).get(i) == 1 ? 1 : -1;
        double angle = Math.toRadians((mine ? myball_initangle : oppball_initangle).get(i)
                + sign * (mine ? myball_rotations : oppball_rotations).get(i) * f);
        ball.setX((float) ((fieldW - ballSize) / 2f * (1 + f * Math.cos(angle))));
        ball.setY((float) ((fieldH - ballSize) / 2f * (1 + f * Math.sin(angle))));
    }

    void RemoveBall(String team, long n) {
        View ball = (team.equals(myTeamNumber) ? myBalls : oppBalls).remove(n);
        if (ball != null) field.removeView(ball);
    }

    /**
     * A zone of runs at X, Y per cent from the field's centre: it grows to its scale over the
     * transition, stays for the stable duration, then shrinks away. owner is null for the
     * match's zones, or the team whose free hit made it.
     */
    void MakeZone(long runs, double scale, long transition, long stable, long X, long Y, String owner) {
        TextView zone = new TextView(this);
        zone.setTag(runs);
        zone.setGravity(Gravity.CENTER);
        zone.setTypeface(null, Typeface.BOLD);
        zone.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoneSize / 5f);
        zone.setTextColor(Color.WHITE);
        zone.setBackgroundResource(R.drawable.zone_circle);
        if (runs == OUT_ZONE) {
            zone.setText("OUT");
            zone.getBackground().mutate().setTint(Color.parseColor("#B0000000"));
        } else {
            zone.setText("" + runs);
            TeamList.SetTextColorTextview(zone);  //3, 4 and 6 have their colours
            // The disc takes the text colour, see-through
            zone.getBackground().mutate().setTint((zone.getCurrentTextColor() & 0x00FFFFFF) | 0x60000000);
        }
        // Added under the balls, so the balls stay on top to be tapped
        field.addView(zone, 0, new FrameLayout.LayoutParams(zoneSize, zoneSize));
        zone.setX(fieldW / 2f + X * fieldW / 100f - zoneSize / 2f);
        zone.setY(fieldH / 2f + Y * fieldH / 100f - zoneSize / 2f);
        zone.setPivotX(zoneSize / 2f);
        zone.setPivotY(zoneSize / 2f);
        zones.add(zone);
        if (owner != null) zoneOwners.put(zone, owner);

        zoneParams.put(zone, new double[]{Elapsed(), transition, stable, scale});
        SizeZone(zone, Elapsed());
    }

    /**
     * A zone grows over its transition, stays its stable duration, then shrinks away and leaves.
     */
    void SizeZone(TextView zone, long now) {
        double[] p = zoneParams.get(zone);
        double t = now - p[0], transition = p[1], total = 2 * p[1] + p[2], scale = p[3];
        if (t >= total) {
            zones.remove(zone);
            zoneOwners.remove(zone);
            zoneParams.remove(zone);
            field.removeView(zone);
            return;
        }
        float s = (float) (t < transition ? scale * t / transition : t > total - transition ? scale * (total - t) / transition : scale);
        zone.setScaleX(s);
        zone.setScaleY(s);
    }

    /**
     * The zone a ball of the team is in now, by the views' geometry: a run zone (the team's own
     * free hit zones included) or, with outZone, an out zone. The newest zone wins.
     */
    TextView ZoneUnder(View ball, String team, boolean outZone) {
        float bx = ball.getX() + ballSize / 2f;
        float by = ball.getY() + ballSize / 2f;
        for (int i = zones.size() - 1; i >= 0; i--) {
            TextView zone = zones.get(i);
            String owner = zoneOwners.get(zone);
            if (((long) zone.getTag() == OUT_ZONE) != outZone) continue;
            if (owner != null && !owner.equals(team)) continue;
            float r = zoneSize * zone.getScaleX() / 2f;
            float dx = bx - (zone.getX() + zoneSize / 2f);
            float dy = by - (zone.getY() + zoneSize / 2f);
            if (dx * dx + dy * dy <= r * r) return zone;
        }
        return null;
    }

    /**
     * A tap by striker on ball n of team: their own ball in a run zone scores it, the other
     * team's ball in the out zone is a wicket. Any other tap does nothing. A struck ball leaves.
     */
    boolean Strike(String striker, String team, long n) {
        View ball = (team.equals(myTeamNumber) ? myBalls : oppBalls).get(n);
        long now = Elapsed();
        if (!matchRunning || ball == null || AllOut(team)) return false;
        if (now < (striker.equals(myTeamNumber) ? myFrozenUntil : oppFrozenUntil)) return false;  //timed out
        boolean ownBall = striker.equals(team);
        TextView zone = ZoneUnder(ball, team, !ownBall);
        if (zone == null) return false;

        long runs = (long) zone.getTag();
        long allout = (!ownBall && (team.equals(myTeamNumber) ? myWickets : oppWickets) + 1 >= MAX_WICKETS) ? 1 : 0;
        BallResultToSend result = new BallResultToSend(n, team, runs, now, allout);
        ApplyResult(result);
        if (!botMatch && striker.equals(myTeamNumber)) {
            gameRef.child(myTeamNumber).child("Balls").push().setValue(result);
        }
        return true;
    }

    /**
     * Takes in a struck ball of either device: the ball leaves the field and the score is worked
     * out again.
     */
    void ApplyResult(BallResultToSend result) {
        results.add(result);
        struckBalls.add(result.teamActivate + "#" + result.number);
        RemoveBall(result.teamActivate, result.number);
        int myRunsBefore = myRuns, oppRunsBefore = oppRuns, myWicketsBefore = myWickets, oppWicketsBefore = oppWickets;
        CountScore();
        myScore.setText(myRuns + "/" + myWickets);
        oppScore.setText(oppRuns + "/" + oppWickets);

        if (myWickets > myWicketsBefore) {
            player.playSound(R.raw.error_sound);
            ShowStrike("WICKET!", oppteam.textcolor);
        } else if (oppWickets > oppWicketsBefore) {
            player.playSound(R.raw.positive_sound);
            ShowStrike("WICKET!", myteam.textcolor);
        } else if (myRuns > myRunsBefore) {
            player.playSound(R.raw.sound_ball_pop);
            ShowStrike("+" + (myRuns - myRunsBefore), myteam.textcolor);
        } else if (oppRuns > oppRunsBefore) {
            ShowStrike("+" + (oppRuns - oppRunsBefore), oppteam.textcolor);
        }
    }

    /**
     * The score from every struck ball, in time order: a ball counts once, a tap made while its
     * team was timed out counts nothing, an all-out team scores no more, and runs are doubled in
     * the powerplay. Both devices count the same list the same way.
     */
    void CountScore() {
        ArrayList<BallResultToSend> sorted = new ArrayList<>(results);
        Collections.sort(sorted, new Comparator<BallResultToSend>() {
            @Override
            public int compare(BallResultToSend a, BallResultToSend b) {
                if (a.time != b.time) return Long.compare(a.time, b.time);
                if (!a.teamActivate.equals(b.teamActivate)) return a.teamActivate.compareTo(b.teamActivate);
                if (a.number != b.number) return Long.compare(a.number, b.number);
                return Long.compare(a.runs, b.runs);
            }
        });
        HashSet<String> counted = new HashSet<>();
        myRuns = 0;
        oppRuns = 0;
        myWickets = 0;
        oppWickets = 0;
        for (BallResultToSend r : sorted) {
            boolean mine = r.teamActivate.equals(myTeamNumber);
            // A wicket is struck by the other team, runs by the ball's own team
            boolean struckByMe = (r.runs == OUT_ZONE) != mine;
            if (r.time >= gameTime * 1000L || Frozen(struckByMe ? oppTimeouts : myTimeouts,
                    struckByMe ? oppteam : myteam, r.time)) continue;
            if (!counted.add(r.teamActivate + "#" + r.number)) continue;
            if ((mine ? myWickets : oppWickets) >= MAX_WICKETS) continue;
            if (r.runs == OUT_ZONE) {
                if (mine) myWickets++;
                else oppWickets++;
            } else {
                long runs = r.runs * (r.time >= (gameTime - POWERPLAY_TIME) * 1000L ? 2 : 1);
                if (mine) myRuns += runs;
                else oppRuns += runs;
            }
        }
    }

    /**
     * Whether a time-out of the team (its start times given) covers the time.
     */
    boolean Frozen(ArrayList<Long> timeouts, Team team, long time) {
        for (long start : timeouts) {
            if (time >= start && time < start + team.timeoutDuration) return true;
        }
        return false;
    }

    boolean AllOut(String team) {
        return (team.equals(myTeamNumber) ? myWickets : oppWickets) >= MAX_WICKETS;
    }

    /**
     * A team's time-out from time on: the other team's taps are frozen for its timeoutDuration.
     */
    void Timeout(String team, long time) {
        long now = Elapsed();
        if (team.equals(myTeamNumber)) {
            myTimeouts.add(time);
            oppFrozenUntil = Math.max(oppFrozenUntil, time + myteam.timeoutDuration);
            oppPic.setAlpha(0.4f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Elapsed() >= oppFrozenUntil) oppPic.setAlpha(1f);
                }
            }, oppFrozenUntil - now);
        } else {
            oppTimeouts.add(time);
            myFrozenUntil = Math.max(myFrozenUntil, time + oppteam.timeoutDuration);
            if (!timeUp) {
                player.playSound(R.raw.error_sound);
                messageTxt.setText("TIME OUT");
                messageTxt.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Elapsed() >= myFrozenUntil && !timeUp) messageTxt.setVisibility(View.INVISIBLE);
                }
            }, myFrozenUntil - now);
        }
        // A tap already counted may now fall inside the time-out
        CountScore();
        myScore.setText(myRuns + "/" + myWickets);
        oppScore.setText(oppRuns + "/" + oppWickets);
    }

    /**
     * A zone of the team's freehitZone runs for its freehitDuration, for that team's balls only.
     */
    void Freehit(String teamNumber, Team team) {
        long transition = MIN_DURATION_TRANSITION;
        MakeZone(team.freehitZone, MAX_ZONE_SCALE, transition, team.freehitDuration - 2 * transition,
                (long) (Math.random() * 100) + (-50), (long) (Math.random() * 100) + (-50), teamNumber);
    }

    /**
     * The bot taps one of the given balls on the field, the first that its tap would strike.
     */
    void BotStrike(HashMap<Long, View> balls) {
        String team = balls == myBalls ? myTeamNumber : oppTeamNumber;
        for (long n : new ArrayList<>(balls.keySet())) {
            if (Strike(oppTeamNumber, team, n)) return;
        }
    }

    /**
     * The bot uses a free hit or a time-out, whichever it still has (either, at random, when it
     * has both).
     */
    void BotSpecial() {
        if (!matchRunning) return;
        if (oppFreehitLeft > 0 && (oppTimeoutLeft == 0 || Math.random() < 0.5)) {
            oppFreehitLeft--;
            Freehit(oppTeamNumber, oppteam);
        } else if (oppTimeoutLeft > 0) {
            oppTimeoutLeft--;
            Timeout(oppTeamNumber, Elapsed());
        }
    }

    void ShowStrike(String text, int color) {
        strikeTxt.setText(text);
        strikeTxt.setTextColor(color);
        strikeTxt.setVisibility(View.VISIBLE);
        strikeShown++;
        final int shown = strikeShown;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown == strikeShown) strikeTxt.setVisibility(View.INVISIBLE);
            }
        }, 800);
    }

    void ShowCount(ImageFilterView img, long count) {
        // GetCountBarSrc has no picture for 0
        if (count > 0) {
            Glide.with(this).load(TeamList.GetCountBarSrc(count)).into(img);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The rival's ball shows the alternate picture when both sides play the same team.
     */
    int OppBallSrc() {
        return oppteam.name.equals(myteam.name) ? oppteam.altBallSrc : oppteam.ballsrc;
    }

    /**
     * The field stops; the rival's last balls are still taken in for END_WAIT, then the match is
     * saved.
     */
    void TimeUp() {
        matchRunning = false;
        timeUp = true;
        for (long n : new ArrayList<>(myBalls.keySet())) RemoveBall(myTeamNumber, n);
        for (long n : new ArrayList<>(oppBalls.keySet())) RemoveBall(oppTeamNumber, n);
        for (TextView zone : zones) field.removeView(zone);
        zones.clear();
        messageTxt.setText("TIME UP");
        messageTxt.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EndMatch(false);
            }
        }, END_WAIT);
    }

    /**
     * Back quits the match: a loss, saved like any other, then the main menu.
     */
    @Override
    public void onBackPressed() {
        if (!timeUp && !matchOver) {
            player.playSound(R.raw.click_sound);
            EndMatch(true);
        }
    }

    /**
     * Saves the match into the account in one transaction: the result, the streaks, the best
     * score, the totals and averages, and the trophies (rated matches only) in Users and
     * MinimalUsers. Then the result screen, or the main menu after a quit.
     */
    void EndMatch(final boolean quit) {
        if (matchOver) return;
        matchOver = true;
        matchRunning = false;
        if (!botMatch) {
            gameRef.child(oppTeamNumber).child("Balls").removeEventListener(oppBallsListener);
            gameRef.child(oppTeamNumber).child("Timeouts").removeEventListener(oppTimeoutsListener);
        }

        // 1 a win, 0 a tie, -1 a loss; quitting is a loss whatever the score
        final int result = quit ? -1 : Integer.signum(myRuns - oppRuns);
        int margin = quit ? Math.max(0, oppRuns - myRuns) : Math.abs(myRuns - oppRuns);
        trophyNumber = MIN_TROPHIES + margin / 2;
        final long trophyChange = rated_match ? (result >= 0 ? trophyNumber : -trophyNumber) : 0;
        final int teamCode = UserDetails.getTeamTrophyCode(myteam);
        Log.d("ARENA", "EndMatch: " + myRuns + "/" + myWickets + " vs " + oppRuns + "/" + oppWickets + " trophies " + trophyChange);

        MainMenu.db.runTransaction(new Transaction.Function<Void>() {
            @Nullable
            @Override
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                ArrayList<Object> statsList = (ArrayList<Object>) transaction.get(MainMenu.db.collection("Users").document(UserDetails.uniqueKey)).get("statsList");

                if (result > 0) {
                    Add(statsList, UserDetails.TOTAL_WINS, 1);
                    Add(statsList, UserDetails.CURR_WIN_STREAK, 1);
                    if (Stat(statsList, UserDetails.CURR_WIN_STREAK) > Stat(statsList, UserDetails.BEST_WIN_STREAK))
                        statsList.set(UserDetails.BEST_WIN_STREAK, Stat(statsList, UserDetails.CURR_WIN_STREAK));
                    if (myRuns - oppRuns > Stat(statsList, UserDetails.BIGGEST_VICTORY_MARGIN))
                        statsList.set(UserDetails.BIGGEST_VICTORY_MARGIN, (long) (myRuns - oppRuns));
                } else {
                    Add(statsList, result == 0 ? UserDetails.TOTAL_DRAWS : UserDetails.TOTAL_LOSSES, 1);
                    statsList.set(UserDetails.CURR_WIN_STREAK, 0L);
                }

                // Best score: more runs, or as many for fewer wickets
                if (myRuns > Stat(statsList, UserDetails.HIGHEST_SCORE_RUNS) || myRuns == Stat(statsList, UserDetails.HIGHEST_SCORE_RUNS)
                        && myWickets < Stat(statsList, UserDetails.HIGHEST_SCORE_WICKETS)) {
                    statsList.set(UserDetails.HIGHEST_SCORE_RUNS, (long) myRuns);
                    statsList.set(UserDetails.HIGHEST_SCORE_WICKETS, (long) myWickets);
                }

                Add(statsList, UserDetails.TOTAL_RUNS, myRuns);
                Add(statsList, UserDetails.TOTAL_WICKETS, myWickets);
                Add(statsList, UserDetails.TOTAL_RUNS_GIVEN, oppRuns);
                Add(statsList, UserDetails.TOTAL_WICKETS_TAKEN, oppWickets);

                // Averages per match; the wicket averages are kept times ten (FragmentViewProfile
                // shows them with one decimal)
                long matches = Stat(statsList, UserDetails.TOTAL_WINS) + Stat(statsList, UserDetails.TOTAL_LOSSES) + Stat(statsList, UserDetails.TOTAL_DRAWS);
                statsList.set(UserDetails.AVG_RUNS_MATCH, Stat(statsList, UserDetails.TOTAL_RUNS) / matches);
                statsList.set(UserDetails.AVG_WICKETS_MATCH, Stat(statsList, UserDetails.TOTAL_WICKETS) * 10 / matches);
                statsList.set(UserDetails.AVG_RUNS_GIVEN_MATCH, Stat(statsList, UserDetails.TOTAL_RUNS_GIVEN) / matches);
                statsList.set(UserDetails.AVG_WICKETS_TAKEN_MATCH, Stat(statsList, UserDetails.TOTAL_WICKETS_TAKEN) * 10 / matches);

                Add(statsList, UserDetails.TOTAL_POINTS, trophyChange);
                Add(statsList, teamCode, trophyChange);

                int trophies = (int) Stat(statsList, UserDetails.TOTAL_POINTS);
                transaction.update(MainMenu.db.collection("Users").document(UserDetails.uniqueKey), "statsList", statsList);
                transaction.update(MainMenu.db.collection("Users").document(UserDetails.uniqueKey), "currTrophies", trophies);
                transaction.update(MainMenu.db.collection("MinimalUsers").document(UserDetails.uniqueKey), "currTrophies", trophies);
                savedStats = statsList;
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // The account in memory becomes what was saved
                UserDetails.currentAccount.statsList = new ArrayList<Integer>();
                for (Object stat : savedStats) {
                    UserDetails.currentAccount.statsList.add(((Number) stat).intValue());
                }
                UserDetails.currentAccount.currTrophies = UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_POINTS);
                UserDetails.minimalCurrentAccount.currTrophies = UserDetails.currentAccount.currTrophies;
                LeaveArena(quit);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("ARENA", "onFailure: " + e.toString());
                LeaveArena(quit);
            }
        });
    }

    long Stat(ArrayList<Object> statsList, int code) {
        return ((Number) statsList.get(code)).longValue();
    }

    void Add(ArrayList<Object> statsList, int code, long value) {
        statsList.set(code, Stat(statsList, code) + value);
    }

    void LeaveArena(boolean quit) {
        if (quit) {
            Intent i = new Intent(Arena.this, MainMenu.class);
            startActivity(i);
            overridePendingTransition(R.anim.swipe_down_enter, R.anim.swipe_down_exit);
            finishAffinity();
            return;
        }
        Intent intent = new Intent(Arena.this, MatchResultScreen.class);
        Bundle extras = new Bundle();
        if (!botMatch) extras.putString(MatchResultScreen.GAME_ID, MatchLoadingScreen.gameID);
        extras.putBoolean(MatchResultScreen.RATEDMATCH, rated_match);
        extras.putString(MatchResultScreen.FRIENDCODE, roomCode);
        extras.putString(MatchResultScreen.OPPNAME, oppNameText);
        extras.putInt(MatchResultScreen.MY_WICKETS, myWickets);
        extras.putInt(MatchResultScreen.OPP_WICKETS, oppWickets);
        extras.putInt(MatchResultScreen.MYRUNS, myRuns);
        extras.putInt(MatchResultScreen.OPPRUNS, oppRuns);
        extras.putInt(MatchResultScreen.OPPIMG, oppImgNo);
        extras.putInt(MatchResultScreen.TROPHYNUMBERS, trophyNumber);
        extras.putString(MatchResultScreen.MY_TEAM_NAME, myteam.name);
        if (botMatch) {
            extras.putBoolean("BOTMATCH", true);
            extras.putInt("BOTID", botId);
            extras.putString("BOTTEAMNAME", botTeamName);
        }
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.swipe_up_enter, R.anim.swipe_up_exit);
        finishAffinity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
