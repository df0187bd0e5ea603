/*
 * Shows the end-of-match screen. It reads the score and match details from the launching intent,
 * announces the result in a scrolling ticker with a face animation chosen by run margin, and pops
 * in the result panel and then the reward panel. A rewarded ad can double a rated win or tie,
 * halve a rated loss, or give a fixed bonus in an unrated match, and the trophy change is written
 * to Firestore in a transaction. In rated matches each human player who presses play again writes
 * a random six-letter key under their team's "Rematch" node in the Realtime Database and listens
 * to the opponent's node; once both sides are ready, StartRematch opens the loading screen using
 * the larger key as the room code. Bot matches fake the opponent's answer with timers, and boolean
 * fields shared by all the handlers decide which buttons respond.
 */
package com.seldenix.projectcricket;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;

public class MatchResultScreen extends AppCompatActivity {
    /**
     * Keys for the intent extras read in onCreate; the launching activity must store its values
     * under these exact names.
     */
    public static final String GAME_ID="GAMEID";
    public static final String RATEDMATCH="RATEDMATCH";
    public static final String FRIENDCODE = "FRIENDCODE";
    public static final String OPPNAME = "OPPNAME";
    public static final String MY_WICKETS = "MYWICKETS";
    public static final String OPP_WICKETS = "OPPWICKETS";
    public static final String MYRUNS = "MYRUNS";
    public static final String OPPRUNS = "OPPRUNS";
    public static final String OPPIMG="OPPIMG";
    public static final String TROPHYNUMBERS="TROPHYNUMBERS";
    public static final String MY_TEAM_NAME ="MYTEAMNAME";
    /**
     * Font colours placed into the HTML ticker text built by InitialiseScreen, for the margin, the
     * player names and the run scores.
     */
    public static final String marginColor = "#87CEEB";
    public static final String nameColor = "yellow";
    public static final String runColor = "#7FFF00";

    boolean rated_match;
    String gameID;
    String friendCode;
    /**
     * mycode is this player's rematch key, set when play again is pressed; opponentCode is the key
     * read from the opponent's Rematch node, and it goes back to null when the opponent declines
     * or leaves.
     */
    String opponentCode,mycode;
    String oppName;
    /**
     * trophyNumber is the trophy change shown on the result panel; the reward callback adds it
     * again, returns half of it, or replaces it with a fixed bonus.
     */
    int myWickets,oppWickets,myRuns,oppRuns,oppImg,trophyNumber;
    String myTeamName;

    ImageFilterView blackscreen,play_again_btn,continue_btn,mypic,opppic,meReadypic,oppReadypic,ad_back,ad_btn,back_result,trophy_img;
    LottieAnimationView face,fireworks;
    TextView errorTxt,oppname,myname,trophy_txt,marq_txt,result,ad_txt;
    MediaPlayers player;


    /**
     * Listener on the opponent's Rematch node, kept in a field so that onPause and the listener
     * itself can remove the same instance.
     */
    ValueEventListener valueEventListener;

    /**
     * Run-margin limits for choosing the face animation: margins up to 10, up to 40, up to 70, and
     * above 70 each get their own animation.
     */
    final int NARROW_MARGIN= 10;
    final int MEDIUM_MARGIN= 40;
    final int HIGH_MARGIN= 70;

    /**
     * The empty body swallows the back key, so the screen can only be left through continue or a
     * rematch.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the online timestamp marks this user offline while the screen is hidden;
        // onResume writes a new timestamp.
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
        // In human matches, stop listening for the opponent's rematch answer as soon as this
        // screen is paused.
        if(!botMatch)
        MatchLoadingScreen.database.getReference("games").child(gameID).child(Arena.oppTeamNumber).child("Rematch").removeEventListener(valueEventListener);
        // Unless a rematch is already launching, writing "NO" to this player's node tells the
        // opponent's listener to show a cross and slide away its play again button.
        if(!rematchStarting&&!botMatch)
            MatchLoadingScreen.database.getReference("games").child(gameID).child(Arena.myTeamNumber).child("Rematch").setValue("NO");
        // Play again is disabled after any pause, and onResume also hides the button from the
        // second resume on.
        playAgainActive=false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies immersive full screen on every resume, because the system can clear these
        // flags while the activity is hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Stores the current time in milliseconds as this user's online marker, undoing the null
        // written in onPause.
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
        // Restarts background music only if it is enabled and not already running, creating the
        // shared service intent the first time.
        if (SettingsScreen.MusicOn && !StartupScreen.serviceRunning) {
            if (StartupScreen.bgm_intent == null)
                StartupScreen.bgm_intent = new Intent(this, BackgroundSoundService.class);
            startService(StartupScreen.bgm_intent);
            StartupScreen.serviceRunning = true;
        }
        // The button stays visible only on the first resume of a rated match; after a pause,
        // onPause has already sent "NO" to the opponent.
        if (!rated_match || !firstTimeOpen) {
            play_again_btn.setVisibility(View.INVISIBLE);
        }
        firstTimeOpen = false;
    }

    /**
     * Rewarded ad that starts loading at the end of onCreate; the watch-ad handler checks isLoaded
     * before showing it.
     */
    private RewardedAd mRewardedVideoAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result_screen);
        // Keeps the display awake while the result animations play and the rematch handshake
        // waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the static user key has been lost, it is restored from preferences and the startup
        // screen is launched while this task's activities are finished.
        if(UserDetails.uniqueKey==null) {
            Log.d("XVX", "OnCreate: ");
            UserDetails.uniqueKey = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("KEY", null);
            Intent startup = new Intent(this, StartupScreen.class);
            startActivity(startup);
            finishAffinity();
        }
        marq_txt=findViewById(R.id.marq_txt);
        mypic=findViewById(R.id.mypic);
        opppic=findViewById(R.id.opppic);
        myname=findViewById(R.id.myname);
        oppname=findViewById(R.id.oppname);
        play_again_btn=findViewById(R.id.play_again_btn);
        continue_btn=findViewById(R.id.continue_btn);
        face=findViewById(R.id.face);
        fireworks=findViewById(R.id.fireworks);
        back_result=findViewById(R.id.back_result);
        trophy_img=findViewById(R.id.trophy_img);
        trophy_txt=findViewById(R.id.trophy_txt);
        result=findViewById(R.id.result);
        ad_back=findViewById(R.id.back_ad);
        ad_btn=findViewById(R.id.watch_ad_btn);
        ad_txt=findViewById(R.id.double_txt);
        oppReadypic=findViewById(R.id.oppreadypic);
        meReadypic=findViewById(R.id.myreadypic);
        errorTxt=findViewById(R.id.error_txt7);
        blackscreen=findViewById(R.id.blackScreen6);


        // Each field below comes from the intent; a missing key gives null for strings and false
        // or 0 for primitives, per the Bundle defaults.
        Bundle extras=getIntent().getExtras();
        gameID=extras.getString(GAME_ID);
        rated_match=extras.getBoolean(RATEDMATCH);
        friendCode=extras.getString(FRIENDCODE);
        oppName=extras.getString(OPPNAME);
        myWickets=extras.getInt(MY_WICKETS);
        oppWickets=extras.getInt(OPP_WICKETS);
        myRuns=extras.getInt(MYRUNS);
        oppRuns=extras.getInt(OPPRUNS);
        oppImg=extras.getInt(OPPIMG);
        trophyNumber=extras.getInt(TROPHYNUMBERS);
        myTeamName=extras.getString(MY_TEAM_NAME);

        // Bot details are read only when the BOTMATCH key is present; otherwise botMatch stays
        // false and botId keeps BOT_ID_NOT_ADDED.
        if(extras.containsKey("BOTMATCH")) {
            botId=extras.getInt("BOTID");
            botMatch=extras.getBoolean("BOTMATCH");
            botTeam=extras.getString("BOTTEAMNAME");
        }
        player=new MediaPlayers(this);
        // Registers a layout listener that fills in the result once the views have been measured.
        InitialiseScreen();
        Log.d("RAX", "onCreate: "+rated_match);
        // A bot opponent answers the rematch question by itself after a random delay, instead of
        // through the database listener.
        if(botMatch) {
            // Multiplies the default of 10 by a random factor in [0,1), so the bot answers after 0
            // up to under 10 seconds; for example, a factor of 0.35 gives 3.5 seconds, posted as
            // 3500 ms.
            botResponseTime*=Math.random();
            Log.d("RESSS", "onCreate: "+botResponseTime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bot's answer waits for a successful server read of the user's document;
                    // the returned snapshot is not used.
                    MainMenu.db.collection("MinimalUsers").document(UserDetails.uniqueKey).get(Source.SERVER).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // Math.random()*2 truncated to int is 0 or 1: 0 means the bot declines
                            // and 1 means it agrees to a rematch.
                            int y = (int) (Math.random() * 2);
                            if (y == 0) {
                                //bots say no
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //bots decide to leave
                                        oppReadypic.setVisibility(View.VISIBLE);
                                        oppReady = false;
                                        opponentCode = null;
                                        // The isFinishing check stops Glide from loading an image
                                        // into an activity that is closing.
                                        if (!isFinishing())
                                            Glide.with(MatchResultScreen.this).load(R.drawable.close_btn_red).into(oppReadypic);
                                        playAgainActive=false;
                                        // The button is slid away only while it is visible; moving
                                        // it 500 pixels down takes it off the panel.
                                        if(play_again_btn.getVisibility()==View.VISIBLE) {
                                            ObjectAnimator objanim=ObjectAnimator.ofFloat(play_again_btn,"translationY",500);
                                            objanim.setDuration(500);
                                            objanim.start();
                                        }
                                    }
                                }, (long) (Math.random() * 15000));

                            } else if (y == 1) {
                                //bots decide to rematch
                                oppReady = true;
                                // Shows the green tick for the bot's acceptance, just as the
                                // database listener does for a human opponent.
                                if (!isFinishing())
                                    Glide.with(MatchResultScreen.this).load(R.drawable.tickmark_green).into(oppReadypic);
                                oppReadypic.setVisibility(View.VISIBLE);
                                // If the player has already pressed play again, the bot's
                                // acceptance completes the handshake immediately.
                                if (meReady) {
                                    StartRematch();
                                }
                                // Even after agreeing, the bot withdraws between 8 and just under
                                // 18 seconds later, repeating the decline steps above.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //bots decide to leave
                                        oppReadypic.setVisibility(View.VISIBLE);
                                        oppReady = false;
                                        opponentCode = null;
                                        if (!isFinishing())
                                            Glide.with(MatchResultScreen.this).load(R.drawable.close_btn_red).into(oppReadypic);
                                        playAgainActive=false;
                                        if(play_again_btn.getVisibility()==View.VISIBLE) {
                                            ObjectAnimator objanim=ObjectAnimator.ofFloat(play_again_btn,"translationY",500);
                                            objanim.setDuration(500);
                                            objanim.start();
                                        }
                                    }
                                }, (long) (8000 + Math.random() * 10000));
                            }
                        }
                    });
                }
            }, (long)(botResponseTime*1000));
            }

        // Interprets the opponent's Rematch value: any non-null value other than "NO" is their
        // rematch key, while null or "NO" means they declined or left.
        valueEventListener=new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The !oppReady check means acceptance is handled once, so later writes are
                // ignored while the opponent is already marked ready.
                if (!oppReady&&snapshot.getValue()!=null&&!snapshot.getValue().toString().equals("NO")) {
                    oppReady = true;
                    opponentCode = snapshot.getValue().toString();
                    if (!isFinishing())
                        Glide.with(MatchResultScreen.this).load(R.drawable.tickmark_green).into(oppReadypic);
                    oppReadypic.setVisibility(View.VISIBLE);
                    // Whichever side becomes ready second triggers the rematch, so StartRematch is
                    // called either here or from the play again handler.
                    if (meReady) {
                        StartRematch();
                    }

                } else if (oppReady&&snapshot.getValue()==null||snapshot.getValue()!=null&&snapshot.getValue().toString().equals("NO")) {
                    oppReadypic.setVisibility(View.VISIBLE);
                    oppReady = false;
                    opponentCode = null;
                    if (!isFinishing())
                        Glide.with(MatchResultScreen.this).load(R.drawable.close_btn_red).into(oppReadypic);
                    playAgainActive=false;
                    if(play_again_btn.getVisibility()==View.VISIBLE) {
                        ObjectAnimator objanim=ObjectAnimator.ofFloat(play_again_btn,"translationY",500);
                        objanim.setDuration(500);
                        objanim.start();
                    }
                    // After a decline the listener removes itself, so any later change to the
                    // opponent's node is ignored.
                    MatchLoadingScreen.database.getReference("games").child(gameID).child(Arena.oppTeamNumber).child("Rematch").removeEventListener(valueEventListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };


        // Only rated matches offer play again, and only human matches also start listening for the
        // opponent's answer.
        if(rated_match) {
            play_again_btn.setVisibility(View.VISIBLE);
            if(!botMatch) {
                MatchLoadingScreen.database.getReference("games").child(gameID).child(Arena.oppTeamNumber).child("Rematch").addValueEventListener(valueEventListener);
            }
        }
        else{
            // Unrated matches relabel the ad offer and show "UNRATED" in place of a trophy change.
            ad_txt.setText("FREE BONUS TROPHIES");
            trophy_txt.setText("UNRATED");
        }

        // After 750 ms the result panel appears and pulses; when that finishes, the ad panel
        // pulses and the ad and play again buttons become active.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                back_result.setVisibility(View.VISIBLE);
                result.setVisibility(View.VISIBLE);
                trophy_img.setVisibility(View.VISIBLE);
                trophy_txt.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet=new AnimatorSet();
                AnimatorSet animatorSet2=new AnimatorSet();
                // Each view scales from 1 to finalscale and, with REVERSE mode and one repeat,
                // back to 1: a 300 ms grow followed by a 300 ms shrink.
                ObjectAnimator animresX1=ObjectAnimator.ofFloat(back_result,"scaleX",1,finalscale);
                ObjectAnimator animresX2=ObjectAnimator.ofFloat(result,"scaleX",1,finalscale);
                ObjectAnimator animresX3=ObjectAnimator.ofFloat(trophy_img,"scaleX",1,finalscale);
                ObjectAnimator animresX4=ObjectAnimator.ofFloat(trophy_txt,"scaleX",1,finalscale);

                // The background grows vertically by only 0.9 of finalscale, which is 1.1 × 0.9 =
                // 0.99, so its height barely changes.
                ObjectAnimator animresY1=ObjectAnimator.ofFloat(back_result,"scaleY",1,finalscale*0.9f);
                ObjectAnimator animresY2=ObjectAnimator.ofFloat(result,"scaleY",1,finalscale);
                ObjectAnimator animresY3=ObjectAnimator.ofFloat(trophy_img,"scaleY",1,finalscale);
                ObjectAnimator animresY4=ObjectAnimator.ofFloat(trophy_txt,"scaleY",1,finalscale);
                animresX1.setRepeatMode(ValueAnimator.REVERSE);
                animresX2.setRepeatMode(ValueAnimator.REVERSE);animresX3.setRepeatMode(ValueAnimator.REVERSE);
                animresX4.setRepeatMode(ValueAnimator.REVERSE);animresY1.setRepeatMode(ValueAnimator.REVERSE);
                animresY3.setRepeatMode(ValueAnimator.REVERSE);animresY2.setRepeatMode(ValueAnimator.REVERSE);
                animresY4.setRepeatMode(ValueAnimator.REVERSE);
                animresX1.setRepeatCount(1); animresX2.setRepeatCount(1);animresX3.setRepeatCount(1);
                animresX4.setRepeatCount(1);animresY1.setRepeatCount(1);animresY2.setRepeatCount(1);
                animresY3.setRepeatCount(1);animresY4.setRepeatCount(1);

                animatorSet.playTogether(animresX1,animresX2,animresX3,animresX4,animresY1,animresY2,animresY3,animresY4);
                animatorSet.setDuration(300);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Starting animatorSet2 here plays the ad panel pulse after the result
                        // pulse; the ad and play again buttons are enabled only at this point.
                        animatorSet2.start();
                        ad_back.setVisibility(View.VISIBLE);
                        ad_btn.setVisibility(View.VISIBLE);
                        ad_txt.setVisibility(View.VISIBLE);
                        adBtnActive=true;
                        if(rated_match) {
                            play_again_btn.setVisibility(View.VISIBLE);
                            playAgainActive=true;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // These animators are set up after the listener above is attached, but they only
                // start inside onAnimationEnd, by which time playTogether and setDuration below
                // have already run.
                ObjectAnimator animresX5=ObjectAnimator.ofFloat(ad_back,"scaleX",1,finalscale);
                ObjectAnimator animresX6=ObjectAnimator.ofFloat(ad_btn,"scaleX",1,finalscale);
                ObjectAnimator animresX7=ObjectAnimator.ofFloat(ad_txt,"scaleX",1,finalscale);

                ObjectAnimator animresY5=ObjectAnimator.ofFloat(ad_back,"scaleY",1,finalscale*0.9f);
                ObjectAnimator animresY6=ObjectAnimator.ofFloat(ad_btn,"scaleY",1,finalscale);
                ObjectAnimator animresY7=ObjectAnimator.ofFloat(ad_txt,"scaleY",1,finalscale);

                animresX5.setRepeatMode(ValueAnimator.REVERSE);animresX6.setRepeatMode(ValueAnimator.REVERSE);animresX7.setRepeatMode(ValueAnimator.REVERSE);
                animresY5.setRepeatMode(ValueAnimator.REVERSE);animresY6.setRepeatMode(ValueAnimator.REVERSE);animresY7.setRepeatMode(ValueAnimator.REVERSE);
                animresY5.setRepeatCount(1);animresY6.setRepeatCount(1);animresY7.setRepeatCount(1);
                animresX5.setRepeatCount(1);animresX6.setRepeatCount(1);animresX7.setRepeatCount(1);

                animatorSet2.playTogether(animresX5,animresX6,animresX7,animresY5,animresY6,animresY7);
                animatorSet2.setDuration(300);

            }
        },750);

        // Watch-ad handler: it shows the rewarded ad if one is loaded, or shows the load error;
        // tried_ad allows only one attempt in either case.
        ad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // generalBtnsActive is off while an error message is showing, and adBtnActive
                // turns on after the ad panel pops in and off again once play again is pressed.
                if(generalBtnsActive&&adBtnActive&&!tried_ad&&mRewardedVideoAd.isLoaded()) {
                    tried_ad=true;
            ad_back.setVisibility(View.INVISIBLE);
            ad_btn.setVisibility(View.INVISIBLE);
            ad_txt.setVisibility(View.INVISIBLE);
            if(mRewardedVideoAd.isLoaded()) {
                player.playSound(R.raw.click_sound);
                // Stops background music while the ad plays and resets the saved music position to
                // 0.
                if(SettingsScreen.MusicOn) {
                    stopService(StartupScreen.bgm_intent);
                    StartupScreen.serviceRunning=false;
                    StartupScreen.currentMusicPos=0;
                }
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    // When the ad closes, music restarts if enabled, and the trophy pulse plays
                    // only if a reward was granted.
                    public void onRewardedAdClosed() {
                        // Start music.
                        if(SettingsScreen.MusicOn) {
                            if (StartupScreen.bgm_intent == null)
                                StartupScreen.bgm_intent = new Intent(MatchResultScreen.this, BackgroundSoundService.class);
                            startService(StartupScreen.bgm_intent);
                            StartupScreen.serviceRunning=true;
                        }
                        // rewardEarned is set at the end of onUserEarnedReward, so the trophy
                        // pulse plays only after that callback has run.
                        if(rewardEarned) {
                            player.playSound(R.raw.ad_watch_sound);
                            ObjectAnimator animresX1 = ObjectAnimator.ofFloat(trophy_img, "scaleX", 1, finalscale);
                            ObjectAnimator animresY1 = ObjectAnimator.ofFloat(trophy_img, "scaleY", 1, finalscale);
                            ObjectAnimator animresX2 = ObjectAnimator.ofFloat(trophy_txt, "scaleX", 1, finalscale);
                            ObjectAnimator animresY2 = ObjectAnimator.ofFloat(trophy_txt, "scaleY", 1, finalscale);
                            animresX2.setRepeatMode(ValueAnimator.REVERSE);
                            animresY2.setRepeatMode(ValueAnimator.REVERSE);
                            animresX1.setRepeatMode(ValueAnimator.REVERSE);
                            animresY1.setRepeatMode(ValueAnimator.REVERSE);
                            animresX2.setRepeatCount(1);
                            animresY2.setRepeatCount(1);
                            animresX1.setRepeatCount(1);
                            animresY1.setRepeatCount(1);
                            AnimatorSet animSet = new AnimatorSet();
                            animSet.playTogether(animresX2, animresY2, animresX1, animresY1);
                            animSet.setDuration(300);
                            animSet.start();
                        }
                    }

                    // Works out the extra trophies for a watched ad, shows the new total change,
                    // and adds the extra amount to the stored totals.
                    public void onUserEarnedReward(RewardItem reward) {
                        // User earned reward.
                        int newTrophyNum;
                        // In rated matches, a win or tie with trophyNumber 30 shows "+ 60" and
                        // adds 30. A loss of 30 shows "- 15" and adds back 15. An odd loss of 25
                        // shows "- 13" and adds back 25/2 = 12.
                        if(rated_match) {
                            if(myRuns>=oppRuns) {
                                trophy_txt.setText("+ " + (trophyNumber * 2));
                                newTrophyNum=trophyNumber;
                            }
                            else {
                                trophy_txt.setText("- " + (trophyNumber - (trophyNumber / 2)));
                                newTrophyNum=trophyNumber/2;
                            }
                        }
                        else {
                            // Unrated matches give a flat 5 for a win and 2 for a tie or loss.
                            if(myRuns>oppRuns) {
                                trophy_txt.setText("+ " + (5));
                                newTrophyNum=5;
                            }
                            else{
                                trophy_txt.setText("+ "+2);
                                newTrophyNum=2;
                            }
                        }
                        // The transaction reads the user's statsList, adds newTrophyNum to the
                        // overall total and to the team's counter, copies the list into the local
                        // account objects, and writes the new total to both user documents.
                        MainMenu.db.runTransaction(new Transaction.Function<Void>() {
                            @Nullable
                            @Override
                            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                // statsList is stored as an array of numbers, and whole numbers
                                // read from Firestore come back as Long.
                                ArrayList<Object> statsList = (ArrayList<Object>) transaction.get(MainMenu.db.collection("Users").document(UserDetails.uniqueKey)).get("statsList");
                                statsList.set(UserDetails.TOTAL_POINTS,((Number) statsList.get(UserDetails.TOTAL_POINTS)).longValue()+newTrophyNum);
                                Log.d("ADX", "apply: trophytotal= "+((Number) statsList.get(UserDetails.TOTAL_POINTS)).longValue());
                                // The team counter's index is found by looking up the team from
                                // myTeamName and getting its trophy code.
                                statsList.set(UserDetails.getTeamTrophyCode(TeamList.getTeamFromName(myTeamName)),((Number)statsList.get(UserDetails.getTeamTrophyCode(TeamList.getTeamFromName(myTeamName)))).longValue()+newTrophyNum);

                                // The local account's statsList is rebuilt as ints from the
                                // updated list.
                                UserDetails.currentAccount.statsList = new ArrayList<Integer>();
                                for (int i = 0; i < statsList.size(); i++) {
                                    // The two entries updated above were stored as long sums,
                                    // which box to Long, so every element can be cast to Long
                                    // here.
                                    UserDetails.currentAccount.statsList.add(((Long) statsList.get(i)).intValue());
                                }
                                UserDetails.currentAccount.currTrophies = ((Number) statsList.get(UserDetails.TOTAL_POINTS)).intValue();
                                UserDetails.minimalCurrentAccount.currTrophies= ((Number) statsList.get(UserDetails.TOTAL_POINTS)).intValue();

                                // The new total is narrowed to int for the currTrophies fields in
                                // both the minimal and the full user documents.
                                transaction.update(MainMenu.db.collection("MinimalUsers").document(UserDetails.uniqueKey),"currTrophies",((Number) statsList.get(UserDetails.TOTAL_POINTS)).intValue());
                                transaction.update(MainMenu.db.collection("Users").document(UserDetails.uniqueKey), "statsList", statsList);
                                transaction.update(MainMenu.db.collection("Users").document(UserDetails.uniqueKey),"currTrophies"
                                        ,((Number) statsList.get(UserDetails.TOTAL_POINTS)).intValue());

                                // Success
                                return null;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("ADX", "onSuccess: ");

                            }

                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("ADX", "onFailure: "+e.toString());
                            }
                        });
                        rewardEarned=true;
                    }

                    // When the ad fails to show, music that was stopped for it restarts and the
                    // same two-second error overlay as a load failure is shown.
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // Ad failed to display; the music stopped for it starts again.
                        if(SettingsScreen.MusicOn) {
                            startService(StartupScreen.bgm_intent);
                            StartupScreen.serviceRunning=true;
                        }
                        // Other buttons are blocked while the error is on screen; the delayed
                        // runnable enables them again after 2000 ms.
                        generalBtnsActive=false;
                        tried_ad=true;
                        player.playSound(R.raw.error_sound);
                        errorTxt.setText("ERROR LOADING AD");
                        errorTxt.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);
                        // Slides the ad background, text and button 1500 pixels to the left, off
                        // the screen.
                        ObjectAnimator animkeyX= ObjectAnimator.ofFloat(ad_back,"translationX",-1500);
                        ObjectAnimator animkeyX2= ObjectAnimator.ofFloat(ad_txt,"translationX",-1500);
                        ObjectAnimator animkeyX3= ObjectAnimator.ofFloat(ad_btn,"translationX",-1500);
                        AnimatorSet animatorSet=new AnimatorSet();
                        animatorSet.playTogether(animkeyX,animkeyX3,animkeyX2);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                errorTxt.setVisibility(View.INVISIBLE);
                                blackscreen.setVisibility(View.INVISIBLE);
                                generalBtnsActive=true;

                            }
                        }, 2000);
                    }
                };
                // Shows the ad; the callbacks above handle music, the reward and the error cases.
                mRewardedVideoAd.show(MatchResultScreen.this, adCallback);
            }
        }
        else if(generalBtnsActive&&adBtnActive&&!tried_ad&&error){
                    // Reached when loading failed and set error; if the ad has neither loaded nor
                    // failed yet, a tap does nothing.
                    generalBtnsActive=false;
                    tried_ad=true;
                    player.playSound(R.raw.error_sound);
                    errorTxt.setText("ERROR LOADING AD");
                    errorTxt.setVisibility(View.VISIBLE);
                    blackscreen.setVisibility(View.VISIBLE);
                    ObjectAnimator animkeyX= ObjectAnimator.ofFloat(ad_back,"translationX",-1500);
                    ObjectAnimator animkeyX2= ObjectAnimator.ofFloat(ad_txt,"translationX",-1500);
                    ObjectAnimator animkeyX3= ObjectAnimator.ofFloat(ad_btn,"translationX",-1500);
                    AnimatorSet animatorSet=new AnimatorSet();
                    animatorSet.playTogether(animkeyX,animkeyX3,animkeyX2);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorTxt.setVisibility(View.INVISIBLE);
                            blackscreen.setVisibility(View.INVISIBLE);
                            generalBtnsActive=true;

                        }
                    }, 2000);
        }
            }
        });



        // Continue opens the main menu and finishes this task's activities; unrated matches pass
        // the friend code back through the extras.
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalBtnsActive&&continueBtnActive) {
                    player.playSound(R.raw.click_sound);
                    Intent mainMenu = new Intent(MatchResultScreen.this, MainMenu.class);

                    if (!rated_match) {
                        Bundle extrass = new Bundle();
                        extrass.putString(FRIENDCODE, friendCode);
                        mainMenu.putExtras(extrass);
                    }
                    startActivity(mainMenu);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finishAffinity();
                }
            }
        });
        // Play again marks this player ready, publishes a new key for a human opponent, sends the
        // ad panel away and fades the button out.
        play_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalBtnsActive&&playAgainActive&&rated_match) {
                    meReady=true;
                    player.playSound(R.raw.click_sound);
                    if(!isFinishing())
                        Glide.with(MatchResultScreen.this).load(R.drawable.tickmark_green).into(meReadypic);
                    meReadypic.setVisibility(View.VISIBLE);
                    playAgainActive=false;
                    // Committing to a rematch disables the ad offer from this point on.
                    adBtnActive=false;
                    // A new key is made on each press; bot matches create one but never write it
                    // to the database.
                    mycode=generateRematchKey();
                    if(!botMatch) {
                        MatchLoadingScreen.database.getReference("games").child(gameID).child(Arena.myTeamNumber).child("Rematch").setValue(mycode);
                    }
                    ObjectAnimator animkeyX= ObjectAnimator.ofFloat(ad_back,"translationX",-1500);
                    ObjectAnimator animkeyX2= ObjectAnimator.ofFloat(ad_txt,"translationX",-1500);
                    ObjectAnimator animkeyX3= ObjectAnimator.ofFloat(ad_btn,"translationX",-1500);
                    AnimatorSet animatorSet=new AnimatorSet();
                    animatorSet.playTogether(animkeyX,animkeyX3,animkeyX2);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    ObjectAnimator fadeout=ObjectAnimator.ofFloat(play_again_btn,"alpha",1,0);
                    fadeout.setDuration(500);
                    fadeout.start();
                    // If the opponent was ready first, the rematch starts now; otherwise the
                    // listener or a bot timer calls StartRematch later.
                    if(oppReady) {
                        StartRematch();
                    }
                }

            }
        });


        // Creates the rewarded ad; the load callback only logs the result or sets error, which the
        // ad button reads.
        mRewardedVideoAd = new RewardedAd(this,
               "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d("ADT", "onRewardedAdLoaded: ");

            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("ADT", "onRewardedAdFailedToLoad: "+loadAdError.toString());
                error=true;
            }
        };
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

    }



    /**
     * Waits for a layout pass where both myname and continue_btn have non-zero width, fills in the
     * result screen once, then removes its own listener.
     */
    void InitialiseScreen(){
        myname.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(myname.getWidth()>0&&continue_btn.getWidth()>0) {
                    // The winner is decided by runs alone; wickets appear only in the ticker text.
                    if (myRuns > oppRuns) {
                        player.playSound(R.raw.matchresult_happy);
                        // For example, 150 against 121 gives a margin of 29, the plural "RUNS",
                        // and because 29 is above 10 and at most 40, the cool face.
                        int margin=myRuns-oppRuns;
                        String runordruns = "RUN";
                        // Uses the singular "RUN" only when the margin is exactly 1.
                        if(myRuns-oppRuns>1)
                            runordruns="RUNS";
                        // Html.fromHtml turns the font tags into coloured spans for the names,
                        // scores and margin in the ticker.
                        marq_txt.setText(Html.fromHtml("<font color=" +nameColor+ ">"+UserDetails.currentAccount.username+"</font> <font color="+runColor+">( "+myRuns +" / "+myWickets +" )</font> DEFEATS <font color="+nameColor+">"+oppName +"</font> <font color="+runColor+">"
                        +"( "+oppRuns+" / "+oppWickets+" )</font>"+ " BY <font color="+marginColor+">" + margin+" "+runordruns + "</font>"));
                        result.setText("VICTORY");
                        if(rated_match) {
                            ad_txt.setText("DOUBLE THE REWARD");
                        }
                        if(margin<=NARROW_MARGIN)
                            face.setAnimation(R.raw.silly);
                        else if(margin<=MEDIUM_MARGIN)
                            face.setAnimation(R.raw.cool);
                        else if(margin<=HIGH_MARGIN)
                            face.setAnimation(R.raw.laughing_tears);
                        else
                            face.setAnimation(R.raw.heart_eyes);
                        // Rated matches show the base trophyNumber; unrated matches keep the
                        // "UNRATED" text set in onCreate.
                        if(rated_match)
                            trophy_txt.setText("+ "+trophyNumber);

                    } else if (myRuns < oppRuns) {
                        player.playSound(R.raw.matchresult_sad);
                        int margin=oppRuns-myRuns;
                        String runordruns = "RUN";
                        if(oppRuns-myRuns>1)
                            runordruns="RUNS";
                        marq_txt.setText(Html.fromHtml("<font color="+nameColor+">"+oppName
                                + "</font> <font color="+runColor+">"+"( "+oppRuns+" / "+oppWickets
                                +" )" + "</font> DEFEATS <font color="+nameColor+">"+UserDetails.currentAccount.username
                                +"</font> <font color="+runColor+">( "+myRuns+" / "+myWickets+" )</font>"
                                 + " BY <font color="+marginColor+">"+margin+" "+runordruns +"</font>"));
                        result.setText("DEFEAT");
                        if(rated_match)
                            ad_txt.setText("HALVE THE LOSS");
                        // Losing margins use the same limits; for example, a 5-run loss shows the
                        // angry face and an 80-run loss shows the vomit face.
                        if(margin<=NARROW_MARGIN)
                            face.setAnimation(R.raw.angry);
                        else if(margin<=MEDIUM_MARGIN)
                            face.setAnimation(R.raw.sad_tear);
                        else if(margin<=HIGH_MARGIN)
                            face.setAnimation(R.raw.crying);
                        else
                            face.setAnimation(R.raw.vomit);
                        if(rated_match)
                            trophy_txt.setText("- "+trophyNumber);

                    } else {
                        player.playSound(R.raw.matchresult_happy);
                        marq_txt.setText(Html.fromHtml("THE MATCH BETWEEN "+"<font color="+nameColor
                                +">"+UserDetails.currentAccount.username+"</font>"+" <font color="+runColor+">( "
                                +myRuns+" / "+myWickets+" )</font>" +
                                " AND <font color="+nameColor+">"+oppName+"</font>"+" <font color="
                                +runColor+">( "+oppRuns+" / "+oppWickets+" )</font> ENDS IN A <font color="+marginColor+">TIE</font>"));
                        result.setText("TIE");
                        if(rated_match)
                            ad_txt.setText("DOUBLE THE REWARD");
                        face.setAnimation(R.raw.shocked);
                        if(rated_match)
                            trophy_txt.setText("+ "+trophyNumber);


                    }
                    if(!isFinishing()) {
                        Glide.with(MatchResultScreen.this).load(UserDetails.getImgFromNum(UserDetails.currentAccount.avatarId)).into(mypic);
                        Glide.with(MatchResultScreen.this).load(UserDetails.getImgFromNum(oppImg)).into(opppic);
                    }
                    myname.setText(UserDetails.currentAccount.username);
                    oppname.setText(oppName);
                    // Both names get the smaller of their current text sizes as the upper limit
                    // for autosizing, so neither ends up larger; uniform autosize is applied only
                    // on API 26 (O) and above.
                    int minTextSize=Math.min((int)myname.getTextSize(),(int)oppname.getTextSize());
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        myname.setAutoSizeTextTypeUniformWithConfiguration(1, minTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
                        oppname.setAutoSizeTextTypeUniformWithConfiguration(1, minTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
                    }
                    // Starts the endless ticker scroll on the result text.
                    setTickerAnimation(marq_txt);
                    // The face and the fireworks animations both loop forever, restarting from the
                    // beginning each time.
                    face.setRepeatCount(LottieDrawable.INFINITE);
                    face.setRepeatMode(LottieDrawable.RESTART);
                    face.playAnimation();
                    fireworks.setAnimation(R.raw.fireworks2);
                    fireworks.setRepeatCount(LottieDrawable.INFINITE);
                    fireworks.setRepeatMode(LottieDrawable.RESTART);
                    fireworks.playAnimation();
                    // Removing the listener here makes the setup above run only once, even though
                    // layout passes keep happening.
                    myname.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    /**
     * Scrolls the view from one of its own widths to the right to one of its own widths to the
     * left over 10 seconds at constant speed, restarting forever.
     */
    public void setTickerAnimation(View marquee){

        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(10000);
        marquee.startAnimation(animation);
    }

    /**
     * Both players pick the same room code by taking the key that sorts later; for example, with
     * "HBXQAM" and "PLDTRE" both sides choose "PLDTRE" because P comes after H.
     */
    void StartRematch(){
        String gameCode=null;
        if(!botMatch)
        if(mycode.compareTo(opponentCode)>0)
            gameCode=mycode;
        else gameCode=opponentCode;
        // Setting rematchStarting stops onPause from writing "NO" when this activity is left for
        // the rematch.
        rematchStarting=true;
        Log.d("TIMNAM", "StartRematch: "+myTeamName);
        Intent matchloading = new Intent(MatchResultScreen.this , MatchLoadingScreen.class);
        Bundle extras = new Bundle();
        // A human rematch is set up as an unrated friend room using the shared code, while a bot
        // rematch passes the bot's id and team name and no room code.
        if (rated_match&&!botMatch) {
            extras.putBoolean("FRIEND", true);
            extras.putBoolean("UNRATEDMATCH", true);
            extras.putString("FRIENDROOMCODE", gameCode);
            extras.putString("MYTEAM",myTeamName);
        }
        else if(botMatch){
            extras.putBoolean("FRIEND", false);
            extras.putBoolean("UNRATEDMATCH", true);
            extras.putString("FRIENDROOMCODE", null);
            extras.putString("MYTEAM",myTeamName);
            extras.putInt("BOTID",botId);
            extras.putBoolean("BOTMATCH",botMatch);
            extras.putString("BOTTEAMNAME",Arena.oppteam.name);
        }

        matchloading.putExtras(extras);
        startActivity(matchloading);
        // Plays the swipe-up transition and then finishes every activity in this task, so the
        // loading screen becomes the root.
        overridePendingTransition(R.anim.swipe_up_enter,R.anim.swipe_up_exit);
        finishAffinity();


    }
    /**
     * Builds six random uppercase letters; Math.random()*26 truncates to an index from 0 to 25,
     * giving 26^6 = 308,915,776 possible keys.
     */
    static String generateRematchKey(){
        String mycode="";
        for(int i=0;i<6;i++){
            mycode+="ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((int)(Math.random()*26));
        }
        return mycode;
    }

    /**
     * Flags shared by the click handlers, animation callbacks, bot timers and database listener,
     * which decide which buttons respond and whether a rematch is in progress.
     */
    boolean adBtnActive=false,continueBtnActive=true,playAgainActive=false;
    boolean firstTimeOpen=true,meReady=false,oppReady=false,rematchStarting=false;
    /**
     * botResponseTime is in seconds and is scaled down randomly in onCreate before it is used as a
     * delay.
     */
    boolean botMatch=false;int botId=MatchLoadingScreen.BOT_ID_NOT_ADDED;String botTeam=null;
    double botResponseTime=10;

    /**
     * Peak scale reached by each panel pulse.
     */
    float finalscale=1.1f;
    /**
     * error is set when the ad fails to load; tried_ad limits the ad button to one attempt;
     * generalBtnsActive is off while an error overlay is showing.
     */
    boolean rewardEarned=false,tried_ad=false,error=false,generalBtnsActive=true;
}
