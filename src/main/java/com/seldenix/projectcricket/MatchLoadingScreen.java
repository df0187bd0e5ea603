/*
 * Runs the matchmaking wait screen and its three possible outcomes: a live opponent found through
 * the realtime database, a generated bot opponent, or an error that returns to the main menu. A
 * 20-second countdown, a waiting-list entry and a chain of database listeners run side by side.
 * The waiting-list listener yields a game id, the game's "turn" value decides who writes the
 * shared match data, and two Ready flags make each side wait for the other. Activity fields such
 * as screenFINISH, GAME_ABOUT_TO_START and cancel_btn_active are shared by every callback to stop
 * late results once the screen is leaving or a match is starting. Once opponent data is ready, the
 * code fills static Arena fields, plays the reveal animations and starts the Arena activity.
 */
package com.seldenix.projectcricket;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every database, timer and animation callback below runs on this one activity instance. They
 * coordinate only through its fields, so a new callback must check screenFINISH and the match
 * flags the way the existing ones do. Otherwise it can act after the screen has been paused or
 * after another path has already started a match.
 */
public class MatchLoadingScreen extends AppCompatActivity {

    /**
     * Shared static handle to the realtime database. myRef points at the "waitinglist" node, where
     * this player's entry is a child keyed by reliableIdentifier.
     */
    public static FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef = database.getReference("waitinglist");
    /**
     * Filled from UserDetails.uniqueKey in onCreate. It is the waiting-list key, and it is also
     * the value compared against the game's "turn" child to decide whether this device becomes
     * Team 1.
     */
    String reliableIdentifier = null;

    /**
     * Set to 1 once myRefListener is attached in PutIntoDatabase, so repeated calls do not attach
     * it twice. It is reset to 0 wherever the listener is removed.
     */
    int LISTENER_ON=0;
    /**
     * Player numbers passed to InitialiseListsFromServer. Only PLAYER1 selects "Team 1" as this
     * player's own data; any other value selects "Team 2".
     */
    int PLAYER1=1,PLAYER2=2;
    /**
     * GAME_INIT_ON becomes 1 when listeners on games/<gameID> are attached, and it tells the
     * cleanup paths that gameID is set and those listeners must be removed. JUST_LAUNCHED lets
     * onResume tell the first resume apart from later ones. GAME_ABOUT_TO_START becomes 1 when
     * opponent data has been loaded, which makes the timer stop acting.
     */
    int GAME_INIT_ON=0,JUST_LAUNCHED=1,GAME_ABOUT_TO_START=0;

    ValueEventListener myTurnSetListener;
    ValueEventListener gameDataListener;
    ValueEventListener myRefListener;
    /**
     * Static and public, set from the value that replaces this player's waiting-list placeholder.
     * Every games/<gameID> path below reads it.
     */
    public  static String gameID=null;

    boolean bot_match=false;
    String botTeamName=null;
    /**
     * Sentinel meaning no bot id was passed in the intent. PrepareBotMatch compares botId against
     * it and picks a random bot id when they match.
     */
    public static int BOT_ID_NOT_ADDED=10000;
    int botId=BOT_ID_NOT_ADDED;
    /**
     * Player count passed in as TOTALCURPLAYERS. StartTimer uses it to decide how likely a bot
     * fallback is; it stays 0 if the extra is absent, which falls in the lowest bucket.
     */
    int playersOnline=0;
    /**
     * When true, the timeout starts no bot and the countdown ends with the "opponent not found"
     * message. Only StartTimer sets it, and only for non-friend matches.
     */
    boolean showPlayersNotAvaliable=false;
    /**
     * The value this player writes into its own waiting-list entry. myRefListener ignores that
     * same value, so only a different value written over it counts as a game id.
     */
    String initHolder=null;
    /**
     * Latest full snapshot of games/<gameID>, refreshed by gameDataListener. Both Ready handlers
     * pass it to InitialiseListsFromServer, so it is whatever arrived last before the opponent's
     * Ready flag was seen.
     */
    DataSnapshot gameData;

    LoopMediaPlayer loopPlayer;

    /**
     * cancel_btn_active gates onBackPressed and is turned off once a match is found or an error
     * screen is showing. matchFound makes myRefListener act on only the first game id.
     */
    boolean cancel_btn_active=true,matchFound=false;

    ImageFilterView back,myimg,mytrophypic,myball,oppimg,opptrophypic,oppball,blackScreen;
    TextView mytrophies,myname,oppname,opptrophies,versusText,hint,hintword,errorTxt;
    LottieAnimationView cancel_btn,loading_ball_bat;

    ImageFilterView hintBack;

    ConstraintLayout cons;
    /**
     * Pixel sizes captured in the first valid layout pass. The margin, guideline and animation
     * offsets are all integer percentages of these values.
     */
    int img_width,back_width,back_height;
    int guidelineLeftX,guidelineRightX;
    MediaPlayers player;

    ArrayList<String> hintsList;
    boolean friendMatch,rated_match;
    String roomCode;
    /**
     * Bounds in seconds for the random point at which a bot may replace the live search. timeout
     * holds the chosen value for this run.
     */
    final double MIN_TIMEOUT=7,MAX_TIMEOUT=20;
    double timeout=0;

    /**
     * One-slot holder for the bot's account once it is fetched. Both the fetch callback and the
     * delayed avatar load read it from inside anonymous classes.
     */
    final UserAccount[] botAcc = {null};

    /**
     * Single bounce animation shared by several paths. Code that must run after the bounce, such
     * as handling a game id or starting a bot, adds a listener to it instead of acting at once.
     */
    AnimatorSet bounceSet=new AnimatorSet();

    CountDownTimer cTimer = null;
    /**
     * Ensures the timeout check in onTick runs once, even though onTick keeps firing every 100 ms
     * after the threshold.
     */
    boolean checkedPastTimeoutTime=false;

    String myTeamName;
    SharedPreferences sharedPref;
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Set when the countdown finishes or the activity pauses. Almost every asynchronous callback
     * checks it and does nothing once it is true.
     */
    boolean screenFINISH=false;

    /**
     * Picks the bot fallback point and the chance of showing "opponent not found", then starts a
     * 20-second countdown that acts once at the fallback point and again at the end.
     */
    void StartTimer()
    {
        // random timeout between 7 and 18 seconds
        timeout=MIN_TIMEOUT+Math.random()*11;

        // A friend match waits the full 20 seconds. At that value the onTick threshold (x < 0) is
        // never reached, so only onFinish can act for friend matches.
        if(friendMatch)
        {
            timeout=MAX_TIMEOUT;
        }
        else {
            // The fewer players online, the more likely the search ends in the error instead of a
            // bot. Up to 3 players it always does; 4-6 gives a 3 in 4 chance; 7-10 gives 1 in 2;
            // 11-15 gives 1 in 4; above 15 it never does.
            if(playersOnline<=3)
            {
                showPlayersNotAvaliable=true;
            }
            else if(playersOnline<=6)
            {
                // (int)(Math.random()*4) gives 0, 1, 2 or 3 with equal chance. Any value other
                // than 0 sets the flag, which gives the 3 in 4 chance.
                int random= (int) (Math.random()*4);
                if(random!=0)
                {
                    showPlayersNotAvaliable=true;
                }
            }
            else if(playersOnline<=10)
            {
                int random= (int) (Math.random()*2);
                if(random!=0)
                {
                    showPlayersNotAvaliable=true;
                }
            }
            else if(playersOnline<=15)
            {
                int random= (int) (Math.random()*4);
                if(random==0)
                {
                    showPlayersNotAvaliable=true;
                }
            }
        }

        // Counts down 20000 ms with a tick every 100 ms. The x passed to onTick is the time
        // remaining, so the elapsed time is 20000 - x.
        cTimer = new CountDownTimer(20000, 100) {
            public void onTick(long x) {

                Log.d("ABHS", "onTick: "+x+"  timeout= "+timeout*1000+"  showNotavailable= "+showPlayersNotAvaliable);

                if (!checkedPastTimeoutTime) {

                    // With timeout 10.5, the threshold is 20000 - 10500 = 9500. The branch runs on
                    // the first tick with less than 9.5 s left, that is about 10.5 s after the
                    // start.
                    if (x < 20000 - timeout * 1000) {

                        // A game id already found, or a bot already on its way, starts no bot here.
                        if(GAME_ABOUT_TO_START ==1 || matchFound)
                        {
                        }
                        else
                        {
                            // A bot is started only for a non-friend match, when the not-found
                            // flag is off and no bot is already under way. Setting bot_match first
                            // stops myRefListener and the turn listener from taking up a live game
                            // afterwards.
                            if(!showPlayersNotAvaliable && !friendMatch && !bot_match)
                            {
                                Log.d("ABHS", "MATCH WITH BOT START");
                                bot_match=true;
                                PrepareBotMatch();
                            }
                        }

                        // Marked as checked even when no bot was started, so the decision is made
                        // only once.
                        checkedPastTimeoutTime = true;
                    }
                }
            }

            public void onFinish() {
                // The match is already starting, so the countdown ending must not show an error or
                // leave the screen.
                if(GAME_ABOUT_TO_START==1)
                {

                }
                else
                {
                    // Setting screenFINISH here makes every later database or bot callback return
                    // without acting. This includes a bot fetch started at the timeout that has
                    // not answered yet.
                    screenFINISH=true;
                    Log.d("ABHS", "onTick: STARTING");
                    // Only friend matches reach PrepareBotMatch here, and for a friend match that
                    // method shows "opponent left" and returns to the menu. A non-friend search
                    // that is still running at the end, even with a bot or game id pending, takes
                    // the error branch.
                    if(!showPlayersNotAvaliable && friendMatch)
                    {
                        bot_match=true;
                        PrepareBotMatch();
                    }
                    else
                    {
                        // Shows the error overlay for 2 seconds. Clearing cancel_btn_active first
                        // stops the back button from starting a second menu transition in the
                        // meantime.
                        loopPlayer.stop();
                        player.playSound(R.raw.error_sound);
                        blackScreen.setVisibility(View.VISIBLE);
                        errorTxt.setText("OPPONENT NOT FOUND \n TRY AGAIN AFTER SOME TIME");
                        errorTxt.setVisibility(View.VISIBLE);

                        cancel_btn_active=false;
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blackScreen.setVisibility(View.INVISIBLE);
                                errorTxt.setVisibility(View.INVISIBLE);
                                Intent i = new Intent(MatchLoadingScreen.this, MainMenu.class);
                                startActivity(i);
                                overridePendingTransition( R.anim.swipe_down_enter,R.anim.swipe_down_exit);
                                finishAffinity();
                            }
                        },2000);
                    }
                }
            }
        }.start();
    }

    /**
     * Leaves the search and returns to the main menu, but only while cancel_btn_active is true.
     * Once a match is found or an error overlay is up, back presses are ignored.
     */
    @Override
    public void onBackPressed() {
        if(cancel_btn_active) {
            if (cTimer != null) {
                cTimer.cancel();
            }
            // Detaches the waiting-list and game listeners before deleting the waiting-list entry.
            // Otherwise the delete would reach this screen's own listeners.
            myRef.child(reliableIdentifier).removeEventListener(myRefListener);

            // gameID and the game listeners exist only after myRefListener has accepted a game id,
            // and this flag records exactly that.
            if(GAME_INIT_ON==1)  //remove my listener
            {
                database.getReference("games").child(gameID).child("turn").removeEventListener(myTurnSetListener);
                database.getReference("games").child(gameID).removeEventListener(gameDataListener);
            }

            // Removes this player's entry so other code reading the waiting list stops treating
            // the player as available.
            database.getReference("waitinglist").child(reliableIdentifier).removeValue();
            LISTENER_ON=0;
            GAME_INIT_ON=0;

            if(loopPlayer!=null) loopPlayer.stop();
            Intent i = new Intent(MatchLoadingScreen.this, MainMenu.class);
            startActivity(i);
            overridePendingTransition( R.anim.swipe_down_enter,R.anim.swipe_down_exit);
            finishAffinity();

        }
    }


    /**
     * Keeps the screen full-screen and records a last-seen time for this user under data/online.
     * onPause clears that entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XYX", "onResume: ");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());

        // The first resume follows onCreate and is let through. Any later resume means the
        // activity was paused, and onPause has already dropped the waiting-list entry and
        // listeners, so the search is abandoned by forcing the back-press exit.
        if(JUST_LAUNCHED ==1) JUST_LAUNCHED =0;
        else {
            cancel_btn_active=true;
            onBackPressed();
        }

        // Restarts the background music service if music is enabled and the shared StartupScreen
        // flag says it is not running. The same flag is cleared again when a match starts.
        if (SettingsScreen.MusicOn) {
            if(!StartupScreen.serviceRunning) {

                if (StartupScreen.bgm_intent == null) {
                    StartupScreen.bgm_intent = new Intent(this, BackgroundSoundService.class);
                }
                startService(StartupScreen.bgm_intent);
                StartupScreen.serviceRunning=true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        Log.d("XYX", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("XYX", "onStop: ");
        super.onStop();
    }


    /**
     * Reads the match options from the intent, sets up the views and defines the three database
     * listeners. The search itself does not start here: it waits for the first layout pass with
     * real view sizes, which starts the timer and the waiting-list entry or bot path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_loading_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("XYX", "onCreate: ");
        // With no user key in memory, the key is reloaded from shared preferences and the app
        // restarts at StartupScreen instead of continuing the search.
        if(UserDetails.uniqueKey==null) {
            Log.d("XVX", "OnCreate: ");
            SharedPreferences sharedPref = this.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            String key = sharedPref.getString("KEY", null);
            UserDetails.uniqueKey=key;
            Intent i = new Intent(this, StartupScreen.class);
            startActivity(i);
            finishAffinity();

        }
        else {
            cons = findViewById(R.id.cons);
            back = findViewById(R.id.back);
            myimg = findViewById(R.id.my_pic);
            mytrophypic = findViewById(R.id.my_trophy_img);
            myball = findViewById(R.id.my_ball);
            mytrophies = findViewById(R.id.my_trophies);
            myname = findViewById(R.id.my_name);
            oppimg = findViewById(R.id.opp_pic);
            opptrophypic = findViewById(R.id.opp_trophy_img);
            oppball = findViewById(R.id.opp_ball);
            opptrophies = findViewById(R.id.opp_trophies);
            oppname = findViewById(R.id.opp_name);
            versusText = findViewById(R.id.versusText);
            cancel_btn = findViewById(R.id.cancel_btn);
            loading_ball_bat = findViewById(R.id.loading_ball_bounce);
            hint = findViewById(R.id.hint_txtview);
            hintword = findViewById(R.id.hinttxt);
            hintBack = findViewById(R.id.hint_background);
            blackScreen = findViewById(R.id.blackScreen5);
            errorTxt = findViewById(R.id.error_txt6);

            Glide.with(this).load(R.drawable.trophy_img_yellow).into(opptrophypic);
            Glide.with(this).load(R.drawable.trophy_img_yellow).into(mytrophypic);

            Glide.with(this).load(R.drawable.brightorange_background).into(hintBack);
            hintBack.setVisibility(View.VISIBLE);

            // The looping search sound starts 500 ms later. It is skipped if the screen has
            // already finished, because every path that stops loopPlayer would already have run by
            // then.
            android.os.Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Not once the screen has been left, or nothing would stop it.
                    if (!screenFINISH) loopPlayer = new LoopMediaPlayer(MatchLoadingScreen.this, R.raw.sound_coin_loop);
                }
            }, 500);

            Log.d("JUIO", "onCreate: ");
            hintsList = new ArrayList<>();
            hint.setText(getHintFromList());
            player = new MediaPlayers(this);

            cancel_btn.setAnimation(R.raw.cancel_button);
            cancel_btn.playAnimation();
            cancel_btn.setRepeatMode(LottieDrawable.REVERSE);
            cancel_btn.setRepeatCount(LottieDrawable.INFINITE);

            // Read straight from the extras with no null check, so the intent that opens this
            // screen must carry them. Note that the UNRATEDMATCH value is stored in rated_match
            // and forwarded under the same key when the match starts.
            Bundle bundle = getIntent().getExtras();
            friendMatch = bundle.getBoolean("FRIEND");
            rated_match = bundle.getBoolean("UNRATEDMATCH");
            myTeamName = bundle.getString("MYTEAM");
            roomCode = bundle.getString("FRIENDROOMCODE");

            // A caller can ask for a bot match directly and may supply the bot's id and team.
            // Missing values keep the sentinel or null, and PrepareBotMatch fills them in.
            if (bundle.containsKey("BOTMATCH")) {
                bot_match = bundle.getBoolean("BOTMATCH");
                botId = bundle.getInt("BOTID");
                botTeamName = bundle.getString("BOTTEAMNAME");
            }
            if (bundle.containsKey("TOTALCURPLAYERS")) {
                playersOnline = bundle.getInt("TOTALCURPLAYERS");
            }
            reliableIdentifier = UserDetails.uniqueKey;

            Log.d("TIMNAM", "onCreate: " + myTeamName + " " + getIntent().getExtras().containsKey("MYTEAM") + "  " + getIntent().getExtras().getString("MYTEAM"));


            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.playSound(R.raw.click_sound);
                    onBackPressed();
                }
            });


            // Waits for a layout pass in which the picture, background and versus text all have
            // non-zero widths. All sizes below come from those measurements, and the search is
            // started from here.
            myimg.getViewTreeObserver().

                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (myimg.getWidth() > 0 && back.getWidth() > 0 && versusText.getWidth() > 0) {  //don't remove screen height issue aa jata

                                myball.setVisibility(View.INVISIBLE);
                                oppball.setVisibility(View.INVISIBLE);
                                oppname.setVisibility(View.INVISIBLE);  //just to hide these when first launched


                                Log.d("TIMNAM", "onGlobalLayout: " + myTeamName);
                                Glide.with(MatchLoadingScreen.this).load(TeamList.getTeamFromName(myTeamName).bigballSrc).into(myball);
                                Glide.with(MatchLoadingScreen.this).load(UserDetails.getImgFromNum(UserDetails.currentAccount.avatarId)).into(myimg);
                                myname.setText(UserDetails.currentAccount.username);
                                mytrophies.setText(String.valueOf(UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_POINTS)));
                                versusText.setVisibility(View.VISIBLE);

                                loading_ball_bat.setVisibility(View.INVISIBLE);

                                // Sets the picture's width to its height so the avatar box becomes
                                // square. img_width then records the width measured in this pass
                                // and is used for the margin percentages.
                                myimg.getLayoutParams().width = myimg.getHeight(); //convert to square
                                oppimg.getLayoutParams().width = oppimg.getHeight();

                                img_width = myimg.getWidth();
                                back_width = back.getWidth();
                                back_height = back.getHeight();

                                // Raises the versus text by 5% of the background height, for
                                // example -30 px when back_height is 600.
                                versusText.setTranslationY(-back_height*5/100);

                                // Vertical lines at 45% and 55% of the background width that the
                                // two avatars bounce toward. With back_width 1080 they are at 486
                                // and 594.
                                guidelineLeftX = back_width*45/100;
                                guidelineRightX = back_width*55/100;

                                ConstraintSet c = new ConstraintSet();
                                c.clone(cons);

                                // Integer margins as a percentage of the picture width. With
                                // img_width 200, 9% gives 18 px and 5% gives 10 px; one
                                // ConstraintSet is cloned, edited and applied once so the layout
                                // changes together.
                                c.setMargin(myname.getId(), ConstraintSet.START, img_width*9/100);
                                c.setMargin(myname.getId(), ConstraintSet.END, img_width*5/100);
                                c.setMargin(mytrophies.getId(), ConstraintSet.START, img_width*5/100);
                                c.setMargin(mytrophypic.getId(), ConstraintSet.START, img_width*5/100);
                                c.setMargin(myball.getId(), ConstraintSet.END, img_width*9/100);

                                c.setMargin(oppname.getId(), ConstraintSet.START, img_width*9/100);
                                c.setMargin(oppname.getId(), ConstraintSet.END, img_width*5/100);
                                c.setMargin(opptrophies.getId(), ConstraintSet.START, img_width*5/100);
                                c.setMargin(opptrophypic.getId(), ConstraintSet.START, img_width*5/100);
                                c.setMargin(oppball.getId(), ConstraintSet.END, img_width*9/100);

                                c.applyTo(cons);

                                // The countdown starts before the database entry or the bot path,
                                // so the fallback timing is measured from this point.
                                StartTimer();

                                android.os.Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlayBounceAnimation();
                                    }
                                }, 500);

                                // Live searches publish the waiting-list entry here. A bot match
                                // requested by the caller never enters the waiting list and waits
                                // for the bounce animation instead.
                                if (!bot_match) {
                                    PutIntoDatabase();  //only here we put into waiting list
                                } else {

                                    bounceSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {


                                            android.os.Handler handler = new Handler();

                                            // Starts the bot between 0 and 10 s after the bounce
                                            // ends. For example, Math.random() = 0.3 gives
                                            // 0.3*20/2*1000 = 3000 ms.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PrepareBotMatch();
                                                }
                                            }, (long) ((Math.random() * 20 / 2) * 1000));
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                }
                                // Detaches itself so this setup runs only once, even though layout
                                // passes keep occurring.
                                myimg.getViewTreeObserver().removeOnGlobalLayoutListener(this);  //do this only once that is why all inside this thing
                            }
                        }
                    });


            // Watches games/<gameID>/turn. Whichever player's key appears there becomes Team 1 and
            // writes the shared match data; the other player writes only its own profile under
            // Team 2.
            myTurnSetListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {   //get turn value by listener on game
                    if (snapshot.getValue() != null) {
                        if (!bot_match && !screenFINISH) {
                            Log.d("ERRZ CHECK", "Turn FOund: " + gameID + "  " + snapshot.getValue().toString());

                            // Becomes Team 1 when the turn value equals this player's key. In that
                            // case PrepareForGame generates and writes the match data for both
                            // sides.
                            if (snapshot.getValue().toString().equals(reliableIdentifier) && !bot_match) //my turn
                            {
                                Arena.myTeamNumber = "Team 1";
                                Arena.oppTeamNumber = "Team 2";
                                PrepareForGame(gameID);  //initialise for game here only
                            } else {
                                // Team 2 writes only its own profile fields inside a transaction
                                // on the Team 2 node. The ball lists under Team 2 come from Team
                                // 1's write of the whole game node.
                                Arena.myTeamNumber = "Team 2";
                                Arena.oppTeamNumber = "Team 1";

                                database.getReference("games").child(gameID).child("Team 2").runTransaction(new Transaction.Handler() {

                                    @NonNull
                                    @Override
                                    public Transaction.Result doTransaction(@NonNull MutableData snapshot) {
                                        Log.d("TRANZ", "doTransaction: DOING IT");
                                        snapshot.child("Freehit").setValue(TeamList.getTeamFromName(myTeamName).freehitCount);
                                        snapshot.child("Timeout").setValue(TeamList.getTeamFromName(myTeamName).timeoutCount);
                                        snapshot.child("Username").setValue(UserDetails.currentAccount.username);
                                        snapshot.child("Avatar").setValue(UserDetails.currentAccount.avatarId);
                                        snapshot.child("Trophies").setValue(UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_POINTS));
                                        snapshot.child("Team").setValue(myTeamName);
                                        return Transaction.success(snapshot);
                                    }

                                    @Override
                                    public void onComplete(@Nullable DatabaseError err, boolean committed, DataSnapshot snapshot) {
                                        Log.d("TRANZ", "doTransaction: DOING IT" + err + "  " + committed);
                                        // Continues only if the transaction committed without
                                        // error and the screen is still active. Otherwise the
                                        // Ready2 flag is never set and the other player keeps
                                        // waiting.
                                        if (err == null && committed && !screenFINISH) {

                                            // Ready2 is set to the game id itself, and Team 1
                                            // checks for exactly that value. Only once the write
                                            // succeeds does this side start watching for Ready1.
                                            database.getReference("games").child(gameID).child("Ready2").setValue(gameID).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {

                                                    // onChildAdded is also called for children that
                                                    // already exist when the listener is attached. So if
                                                    // Ready1 was set earlier, it is seen at once. The
                                                    // listener removes itself before loading the data so
                                                    // the load runs once.
                                                    database.getReference("games").child(gameID).orderByKey().addChildEventListener(new ChildEventListener() {
                                                        @Override
                                                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                                                            if (snapshot.getKey().equals("Ready1") && snapshot.getValue().toString().equals(gameID) && !bot_match) {
                                                                Log.d("ERRZ CHECK", "OPPONENT READY " + gameID);
                                                                database.getReference("games").child(gameID).removeEventListener(this);
                                                                InitialiseListsFromServer(PLAYER2, gameData);
                                                            }
                                                        }

                                                        @Override
                                                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                                        }

                                                        @Override
                                                        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                                                        }

                                                        @Override
                                                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            // Keeps gameData up to date with the whole game node, including the teams' profiles
            // and lists. InitialiseListsFromServer reads this cached copy instead of fetching
            // again.
            gameDataListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    gameData = snapshot;
                    Log.d("KUMM", "onDataChange: " + gameData.getChildrenCount());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

                // Watches this player's own waiting-list entry. The first value that differs from
                // initHolder is taken as the game id, and the screen then moves from the waiting
                // list onto that game's nodes.
                myRefListener = new ValueEventListener() {  //gameID info initialise here
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (!matchFound && !bot_match && !screenFINISH) {

                            // The first callback delivers the value this screen wrote itself,
                            // which equals initHolder and is skipped. A null value, as after the
                            // entry is removed, is skipped too.
                            if (snapshot != null &&
                                    snapshot.getValue() != null && !snapshot.getValue().equals(initHolder)) {
                                //initial put in database condition
                                Log.d("ERRZ CHECK", "GameID Found: " + snapshot.getValue().toString());
                                // Set before any further check, so later changes to the entry are
                                // ignored even if this one ends up not being used. The countdown's
                                // timeout check also skips the bot once this is true.
                                matchFound = true;

                                // The game id is handled at once only if the bounce is over.
                                // Otherwise it is handled in a listener on the bounce, so the
                                // found-match animation does not start in the middle of it.
                                if (!bounceSet.isRunning()) {
                                    if (!bot_match && !screenFINISH) {
                                        gameID = snapshot.getValue().toString();   //got gameID from waiting table
                                        Log.d("HUEJUE", "onAnimationEnd: " + gameID);
                                        GAME_INIT_ON = 1;
                                        database.getReference("games").child(gameID).child("turn").addValueEventListener(myTurnSetListener);  //move out of your own listener and onto game one
                                        database.getReference("games").child(gameID).addValueEventListener(gameDataListener);
                                        PlayAnimationFoundMatch();
                                    }
                                } else {
                                    // The snapshot is captured by this listener and read when the
                                    // bounce ends. bot_match and screenFINISH are checked again
                                    // then, because the timer or a pause may have acted in the
                                    // meantime.
                                    bounceSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                            if (!bot_match && !screenFINISH) {
                                                gameID = snapshot.getValue().toString();   //got gameID from waiting table
                                                Log.d("HUEJUE", "onAnimationEnd: " + gameID);
                                                GAME_INIT_ON = 1;
                                                database.getReference("games").child(gameID).child("turn").addValueEventListener(myTurnSetListener);  //move out of your own listener and onto game one
                                                database.getReference("games").child(gameID).addValueEventListener(gameDataListener);
                                                PlayAnimationFoundMatch();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                };

            }
        }



        /**
         * Team 1 path: generates random ball and zone schedules for both sides, writes them with
         * its own profile into games/<gameID> in one transaction, then sets Ready1 and waits for
         * Ready2. The parameter has the same value as the static gameID field.
         */
        void PrepareForGame(String gameID)  //creating and adding contents for the games table, inner chlid FB
        {

            DatabaseReference gamesRef=database.getReference("games").child(gameID);

            ArrayList<Long> myball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
            ArrayList<Long> oppball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
            ArrayList<Long> myball_rotations= new ArrayList<>(); //contains rotation of nth index ball
            ArrayList<Long> oppball_rotations= new ArrayList<>();
            ArrayList<Long> myball_durations= new ArrayList<>(); //contains duration of nth index ball
            ArrayList<Long> oppball_durations= new ArrayList<>();
            ArrayList<Long> myball_signs= new ArrayList<>(); //to fix rotation direction of ball
            ArrayList<Long> oppball_signs= new ArrayList<>();
            ArrayList<Long> myball_initangle=new ArrayList<>();
            ArrayList<Long> oppball_initangle=new ArrayList<>();
            ArrayList<Long> zonerunsList = new ArrayList<>();  //number of zonenuns index wise
            ArrayList<Float> zonescaleList = new ArrayList<>();  //scale of each zone, index wise
            ArrayList<Long> durationtransitionList = new ArrayList<>();
            ArrayList<Long> durationstableList = new ArrayList<>();
            ArrayList<Long> ZonerXList = new ArrayList<>();  //will be between -50 and +50
            ArrayList<Long> ZonerYList = new ArrayList<>();
            ArrayList<Long> zone_times = new ArrayList<>();

            // Each side gets Arena.num_balls entries in every ball list, and the same index across
            // the lists describes the same ball.
            for (int i = 0; i < Arena.num_balls; i++) //num of each type of balls
            {
                // Times are multiples of 100 starting at 3000. With gameTime 60, random*55*10
                // floors to 0..549, so times range from 3000 to 57900.
                myball_times.add(3000 +(long)(Math.random()*(Arena.gameTime -3-2)*10)*100);
                oppball_times.add(3000 +(long)(Math.random()*(Arena.gameTime -3-2)*10)*100);
                // Durations fall between 5000 and 9999. Rotations fall between 0 and 499, and
                // start angles between 0 and 359.
                myball_durations.add((long)(Math.random() * 5000 + 5000));
                oppball_durations.add((long)(Math.random() * 5000 + 5000));

                // Adding 0.5 and truncating gives 0 when random < 0.5 and 1 otherwise, so each
                // value is 0 or 1.
                myball_signs.add((long)(Math.random()+0.5));  //about equal chance of obtaining gret or less than 0.5
                oppball_signs.add((long)(Math.random()+0.5));
                myball_initangle.add((long)(Math.random()*360));
                oppball_initangle.add((long)(Math.random()*360));

                myball_rotations.add((long)(Math.random()*500));
                oppball_rotations.add((long)(Math.random()*500));

            }

            // Sorting and then reversing leaves each time list in descending order, with the
            // largest value first.
            Collections.sort(myball_times);
            Collections.sort(oppball_times); //to incrementally arrange it

            Collections.reverse(myball_times); //reverse it , because telling utc from now is fastest since it is most negative
            Collections.reverse(oppball_times);

            int zoneRun;

            for(int i=0;i<Arena.totalZonesNum;i++) //run for total number of zones
            {
                // (int)(random*6) gives 0 to 5. 0 becomes 10 and 5 becomes 6, so zone runs take
                // the values 1, 2, 3, 4, 6 or 10, each with about a 1 in 6 chance.
                zoneRun =(int)(Math.random()*6);

                if(zoneRun==0) //when 0 make it 10
                {
                    zoneRun=10;
                }

                if(zoneRun==5) //when 5 make it 6
                {
                    zoneRun=6;
                }

                zonerunsList.add((long)(zoneRun));
                // Scale and both durations are uniform between the matching Arena minimum and
                // maximum constants. Scales are stored as Float here, and read back as Double.
                zonescaleList.add ((float) (Arena.MIN_ZONE_SCALE + Math.random() * (Arena.MAX_ZONE_SCALE - Arena.MIN_ZONE_SCALE))); // random size scale between max and min
                durationtransitionList.add((long) (Arena.MIN_DURATION_TRANSITION + Math.random() * (Arena.MAX_DURATION_TRANSITION - Arena.MIN_DURATION_TRANSITION))); // random duration between max and min
                durationstableList.add((long) (Arena.MIN_DURATION_STABLE + Math.random() * (Arena.MAX_DURATION_STABLE - Arena.MIN_DURATION_STABLE))); // random duration stable between max and min
                // Zone times are multiples of 100 from 2000. With gameTime 60, random*58*10 floors
                // to 0..579, giving 2000 to 59900.
                zone_times.add(2000 +(long)(Math.random()*(Arena.gameTime -2+0)*10)*100);
                // (long)(random*100) is 0 to 99, so the offsets run from -50 to 49.
                ZonerXList.add((long)(Math.random()*100)+(-50));
                ZonerYList.add((long)(Math.random()*100)+(-50));

            }

            Collections.sort(zone_times);
            Collections.reverse(zone_times);

            // The transaction replaces whatever is in the listed children of the game node. Both
            // teams' ball lists and the zone data come from this device, so both players play the
            // same schedule.
            gamesRef.runTransaction(new Transaction.Handler() {  //this will be done on the 1st player's object
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData snapshot) {

                    snapshot.child("Team 1").child("Team").setValue(myTeamName);
                    snapshot.child("Team 1").child("Username").setValue(UserDetails.currentAccount.username);
                    snapshot.child("Team 1").child("Avatar").setValue(UserDetails.currentAccount.avatarId);
                    snapshot.child("Team 1").child("Trophies").setValue(UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_POINTS));
                    snapshot.child("Team 1").child("Freehit").setValue(TeamList.getTeamFromName(myTeamName).freehitCount);
                    snapshot.child("Team 1").child("Timeout").setValue(TeamList.getTeamFromName(myTeamName).timeoutCount);

                    snapshot.child("Team 1").child("Ball Times").setValue(myball_times);
                    snapshot.child("Team 1").child("Ball Rotations").setValue(myball_rotations);
                    snapshot.child("Team 1").child("Ball Durations").setValue(myball_durations);
                    snapshot.child("Team 1").child("Ball Signs").setValue(myball_signs);
                    snapshot.child("Team 1").child("Init Angles").setValue(myball_initangle);

                    snapshot.child("Team 2").child("Ball Times").setValue(oppball_times);
                    snapshot.child("Team 2").child("Ball Rotations").setValue(oppball_rotations);
                    snapshot.child("Team 2").child("Ball Durations").setValue(oppball_durations);
                    snapshot.child("Team 2").child("Ball Signs").setValue(oppball_signs);
                    snapshot.child("Team 2").child("Init Angles").setValue(oppball_initangle);

                    snapshot.child("Zone").child("Zone Runs").setValue(zonerunsList);
                    snapshot.child("Zone").child("Zone Scales").setValue(zonescaleList);
                    snapshot.child("Zone").child("Zone Times").setValue(zone_times);
                    snapshot.child("Zone").child("Zone Duration Stable").setValue(durationstableList);
                    snapshot.child("Zone").child("Zone Duration Transition").setValue(durationtransitionList);

                    snapshot.child("Zone").child("Zone X").setValue(ZonerXList);
                    snapshot.child("Zone").child("Zone Y").setValue(ZonerYList);

                    return Transaction.success(snapshot);
                }

                @Override
                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                    // Ready1 is published only after the data commits, so Team 2 never starts
                    // reading before the lists exist on the server.
                    if (error == null && committed && !screenFINISH) {

                        database.getReference("games").child(gameID).child("Ready1").setValue(gameID).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                database.getReference("games").child(gameID).orderByKey().addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                                        // Waits for Ready2 holding this game id. It may already
                                        // exist, because onChildAdded reports existing children on
                                        // attach. bot_match and screenFINISH are checked so a
                                        // finished or bot-switched screen does not load the game.
                                        if (snapshot.getKey().equals("Ready2") && snapshot.getValue().toString().equals(gameID) && !bot_match && !screenFINISH) {
                                            Log.d("ERRZ CHECK", "OPPONENT READY " + gameID);
                                            database.getReference("games").child(gameID).removeEventListener(this);
                                            InitialiseListsFromServer(PLAYER1, gameData);
                                        }
                                    }

                                    @Override
                                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                    }

                                    @Override
                                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                                    }

                                    @Override
                                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }
                        });
                    }
                }
            });
        }



        /**
         * Pausing ends the search for good: the timer stops, screenFINISH is set and the listeners
         * and waiting-list entry are removed. When the activity comes back, onResume sends it to
         * the main menu.
         */
        @Override
        protected void onPause() {   //on exit deleting the data from wherevr, apart from game node

            super.onPause();
            Log.d("XYX", "onPause: ");
            if(cTimer!=null) {
                cTimer.cancel();
            }
            // Set before anything asynchronous could run, so callbacks that arrive after this
            // point do nothing.
            screenFINISH=true;

            // Clears the online marker that onResume sets.
            database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);

            if (loopPlayer != null) loopPlayer.stop();

            myRef.child(reliableIdentifier).removeEventListener(myRefListener);
            if(GAME_INIT_ON==1)  //remove my listener
            {
                database.getReference("games").child(gameID).child("turn").removeEventListener(myTurnSetListener);
                database.getReference("games").child(gameID).removeEventListener(gameDataListener);
            }

            // The entry is removed even when a match is starting, because starting the Arena
            // activity also pauses this screen.
            database.getReference("waitinglist").child(reliableIdentifier).removeValue();
            LISTENER_ON=0;
            GAME_INIT_ON=0;
        }

        /**
         * Copies the shared match data from the cached game snapshot into Arena's static fields.
         * playerNum picks which team node is "mine", then the listeners and waiting-list entry are
         * dropped and the opponent is shown on screen.
         */
        void InitialiseListsFromServer(int playerNum, DataSnapshot gameData)
        {

            // Set first so the countdown's onTick and onFinish stop acting while the reveal
            // animation plays.
            GAME_ABOUT_TO_START=1;
            Arena.myball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
            Arena.oppball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
            Arena.myball_rotations = new ArrayList<>(); //contains rotation of nth index ball
            Arena.oppball_rotations = new ArrayList<>();
            Arena.myball_durations = new ArrayList<>(); //contains duration of nth index ball
            Arena.oppball_durations = new ArrayList<>();
            Arena.myball_signs = new ArrayList<>();
            Arena.oppball_signs = new ArrayList<>();
            Arena.myball_initangle=new ArrayList<>();
            Arena.oppball_initangle=new ArrayList<>();
            Arena.zonerunsList = new ArrayList<>();  //number of zonenuns index wise
            Arena.zonescaleList = new ArrayList<>();  //scale of each zone, index wise
            Arena.durationtransitionList = new ArrayList<>();
            Arena.durationstableList = new ArrayList<>();
            Arena.ZonerXList = new ArrayList<>();  //will be between -50 and +50
            Arena.ZonerYList = new ArrayList<>();
            Arena.zone_times = new ArrayList<>();

            // The database returns whole numbers as Long and fractional numbers as Double. That is
            // why zone scales, written as floats, are read as Double and the avatar is unboxed
            // through long.
            Arena.zonerunsList = ((ArrayList<Long>) gameData.child("Zone").child("Zone Runs").getValue());  //number of zonenuns index wise
            Arena.zonescaleList = ((ArrayList<Double>) gameData.child("Zone").child("Zone Scales").getValue());  //scale of each zone, index wise
            Arena.durationtransitionList = ((ArrayList<Long>) gameData.child("Zone").child("Zone Duration Transition").getValue());
            Arena.durationstableList = ((ArrayList<Long>) gameData.child("Zone").child("Zone Duration Stable").getValue());
            Arena.ZonerXList = ((ArrayList<Long>) gameData.child("Zone").child("Zone X").getValue());  //will be between -50 and +50
            Arena.ZonerYList = ((ArrayList<Long>) gameData.child("Zone").child("Zone Y").getValue());
            Arena.zone_times = ((ArrayList<Long>) gameData.child("Zone").child("Zone Times").getValue());


            // Player 1 reads "Team 1" as its own data and "Team 2" as the opponent's; player 2
            // reads them the other way round.
            String mobj = "Team 1";  //object to be fetched is team 1 by default
            String eobj = "Team 2";  //object to be fetched is team 2 by default

            if (playerNum != PLAYER1) {
                eobj = "Team 1";
                mobj = "Team 2";
            }
            Log.d("HUJA", "InitialiseListsFromServer: " + gameData.getChildrenCount());

            Arena.myball_times = ((ArrayList<Long>) gameData.child(mobj).child("Ball Times").getValue());
            Arena.myball_signs= ((ArrayList<Long>) gameData.child(mobj).child("Ball Signs").getValue());
            Arena.myball_rotations= ((ArrayList<Long>) gameData.child(mobj).child("Ball Rotations").getValue());
            Arena.myball_initangle=((ArrayList<Long>) gameData.child(mobj).child("Init Angles").getValue());
            Arena.myball_durations= ((ArrayList<Long>) gameData.child(mobj).child("Ball Durations").getValue());
            Arena.myteam = TeamList.getTeamFromName(myTeamName);
            Arena.myNameText = gameData.child(mobj).child("Username").getValue().toString();
            // The Avatar value arrives as a Long, so it is unboxed to long and then narrowed to
            // int.
            Arena.myImgNo = (int) (long) gameData.child(mobj).child("Avatar").getValue();

            Arena.oppball_times = ((ArrayList<Long>) gameData.child(eobj).child("Ball Times").getValue());
            Arena.oppball_signs= ((ArrayList<Long>) gameData.child(eobj).child("Ball Signs").getValue());
            Arena.oppball_rotations= ((ArrayList<Long>) gameData.child(eobj).child("Ball Rotations").getValue());
            Arena.oppball_initangle=((ArrayList<Long>) gameData.child(eobj).child("Init Angles").getValue());
            Arena.oppball_durations= ((ArrayList<Long>) gameData.child(eobj).child("Ball Durations").getValue());
            String opponentTeamName = gameData.child(eobj).child("Team").getValue().toString();
            Arena.oppteam = TeamList.getTeamFromName(opponentTeamName);
            Arena.oppNameText = gameData.child(eobj).child("Username").getValue().toString();
            Arena.oppImgNo = (int) (long) gameData.child(eobj).child("Avatar").getValue();

            // These listeners are no longer needed once the data has been copied. Removing them
            // stops later changes to the game node from reaching this screen.
            database.getReference("games").child(gameID).child("turn").removeEventListener(myTurnSetListener);
            myRef.child(reliableIdentifier).removeEventListener(myRefListener);
            database.getReference("games").child(gameID).removeEventListener(gameDataListener);

            // since match has started we will remove ourself from the main waiting list
            myRef.child(reliableIdentifier).removeValue();

            // When both players chose the same team, the opponent's ball uses the team's alternate
            // image so the two balls can be told apart.
            if(!opponentTeamName.equals(myTeamName)) Glide.with(this).load(TeamList.getTeamFromName(opponentTeamName).bigballSrc).into(oppball);
            else Glide.with(this).load(TeamList.getTeamFromName(opponentTeamName).altBigBallSrc).into(oppball);

            Glide.with(this).load(UserDetails.getImgFromNum((int) (long) gameData.child(eobj).child("Avatar").getValue())).into(oppimg);
            oppimg.setBackground(null);
            oppname.setText(Arena.oppNameText);
            opptrophies.setText(gameData.child(eobj).child("Trophies").getValue().toString());

            // The screen may have paused while the data was being loaded; in that case nothing is
            // animated.
            if(!screenFINISH) {
                PlayAnimationGotPlayerInformation();
            }

        }

        /**
         * Shows an animated placeholder in the opponent slot and bounces both avatars and names
         * inward, toward the central guidelines, over one second.
         */
        void PlayBounceAnimation() {

            // The listener returns false in both callbacks, so Glide still displays the result or
            // handles the failure as usual.
            Glide.with(this).asGif().load(R.drawable.avatar_selectorpic).listener(new RequestListener<GifDrawable>() {  //for bounce effect
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(oppimg);

            // Moves my picture so its right edge meets the left guideline. For example, guideline
            // 486, x 50 and width 200 give 486 - 50 - 200 = 236 px to the right.
            float transX1 = guidelineLeftX - myimg.getX() - myimg.getWidth();
            // Moves the opponent picture so its left edge meets the right guideline. For example,
            // x 830 and guideline 594 give -236, which is a move to the left.
            float transX22 = (oppimg.getX() - guidelineRightX) * (-1);

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(myimg, "translationX", transX1);
            ObjectAnimator animator11 = ObjectAnimator.ofFloat(myname, "translationX", transX1);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(oppimg, "translationX", transX22);
            ObjectAnimator animator22 = ObjectAnimator.ofFloat(oppname, "translationX", transX22);

            // Names move with their pictures by the same offsets, and all four animations share
            // one duration and one bounce-out easing.
            bounceSet.playTogether(animator1, animator11, animator22, animator2);
            bounceSet.setDuration(1000);
            EasingInterpolator ei = new EasingInterpolator(Ease.BOUNCE_OUT);
            bounceSet.setInterpolator(ei);
            bounceSet.start();

        }

        /**
         * Disables back and cancel once a match is settled and slides the cancel button 500 px up,
         * out of view.
         */
        void PlayAnimationFoundMatch()  //opponent found animation is played
        {
            cancel_btn_active = false;
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(cancel_btn, "translationY", -500);
            animation1.setDuration(500);
            animation1.start();
        }

        /**
         * Reveals the opponent, spreads both players apart, shows trophies, balls and the loading
         * animation, hides the hint, and finally starts the match.
         */
        void PlayAnimationGotPlayerInformation()
        {
        //play a popping noise
           loopPlayer.stop();
            // Vertical offset equal to 10% of the background height, for example 60 px when
            // back_height is 600.
            int playeroffsetY=10*back_height/100;
            AnimatorSet moveSet=new AnimatorSet();
            AnimatorSet trophySet=new AnimatorSet();
            AnimatorSet versusSet=new AnimatorSet();
            AnimatorSet ballSet=new AnimatorSet();
            AnimatorSet hintSet=new AnimatorSet();

            // tran2 (1250 ms) fades in the opponent name. When it ends, all the animator sets
            // start together and tran1 (5000 ms) fades in the loading animation.
            Transition tran1=new Fade();
            tran1.setDuration(5000);
            tran1.setInterpolator(new OvershootInterpolator());

            Transition tran2=new Fade();
            tran2.setDuration(1250);


            player.playSound(R.raw.avatar_pop);
            tran2.setInterpolator(new OvershootInterpolator());
            tran2.addListener(new Transition.TransitionListener() {
                @Override public void onTransitionStart(Transition transition) {
                }
                // The animator sets are built further down in this method. Because they start only
                // when the transition ends, they are fully configured before they run.
                @Override public void onTransitionEnd(Transition transition) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveSet.start();
                            trophySet.start();
                            versusSet.start();
                            myball.setVisibility(View.VISIBLE);  //hide them first to show them in the opposite corners
                            oppball.setVisibility(View.VISIBLE);
                            ballSet.start();
                            hintSet.start();

                            player.playSound(R.raw.sound_ball_pop);
                            loading_ball_bat.setAnimation(R.raw.match_loading_ball_bounce);
                            loading_ball_bat.setRepeatMode(LottieDrawable.RESTART);
                            loading_ball_bat.setRepeatCount(LottieDrawable.INFINITE);

                        TransitionManager.beginDelayedTransition(cons,tran1);
                            loading_ball_bat.setVisibility(View.VISIBLE);
                            loading_ball_bat.playAnimation();

                }
                    },0);

                }

                @Override
                public void onTransitionCancel(Transition transition) { }

                @Override
                public void onTransitionPause(Transition transition) { }

                @Override
                public void onTransitionResume(Transition transition) { }
            });

            // Starting the delayed transition before changing the visibility makes the change
            // animate with tran2.
            TransitionManager.beginDelayedTransition(cons,tran2);  //delay loading and progressbar appearing
            oppname.setVisibility(View.VISIBLE);


            // Pushes each side a further 20% of the background width outward from its current
            // offset. For example, with back_width 1080 my picture moves 216 px further left.
            ObjectAnimator moveimage1 = ObjectAnimator.ofFloat(myimg, "translationX", myimg.getTranslationX()-back_width*20/100);  //we move object to 80% and further move it back 20% when animation ends
            ObjectAnimator moveimage11 = ObjectAnimator.ofFloat(myname, "translationX", myimg.getTranslationX()-back_width*20/100);

            ObjectAnimator moveimage2 = ObjectAnimator.ofFloat(oppimg, "translationX", oppimg.getTranslationX()+back_width*20/100);  //we move object to 80% and further move it back 20% when animation ends
            ObjectAnimator moveimage22 = ObjectAnimator.ofFloat(oppname, "translationX", oppimg.getTranslationX()+back_width*20/100);

            ObjectAnimator moveimage1y = ObjectAnimator.ofFloat(myimg, "translationY", playeroffsetY);  //we move object y instead of alpha()
            ObjectAnimator moveimage11y = ObjectAnimator.ofFloat(myname, "translationY", playeroffsetY);

            ObjectAnimator moveimage2y = ObjectAnimator.ofFloat(oppimg, "translationY", playeroffsetY);  //we move object y instead of alpha()
            ObjectAnimator moveimage22y = ObjectAnimator.ofFloat(oppname, "translationY", playeroffsetY);



            // All eight movements run together for 750 ms with a bounce-out.
            moveSet.playTogether(moveimage1,moveimage2,moveimage11,moveimage22,moveimage1y,moveimage11y,moveimage2y,moveimage22y);
            moveSet.setInterpolator(new EasingInterpolator(Ease.BOUNCE_OUT));
            moveSet.setDuration(750);

        //start trophies below any one to hide it's appearance
            mytrophies.setTranslationY(playeroffsetY);
            // Trophies start at the same lowered position as the pictures will take, so they
            // appear to come out from under the pictures.
            mytrophypic.setTranslationY(playeroffsetY);
            opptrophies.setTranslationY(playeroffsetY);
            opptrophypic.setTranslationY(playeroffsetY);


            ObjectAnimator moveimage3 = ObjectAnimator.ofFloat(mytrophypic, "translationX", myimg.getTranslationX()-back_width*20/100);
            ObjectAnimator moveimage33 = ObjectAnimator.ofFloat(mytrophies, "translationX", myimg.getTranslationX()-back_width*20/100);

            ObjectAnimator moveimage4 = ObjectAnimator.ofFloat(opptrophypic, "translationX", oppimg.getTranslationX()+back_width*20/100);
            ObjectAnimator moveimage44 = ObjectAnimator.ofFloat(opptrophies, "translationX", oppimg.getTranslationX()+back_width*20/100);

            trophySet.playTogether(moveimage3,moveimage33,moveimage4,moveimage44);

            trophySet.setInterpolator(new EasingInterpolator(Ease.BOUNCE_OUT));
            trophySet.setDuration(750);

            // versus
            ObjectAnimator versusmove = ObjectAnimator.ofFloat(versusText, "translationY", -back_height*25/100);
            // Raises the versus text to 25% of the background height, for example -150 px when
            // back_height is 600.
            versusSet.playTogether(versusmove);
            versusSet.setDuration(750);

            //balls
            ObjectAnimator scaleball1x= ObjectAnimator.ofFloat(myball, "scaleX",5, 2);
            // Both balls shrink from 5x to 2x scale while turning from 450 to 0 degrees.
            ObjectAnimator scaleball2x= ObjectAnimator.ofFloat(myball, "scaleY",5, 2);
            ObjectAnimator rotateball1= ObjectAnimator.ofFloat(myball, "rotation",450, 0);

            ObjectAnimator scaleball1x1= ObjectAnimator.ofFloat(oppball, "scaleX",5, 2);
            ObjectAnimator scaleball2x2= ObjectAnimator.ofFloat(oppball, "scaleY",5, 2);
            ObjectAnimator rotateball1y= ObjectAnimator.ofFloat(oppball, "rotation",450, 0);

            ballSet.playTogether(rotateball1,scaleball1x,scaleball2x,rotateball1y,scaleball1x1,scaleball2x2);
            ballSet.setDuration(750);

            // Slides the hint text, its background and its label 500 px down, out of view.
            ObjectAnimator hintanim1 = ObjectAnimator.ofFloat(hint, "translationY",500);
            ObjectAnimator hintanimback = ObjectAnimator.ofFloat(hintBack, "translationY",500);
            ObjectAnimator hintanimword = ObjectAnimator.ofFloat(hintword, "translationY",500);
            hintSet.playTogether(hintanim1,hintanimback,hintanimword);
            hintSet.setDuration(750);

            // The match starts 1500 ms after the hint slide ends. The choice between the online
            // and bot Arena launch uses bot_match, and nothing happens if the screen has finished.
            hintSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!bot_match && !screenFINISH) {
                                StartOnlineMatch();  //start the game after hint animation complete
                            } else if (bot_match && !screenFINISH) {
                                StartBotMatch();
                            }
                        }
                    },1500);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

    /**
     * Stops the menu music, vibrates for one second and opens the Arena activity for a live game.
     * The match data is already in Arena's static fields, so only the rated flag and room code go
     * in the extras.
     */
    void StartOnlineMatch()
    {
        // Resets the saved music position along with the service flag, so the music restarts from
        // the beginning when the menu's background music is started again.
        if (SettingsScreen.MusicOn) {
            if(StartupScreen.serviceRunning) {
                stopService(StartupScreen.bgm_intent);
                StartupScreen.serviceRunning=false;
                StartupScreen.currentMusicPos=0;
            }
        }

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);  // vibrate for 1000 milliseconds

        // finishAffinity closes this screen and the activities below it, so back from the Arena
        // cannot return here.
        Intent intent = new Intent(this, Arena.class);
        Bundle extras = new Bundle();
        extras.putBoolean("UNRATEDMATCH", rated_match);
        extras.putString("FRIENDCODE", roomCode);
        intent.putExtras(extras);

        startActivity(intent);
        finishAffinity();
    }

    /**
     * Same launch as StartOnlineMatch, but it also passes the bot flag, id and team.
     */
    void StartBotMatch()
    {
        if (SettingsScreen.MusicOn) {
            if(StartupScreen.serviceRunning) {
                stopService(StartupScreen.bgm_intent);
                StartupScreen.serviceRunning=false;
                StartupScreen.currentMusicPos=0;
            }
        }

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);  // vibrate for 1000 milliseconds

        Log.d("LAKU", "StartBotMatch: botId= "+botId);

        Intent intent = new Intent(this, Arena.class);
        Bundle extras = new Bundle();
        extras.putBoolean("UNRATEDMATCH", rated_match);
        extras.putString("FRIENDCODE", roomCode);
        extras.putString("BOTTEAMNAME", botTeamName);
        extras.putBoolean("BOTMATCH", bot_match);
        extras.putInt("BOTID", botId);
        intent.putExtras(extras);

        startActivity(intent);
        finishAffinity();
    }

    /**
     * Fills the hint list, shuffles it and returns its first entry, which gives one random hint.
     */
    String getHintFromList()
    {
        hintsList.add("Trophies are awarded/lost proportionate to the victory margin");
        hintsList.add("Matches with friends are not rated");
        hintsList.add("Save wickets for the powerplay");
        hintsList.add("2x runs are awarded for each ball in powerplay");
        hintsList.add("Use Time outs to freeze your opponent temporarily");
        hintsList.add("Use freehits to create a temporary high scoring zone");
        hintsList.add("Tap on the rival team's ball as soon as it enters the out zone");
        hintsList.add("Select the team that suits your strategy most");
        hintsList.add("Try to climb up the global leaderboard");
        hintsList.add("Practice will familiarize you with the zone colors");
        hintsList.add("Visit your profile to view your statistics");
        hintsList.add("Invite your friends by sharing the room code");
        hintsList.add("Quitting the match will count as a loss");

        Collections.shuffle(hintsList);
        return hintsList.get(0);

    }

    /**
     * Writes the placeholder or room code into this player's waiting-list entry and attaches
     * myRefListener to it once. A later different value written there is read as the game id.
     */
    void PutIntoDatabase()
    {

        // Friend matches use the room code as the initial value, and public searches use a fixed
        // placeholder. In both cases only a different later value triggers the match.
        if(!friendMatch)
        {
            initHolder="placeholder";  //so that it should only detect the gameId which is not a placeholder
        }
        else
        {
            initHolder=roomCode;
        }
        // The value is written before the listener is attached, so the listener's first callback
        // sees initHolder and skips it.
        myRef.child(reliableIdentifier).setValue(initHolder);
        if(LISTENER_ON==0) {
            myRef.child(reliableIdentifier).addValueEventListener(myRefListener);
            LISTENER_ON=1;
        }
    }

    /**
     * Friend matches cannot use bots, so for them this reports that the opponent left and returns
     * to the menu. Otherwise it leaves the waiting list, fetches a bot account and builds a full
     * local match schedule together with the bot's action times.
     */
    void PrepareBotMatch()
    {
        // This is reached from the countdown's onFinish for friend matches when no live game has
        // started.
        if(friendMatch)
        {
            loopPlayer.stop();
            player.playSound(R.raw.error_sound);
            blackScreen.setVisibility(View.VISIBLE);
            errorTxt.setText("OPPONENT LEFT THE MATCH");
            errorTxt.setVisibility(View.VISIBLE);

            cancel_btn_active=false;
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blackScreen.setVisibility(View.INVISIBLE);
                    errorTxt.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(MatchLoadingScreen.this, MainMenu.class);
                    startActivity(i);
                    overridePendingTransition( R.anim.swipe_down_enter,R.anim.swipe_down_exit);
                    finishAffinity();
                }
            },2000);
        }
        else
        {
            // Detaches from the live search first, so a game id arriving later does not start a
            // second match.
            myRef.child(reliableIdentifier).removeEventListener(myRefListener);
            if(GAME_INIT_ON==1)  //remove my listener
            {
                database.getReference("games").child(gameID).child("turn").removeEventListener(myTurnSetListener);
                database.getReference("games").child(gameID).removeEventListener(gameDataListener);
            }

            database.getReference("waitinglist").child(reliableIdentifier).removeValue();

            // With no bot id supplied, picks one from 0 to StartupScreen.botNum - 1.
            if(botId==BOT_ID_NOT_ADDED) // if no bot id supplied
            {
                botId= (int) (Math.random()*StartupScreen.botNum);
            }

            if(botTeamName==null) // if no bot team supplied
            {
                botTeamName= TeamList.teams[(int)(Math.random()*TeamList.teams.length)].name;
            }
            // Source.SERVER makes the read go to the server and fail instead of using cached data,
            // so without a connection the failure branch shows the connection error.
            MainMenu.db.collection("Users").document(String.valueOf(botId)).get(Source.SERVER)
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot document) {
                            // The screen may have paused or timed out while the fetch was in
                            // flight.
                            if(screenFINISH) return;

                            // Set before the reveal so the countdown's onFinish does not show the
                            // not-found error over the starting bot match.
                            GAME_ABOUT_TO_START = 1;

                            botAcc[0] = document.toObject(UserAccount.class);

                            if (!botTeamName.equals(myTeamName))
                                Glide.with(MatchLoadingScreen.this).load(TeamList.getTeamFromName(botTeamName).bigballSrc).into(oppball);
                            else
                                Glide.with(MatchLoadingScreen.this).load(TeamList.getTeamFromName(botTeamName).altBigBallSrc).into(oppball);

                            oppname.setText(botAcc[0].username);
                            opptrophies.setText(botAcc[0].currTrophies + "");

                            // The player is always Team 1 against a bot, and both profiles come
                            // from local data instead of a game node.
                            Arena.myTeamNumber = "Team 1";
                            Arena.oppTeamNumber = "Team 2";

                            Arena.myteam = TeamList.getTeamFromName(myTeamName);
                            Arena.myNameText = UserDetails.currentAccount.username;
                            Arena.myImgNo = UserDetails.currentAccount.avatarId;

                            Arena.oppteam = TeamList.getTeamFromName(botTeamName);
                            Arena.oppNameText = botAcc[0].username;
                            Arena.oppImgNo = botAcc[0].avatarId;

                            ArrayList<Long> myball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
                            ArrayList<Long> oppball_times = new ArrayList<>();  //contains what time nth index ball will hit the stopper
                            ArrayList<Long> myball_rotations= new ArrayList<>(); //contains rotation of nth index ball
                            ArrayList<Long> oppball_rotations= new ArrayList<>();
                            ArrayList<Long> myball_durations= new ArrayList<>(); //contains duration of nth index ball
                            ArrayList<Long> oppball_durations= new ArrayList<>();
                            ArrayList<Long> myball_signs= new ArrayList<>(); //to fix rotation direction of ball
                            ArrayList<Long> oppball_signs= new ArrayList<>();
                            ArrayList<Long> myball_initangle=new ArrayList<>();
                            ArrayList<Long> oppball_initangle=new ArrayList<>();
                            ArrayList<Long> zonerunsList = new ArrayList<>();  //number of zonenuns index wise
                            ArrayList<Double> zonescaleList = new ArrayList<>();  //scale of each zone, index wise
                            ArrayList<Long> durationtransitionList = new ArrayList<>();
                            ArrayList<Long> durationstableList = new ArrayList<>();
                            ArrayList<Long> ZonerXList = new ArrayList<>();  //will be between -50 and +50
                            ArrayList<Long> ZonerYList = new ArrayList<>();
                            ArrayList<Long> zone_times = new ArrayList<>();

                            ArrayList<Long> bot_specialBtn_time = new ArrayList<>();
                            ArrayList<Long> bot_strike_my_ball_time = new ArrayList<>();
                            ArrayList<Long> bot_strike_opp_ball_time = new ArrayList<>();

                            // Same random ranges and ordering as PrepareForGame. The zone scales
                            // are kept as Double here so they match the type read back from the
                            // server in the online path.
                            for (int i = 0; i < Arena.num_balls; i++) //num of each type of balls
                            {
                                myball_times.add( 3000 +(long)(Math.random()*(Arena.gameTime -3-2)*10)*100);
                                oppball_times.add( 3000 +(long)(Math.random()*(Arena.gameTime -3-2)*10)*100);
                                myball_durations.add((long)(Math.random() * 5000 + 5000));
                                oppball_durations.add((long)(Math.random() * 5000 + 5000));

                                myball_signs.add((long)(Math.random()+0.5));  //about equal chance of obtaining gret or less than 0.5
                                oppball_signs.add((long)(Math.random()+0.5));
                                myball_initangle.add((long)(Math.random()*360));
                                oppball_initangle.add((long)(Math.random()*360));

                                myball_rotations.add((long)(Math.random()*500));
                                oppball_rotations.add((long)(Math.random()*500));

                            }

                            int numWins=UserDetails.currentAccount.statsList.get(UserDetails.TOTAL_WINS).intValue();

                            // Difficulty is set by the player's total wins. Taking gameTime 60 as
                            // an example, under 2 wins gives limits of 15, 30 and 60; 2-3 wins
                            // gives 30, 75 and 60; otherwise 80, 120 and 60 for my-ball strikes,
                            // opponent-ball strikes and special buttons.
                            if(numWins<2) {

                                Arena.BOT_MY_BALL_LIMIT = 15; //at max this many your balls will appear ( almost correct)
                                Arena.BOT_OPP_BALL_LIMIT = (int) (Arena.gameTime * 0.5); //at max this many opp balls will appear ( almost correct)
                                Arena.BOT_SPECIAL_BTN_LIMIT = Arena.gameTime; //at max this many freeze +freehit cards will come
                            }
                            else if(numWins<4)
                            {
                                Arena.BOT_MY_BALL_LIMIT = 30;
                                Arena.BOT_OPP_BALL_LIMIT = (int) (Arena.gameTime  * 1.25) ;
                                Arena.BOT_SPECIAL_BTN_LIMIT = Arena.gameTime;
                            }
                            else
                            {
                                Arena.BOT_MY_BALL_LIMIT = 80;
                                Arena.BOT_OPP_BALL_LIMIT = (int) (Arena.gameTime  * 2) ;
                                Arena.BOT_SPECIAL_BTN_LIMIT = Arena.gameTime;
                            }

                            // Each bot action time is a multiple of 100 from 0 up to gameTime*1000
                            // - 100, for example 0 to 59900 when gameTime is 60.
                            for (int i = 0; i < Arena.BOT_SPECIAL_BTN_LIMIT; i++)
                            {
                                bot_specialBtn_time.add((long) (Math.random() * Arena.gameTime*10)*100);
                            }

                            for (int i = 0; i < Arena.BOT_MY_BALL_LIMIT; i++)
                            {
                                bot_strike_my_ball_time.add((long) (Math.random() * Arena.gameTime*10)*100);
                            }

                            for (int i = 0; i < Arena.BOT_OPP_BALL_LIMIT; i++)
                            {
                                bot_strike_opp_ball_time.add((long) (Math.random() * Arena.gameTime*10)*100);
                            }

                            // All the time lists are sorted in descending order, the same order
                            // the online path uses for ball times.
                            Collections.sort(myball_times);
                            Collections.sort(oppball_times); //to incrementally arrange it

                            Collections.sort(bot_specialBtn_time); //to incrementally arrange it
                            Collections.sort(bot_strike_my_ball_time); //to incrementally arrange it
                            Collections.sort(bot_strike_opp_ball_time); //to incrementally arrange it

                            Collections.reverse(myball_times); //reverse it , because telling utc from now is fastest since it is most negative
                            Collections.reverse(oppball_times);

                            Collections.reverse(bot_specialBtn_time); //reverse it , because telling utc from now is fastest since it is most negative
                            Collections.reverse(bot_strike_my_ball_time);
                            Collections.reverse(bot_strike_opp_ball_time);

                            for (long val : bot_specialBtn_time) {
                                Log.d("HUEJE", "onSuccess: "+val);
                            }


                            int zoneRun;

                            for(int i=0;i<Arena.totalZonesNum;i++) //run for total number of zones
                            {
                                zoneRun =(int)(Math.random()*6);

                                if(zoneRun==0) //when 0 make it 10
                                {
                                    zoneRun=10;
                                }

                                if(zoneRun==5) //when 5 make it 6
                                {
                                    zoneRun=6;
                                }

                                zonerunsList.add((long)(zoneRun));
                                zonescaleList.add ((double) (Arena.MIN_ZONE_SCALE + Math.random() * (Arena.MAX_ZONE_SCALE - Arena.MIN_ZONE_SCALE))); // random size scale between max and min
                                durationtransitionList.add((long) (Arena.MIN_DURATION_TRANSITION + Math.random() * (Arena.MAX_DURATION_TRANSITION - Arena.MIN_DURATION_TRANSITION))); // random duration between max and min
                                durationstableList.add((long) (Arena.MIN_DURATION_STABLE + Math.random() * (Arena.MAX_DURATION_STABLE - Arena.MIN_DURATION_STABLE))); // random duration stable between max and min
                                zone_times.add( 2000 +(long)(Math.random()*(Arena.gameTime -2-0)*10)*100);
                                ZonerXList.add((long)(Math.random()*100)+(-50));
                                ZonerYList.add((long)(Math.random()*100)+(-50));

                            }

                            Collections.sort(zone_times);
                            Collections.reverse(zone_times);

                            // The finished lists replace Arena's static fields directly, because a
                            // bot match has no game node to read them from.
                            Arena.myball_times=myball_times;
                            Arena.oppball_times=oppball_times;
                            Arena.myball_rotations=myball_rotations;
                            Arena.oppball_rotations=oppball_rotations;
                            Arena.myball_durations=myball_durations;
                            Arena.oppball_durations=oppball_durations;
                            Arena.myball_signs=myball_signs;
                            Arena.oppball_signs=oppball_signs;
                            Arena.myball_initangle=myball_initangle;
                            Arena.oppball_initangle=oppball_initangle;
                            Arena.zonerunsList=zonerunsList;
                            Arena.zonescaleList=zonescaleList;
                            Arena.durationtransitionList=durationtransitionList;
                            Arena.durationstableList=durationstableList;
                            Arena.ZonerXList=ZonerXList;
                            Arena.ZonerYList=ZonerYList;
                            Arena.zone_times=zone_times;

                            Arena.bot_specialBtn_time = bot_specialBtn_time;
                            Arena.bot_strike_my_ball_time = bot_strike_my_ball_time;
                            Arena.bot_strike_opp_ball_time = bot_strike_opp_ball_time;

                            // PlayAnimationFoundMatch clears cancel_btn_active, so this check
                            // keeps the cancel button from sliding away a second time.
                            if (cancel_btn_active) PlayAnimationFoundMatch();

                            // The bot's avatar replaces the placeholder and the reveal starts 2 s
                            // after the data is ready.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(MatchLoadingScreen.this).load(UserDetails.getImgFromNum(botAcc[0].avatarId)).into(oppimg);
                                    oppimg.setBackground(null);
                                    PlayAnimationGotPlayerInformation();
                                }
                            }, 2000);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // A failed bot fetch shows a connection error for 2 s and then returns
                            // to the main menu, the same way the not-found path does.
                            loopPlayer.stop();
                            player.playSound(R.raw.error_sound);
                            blackScreen.setVisibility(View.VISIBLE);
                            errorTxt.setText("PLEASE CHECK YOUR INTERNET CONNECTION");
                            errorTxt.setVisibility(View.VISIBLE);

                            cancel_btn_active=false;
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    blackScreen.setVisibility(View.INVISIBLE);
                                    errorTxt.setVisibility(View.INVISIBLE);
                                    Intent i = new Intent(MatchLoadingScreen.this, MainMenu.class);
                                    startActivity(i);
                                    overridePendingTransition( R.anim.swipe_down_enter,R.anim.swipe_down_exit);
                                    finishAffinity();
                                }
                            },2000);
                        }
                    });
        }
    }

}
