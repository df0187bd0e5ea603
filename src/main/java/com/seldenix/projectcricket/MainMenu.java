/*
 * Runs the game's main menu: a looping carousel of teams to pick from, the play, settings and
 * leaderboards buttons, the player's profile, a live count of players online, and a friend room
 * joined by a six-character code. onCreate finds the views, builds every click and database
 * listener once and keeps them in fields. Later code switches between the invite icon, the code
 * panel and the joined-friend panel by attaching, detaching and showing those listeners and views.
 * The flags team_code_mode_on, friend_visible, me_ready and opp_ready hold the room state, and
 * gameRoomListener moves it along as the room node under friendroom changes. onResume and onPause
 * add and remove this user's presence entry and the count listener, and onPause leaves any room.
 * Every way out of the screen starts another activity and calls finishAffinity.
 */
package com.seldenix.projectcricket;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.leochuan.CenterSnapHelper;
import com.leochuan.GalleryLayoutManager;
import com.leochuan.ViewPagerLayoutManager;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The activity keeps all of its state in instance fields. The nested listeners read and write
 * those fields directly, so a flag set in one handler changes what the next handler does.
 */
public class MainMenu extends AppCompatActivity {

    /**
     * The edit field that takes keyboard input for the room code. codeTxt shows its text, because
     * the watcher added in editCodeListener copies every change across, and losing focus is what
     * joins the typed room.
     */
    CustomEditText dummyEditText;
    public Team teams[] = {TeamList.Hyderabad, TeamList.Rajasthan, TeamList.Mumbai, TeamList.Delhi, TeamList.Punjab, TeamList.Bangalore, TeamList.Chennai, TeamList.Kolkata};
    /**
     * The shuffled copy of TeamList.teams that backs the carousel adapter. The chosen team is read
     * back with teamsMainMenu.get(galleryLayoutManager.getCurrentPosition()), so this list has to
     * stay in the same order as the adapter's data.
     */
    ArrayList<Team> teamsMainMenu;
    /**
     * Set only when the activity opens with extras that carry a room code. It makes the first
     * onResume keep the code panel showing instead of resetting it to the invite icon, and that
     * onResume then clears it.
     */
    boolean firstTimeOpenRematch = false;
    RecyclerView recyclerView;
    ImageFilterView settingsBtn;
    ImageFilterView playBtn;
    ImageFilterView leaderboardsBtn;
    TextView myname;
    CircularImageView myimg;
    ImageFilterView nameBtn;
    ImageFilterView leftBtn;
    ImageFilterView rightBtn;
    FrameLayout frameLayout;
    ImageFilterView blackScreen;
    ConstraintLayout constraintLayout;
    /**
     * The last carousel index worked out in onScrolled. When it changes, the swipe sound plays
     * once and the buttons slide away.
     */
    int oldposition = 0;
    ImageFilterView friend_icon;
    TextView invite_friend_text;
    ImageFilterView closeCodeBtn;
    ImageFilterView editCodeBtn;
    TextView codeTextTxt;
    TextView codeTxt;
    CircularImageView opp_img;
    TextView opp_name;
    ImageFilterView opp_nameBtn;
    ImageFilterView activeFriendCloseBtn;
    TextView me_ready_txtView;
    TextView opp_ready_txtView;
    ImageFilterView blackScreen2;
    TextView waitingForOppText;
    /**
     * Keys for Intent extras and for the stored preferences. MY_TEAM, FRIEND_MATCH,
     * FRIEND_ROOM_CODE, RATED_MATCH and TOTAL_CUR_PLAYERS are the keys this screen puts into the
     * MatchLoadingScreen bundle.
     */
    public static final String MY_TEAM = "MYTEAM";
    public static final String FRIEND_MATCH = "FRIEND";
    public static final String FRIEND_ROOM_CODE = "FRIENDROOMCODE";
    public static final String BOT_MATCH = "BOTMATCH";
    public static final String RATED_MATCH = "UNRATEDMATCH";
    public static final String TOTAL_CUR_PLAYERS= "TOTALCURPLAYERS";
    public static final String BOT_ID = "BOTID";
    public static final String BOT_TEAM_NAME = "BOTTEAMNAME";
    public static final String EMIAL_NOT_ADD = "EMAILNOTADDED";
    /**
     * ACCOUNT_KEY names the stored account key inside the MyPREFERENCES file. onCreate reads it
     * back when UserDetails.uniqueKey is null.
     */
    public static final String ACCOUNT_KEY = "KEY";
    public static final String MyPREFERENCES = "MyPrefs" ;



    /**
     * Holds the pulse set most recently started by PlayBtnAnimStart. Each call replaces it, and
     * pressing ready cancels this set so the play button stops blending while it shows the close
     * image.
     */
    AnimatorSet playBtnAnimation;
    /**
     * Plays the click, swipe and friend sounds. It is also passed to the carousel adapter, so both
     * share one instance.
     */
    MediaPlayers player;

    /**
     * Both sets start out empty so that the isRunning and cancel calls in the scroll, page and
     * arrow handlers have an object before the first slide. MoveBtnsDown and MoveBtnsUp replace
     * them with the set they start.
     */
    AnimatorSet downAnimatorSet = new AnimatorSet();
    AnimatorSet upAnimatorSet = new AnimatorSet();

    /**
     * The code of the open friend room, used as the child key under friendroom. It is null when no
     * room is open. The close, edit, ready and leave handlers all build paths from it, so they are
     * wired to views only while a room is open.
     */
    String curFriendRoomKey;
    /**
     * buttons_active gates play, settings, leaderboards, profile and the friend controls. It is
     * false while the buttons are slid away, while a profile is open, or after play was pressed.
     * arrow_active gates only the two carousel arrows.
     */
    boolean buttons_active = true;
    boolean arrow_active = true;
    /**
     * team_code_mode_on is true while a room code exists, whether the code panel or the friend
     * panel shows. friend_visible becomes true once the opponent's Users document has loaded.
     * me_ready and opp_ready mirror the two READY values in the room. Together these flags choose
     * the play button's branch and the views that MoveBtnsDown and MoveBtnsUp move.
     */
    boolean team_code_mode_on = false;
    boolean friend_visible = false;
    boolean me_ready = false;
    boolean opp_ready = false;
    /**
     * The opponent's account, loaded from the Users collection. gameRoomListener reads null as
     * still searching for an opponent and a value as tracking that one.
     */
    UserAccount currFriendAcc;

    TextView playersOnlineTxt;
    TextView playerOnlineNum;

    /**
     * fakePlayers comes from data/fakePlayers and realOnline is the number of children under
     * data/online. Their sum is shown as the players-online number and is sent as
     * TOTAL_CUR_PLAYERS for a rated match.
     */
    int fakePlayers = 0;
    int realOnline = 0;

    FirebaseDatabase database = FirebaseDatabase.getInstance();




    /**
     * A static Firestore handle used by the online check and by the lookup of the opponent's
     * profile.
     */
    public static FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        MainMenu.this.arrow_active = true;
        MainMenu.this.buttons_active = true;
        // onCreate leaves the widgets pushed 500 px off screen, and this animates them back to a
        // translation of 0.
        MoveBtnsUp();
        // Writes a timestamp under data/online keyed by this user. realOnline counts these
        // children, so this user is included in the shown number while the screen is resumed.
        database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
        database.getReference("data").addValueEventListener(playersOnlineListener);

        // onPause has already left the room and cleared its state, so the friend views are hidden
        // and the invite icon comes back. A rematch launch skips this once, so the room opened
        // from the extras stays visible.
        if(!firstTimeOpenRematch) {
            codeTextTxt.setVisibility(View.INVISIBLE);
            codeTxt.setVisibility(View.INVISIBLE);
            editCodeBtn.setVisibility(View.INVISIBLE);
            closeCodeBtn.setVisibility(View.INVISIBLE);
            opp_nameBtn.setVisibility(View.INVISIBLE);
            opp_name.setVisibility(View.INVISIBLE);
            opp_img.setVisibility(View.INVISIBLE);
            me_ready_txtView.setVisibility(View.INVISIBLE);
            opp_ready_txtView.setVisibility(View.INVISIBLE);
            activeFriendCloseBtn.setVisibility(View.INVISIBLE);
            blackScreen2.setVisibility(View.INVISIBLE);
            waitingForOppText.setVisibility(View.INVISIBLE);
            friend_icon.setVisibility(View.VISIBLE);
            invite_friend_text.setVisibility(View.VISIBLE);


        }else{
            firstTimeOpenRematch = false;
        }

        // serviceRunning and bgm_intent are static fields on StartupScreen, so music that is
        // already playing is not started twice. The intent is created only the first time it is
        // needed.
        if(SettingsScreen.MusicOn && !StartupScreen.serviceRunning) {
            if(StartupScreen.bgm_intent == null){
                StartupScreen.bgm_intent = new Intent(this, BackgroundSoundService.class);
            }
            startService(StartupScreen.bgm_intent);
            StartupScreen.serviceRunning = true;
        }
        // A check that finished while paused is posted again 3000 ms from now. Nulling the field
        // makes sure it is posted only once.
        if(stoppedCheck != null){
            new Handler().postDelayed(stoppedCheck, 3000);
            stoppedCheck = null;
        }
        handlerActive = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("XVX", "onPause: ");
        database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
        database.getReference("data").removeEventListener(playersOnlineListener);
        // Deleting this user's child in the room means the opponent's gameRoomListener no longer
        // finds this key, and it treats that as a leave.
        if(curFriendRoomKey!=null){
            myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(null);
            myRef.child(curFriendRoomKey).removeEventListener(gameRoomListener);

        }
        // Pops every profile fragment in one call, then hides the dim layer and unlocks the
        // buttons and the carousel.
        if(getSupportFragmentManager().getBackStackEntryCount() !=0){
            getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            blackScreen.setVisibility(View.INVISIBLE);
            buttons_active = true;
            arrow_active = true;
            recyclerView.suppressLayout(false);
        }
        dummyEditText.clearFocus();
        blackScreen.setVisibility(View.INVISIBLE);
        friend_visible = false;
        team_code_mode_on = false;
        curFriendRoomKey = null;
        closeCodeBtn.setOnClickListener(null);
        editCodeBtn.setOnClickListener(null);
        opp_nameBtn.setOnClickListener(null);
        activeFriendCloseBtn.setOnClickListener(null);
        // The friend icon and the invite text are the only way back into a room, so their listener
        // is attached again here.
        friend_icon.setOnClickListener(friendIconListener);
        invite_friend_text.setOnClickListener(friendIconListener);
        curFriendRoomKey = null;
        currFriendAcc = null;
        // A ready play button gets its play image and pulse back, since the next press is a rated match.
        if (me_ready && !MainMenu.this.isFinishing()) {
            playBtn.setCrossfade(settingsBtn.getCrossfade());
            PlayBtnAnimStart();
            Glide.with(MainMenu.this).load(R.drawable.play_btn_green).into(playBtn);
        }
        me_ready = false;
        opp_ready = false;
        buttons_active = true;
        arrow_active = true;
        recyclerView.suppressLayout(false);
        // From now on, a check that completes is stored in stoppedCheck rather than reposted.
        handlerActive = false;
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() !=0){
            getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            blackScreen.setVisibility(View.INVISIBLE);
            buttons_active = true;
            arrow_active = true;
            recyclerView.suppressLayout(false);

        }
        dummyEditText.clearFocus();
        Log.d("LDLD", "onBackPressed: "+dummyEditText.hasFocus());
    }

    /**
     * True between onResume and onPause; it gates this instance's online-check loop.
     */
    boolean handlerActive;

    /**
     * The online check whose read completed while paused; onResume posts it again.
     */
    Runnable stoppedCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Keeps the display on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no account key in memory, the key is reloaded from preferences and StartupScreen is
        // opened. finishAffinity does not end onCreate, so the setup below still runs using the
        // reloaded key.
        if(UserDetails.uniqueKey == null){
            Log.d("XVX", "OnCreate: ");
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String key = sharedpreferences.getString(ACCOUNT_KEY,null);
            UserDetails.uniqueKey = key;
            Intent startupIntent = new Intent(MainMenu.this, StartupScreen.class);
            startActivity(startupIntent);
            finishAffinity();

        }
        recyclerView = findViewById(R.id.recylerview);
        settingsBtn = findViewById(R.id.settings_btn);
        playBtn = findViewById(R.id.play_btn);
        leaderboardsBtn = findViewById(R.id.leaderboards_btn);

        myname = findViewById(R.id.myname);
        myimg = findViewById(R.id.myphoto);
        nameBtn = findViewById(R.id.profilebtn);

        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        frameLayout = findViewById(R.id.frag_container);

        blackScreen = findViewById(R.id.blackScreen);

        constraintLayout = findViewById(R.id.cons);

        friend_icon = findViewById(R.id.friend_icon);
        invite_friend_text = findViewById(R.id.invite_friend_text);
        closeCodeBtn = findViewById(R.id.close_code_btn);
        editCodeBtn = findViewById(R.id.edit_code_btn);
        codeTextTxt = findViewById(R.id.code_word_txt);
        codeTxt = findViewById(R.id.code_txt);

        dummyEditText = findViewById(R.id.dummyEditText);


        opp_img = findViewById(R.id.opp_myphoto);
        opp_name = findViewById(R.id.opp_myname);
        opp_nameBtn = findViewById(R.id.opp_profilebtn);
        activeFriendCloseBtn = findViewById(R.id.active_friend_close_btn);

        me_ready_txtView = findViewById(R.id.me_ready_textview);
        opp_ready_txtView = findViewById(R.id.opp_ready_textview);

        blackScreen2 = findViewById(R.id.blackScreen2);

        waitingForOppText = findViewById(R.id.waiting_for_opp_text);

        playersOnlineTxt = findViewById(R.id.players_online_word);
        playerOnlineNum = findViewById(R.id.players_online_num);



        // The bottom row starts 500 px below its place and the top widgets 500 px above it.
        // MoveBtnsUp in onResume animates them in from there.
        playBtn.setTranslationY(500);
        settingsBtn.setTranslationY(500);
        leaderboardsBtn.setTranslationY(500);

        myimg.setTranslationY(-500);
        myname.setTranslationY(-500);
        nameBtn.setTranslationY(-500);

        invite_friend_text.setTranslationY(-500);
        friend_icon.setTranslationY(-500);



        // Periodically checks the server connection; falls back to the startup screen on failure
        final Handler onlineCheckHandler =  new Handler();
        // Every 3000 ms this reads this user's MinimalUsers document with Source.SERVER, so the
        // local cache cannot answer. A failed read sends the user back to the startup screen. The
        // next check is posted only after a successful read, and only while handlerActive is true.
        // A check that completes while paused is kept in stoppedCheck for onResume.
        onlineCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Captures the Runnable itself, so the success callback can post the same check
                // again or store it in stoppedCheck.
                final Runnable checkRunnable = this;
                db.collection("MinimalUsers").document(UserDetails.uniqueKey).get(Source.SERVER).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(handlerActive){
                            Intent startupIntent = new Intent(MainMenu.this, StartupScreen.class);
                            startActivity(startupIntent);
                            finishAffinity();
                        }else{
                            stoppedCheck = checkRunnable;
                        }
                    }
                }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if(handlerActive){
                            onlineCheckHandler.postDelayed(checkRunnable, 3000);
                        }else{
                            stoppedCheck = checkRunnable;
                        }
                    }
                });


            }
        }, 3000);

        // A one-time read of the data node that fills the count and makes both count labels
        // visible. Afterwards playersOnlineListener keeps the number current. For example,
        // fakePlayers 40 with 3 children under online shows 43.
        database.getReference("data").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The database returns whole numbers as Long, hence the cast before intValue.
                fakePlayers = ((Long) snapshot.child("fakePlayers").getValue()).intValue();
                realOnline = (int) snapshot.child("online").getChildrenCount();
                playerOnlineNum.setText(String.valueOf(fakePlayers+realOnline));
                playersOnlineTxt.setVisibility(View.VISIBLE);
                playerOnlineNum.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        FriendIconAnimStart();

        // Tags crash reports with the room code and the account key. The room code is set again
        // when a typed code is joined.
        FirebaseCrashlytics.getInstance().setCustomKey("room_code", curFriendRoomKey);
        FirebaseCrashlytics.getInstance().setCustomKey("UserDet.UniqueKey", UserDetails.uniqueKey);

        // Clears any entry this user left under waitinglist.
        FirebaseDatabase.getInstance().getReference("waitinglist").child(UserDetails.uniqueKey).setValue(null);

        player = new MediaPlayers(MainMenu.this);

        // The shuffle gives a new team order each time the activity is created. The selection is
        // by index, so the team sent to the match is whatever sits at the centre position.
        teamsMainMenu = new ArrayList(Arrays.asList(TeamList.teams));
        Collections.shuffle(teamsMainMenu);
        RecyclerView.Adapter adapter = new RecyclerAdapterMainMenu(this, teamsMainMenu, player);
        recyclerView.setAdapter(adapter);
        // The carousel uses a horizontal gallery layout that wraps around, so the arrows and
        // swipes can scroll without reaching an end.
        final GalleryLayoutManager galleryLayoutManager = new GalleryLayoutManager(MainMenu.this, 3, RecyclerView.HORIZONTAL);
        galleryLayoutManager.setInfinite(true);
        galleryLayoutManager.setFlipRotate(true);
        galleryLayoutManager.setRotateFromEdge(true);
        galleryLayoutManager.setMoveSpeed(0.75f);
        galleryLayoutManager.setItemSpace(50);

        recyclerView.setLayoutManager(galleryLayoutManager);

        // Snaps the nearest item to the centre after a fling or a drag.
        CenterSnapHelper centerSnapHelper = new CenterSnapHelper();

        centerSnapHelper.attachToRecyclerView(recyclerView);

        // When a page settles, the menu slides back in and input is unlocked. This happens only if
        // a slide-in is not already running, and any running slide-out is cancelled first so the
        // two sets do not fight over translationY.
        galleryLayoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("ABED", "onPageSelected: "+position);
                if(upAnimatorSet.isRunning()){
                    Log.d("ABED", "onPageSelected: RUNNING CANCLED");
                }
                if(!upAnimatorSet.isRunning()) {
                    if (downAnimatorSet.isRunning()) {
                        downAnimatorSet.cancel();
                    }
                    MoveBtnsUp();
                    buttons_active = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Works out an item index from the scroll offset, using the first child's width: (offset +
        // width / 2) / width. For example, with a width of 300 and an offset of 420, (420 + 150) /
        // 300 gives 1. This needs at least one child laid out.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int curpos = (recyclerView.computeHorizontalScrollOffset()+recyclerView.getChildAt(0).getWidth()/2)/recyclerView.getChildAt(0).getWidth();
                Log.d("MEAF", "onScrolled: "+(recyclerView.computeHorizontalScrollOffset()+recyclerView.getChildAt(0).getWidth()/2) +" "+recyclerView.getChildAt(0).getWidth()+" "+galleryLayoutManager.getCurrentPosition()+" "+galleryLayoutManager.getOffsetToCenter());
                // Only a change of index reacts. It plays the swipe sound, stops a slide-in, and
                // starts a slide-out unless one is already running.
                if(oldposition!=curpos) {
                    player.playSound(R.raw.sound_swipe);
                    oldposition = curpos;
                    if(upAnimatorSet.isRunning()){
                        upAnimatorSet.cancel();
                    }
                    if(!downAnimatorSet.isRunning()) {
                        Log.d("ABED", "onScrolled: DOWNRUNNING");
                        MoveBtnsDown();
                    }
                }
            }
        });

        PlayBtnAnimStart();

        // The play button has three branches. With an opponent and not ready, it writes READY.
        // With an opponent and ready, it writes a timestamp to un-ready. With no opponent, it
        // starts a rated match, even while a code panel is open. The me_ready check lets a ready
        // player press it again even though buttons_active is false.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active || me_ready) {

                    player.playSound(R.raw.click_sound);
                    // Cleared before any branch. The un-ready branch sets it back, while the ready
                    // branches leave it false so the other buttons stay locked.
                    buttons_active = false;

                    if(friend_visible && !me_ready){
                        // If the opponent is already ready, this press is the second READY, so
                        // this side starts the friend match at once. The first player to ready
                        // starts from gameRoomListener when the second READY arrives.
                        if(opp_ready) {
                            myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue("READY");
                            me_ready_txtView.setVisibility(View.VISIBLE);
                            playBtn.setCrossfade(0);
                            playBtnAnimation.cancel();
                            if (!MainMenu.this.isFinishing()) {
                                Glide.with(MainMenu.this).load(R.drawable.close_btn_green).into(playBtn);
                            }
                            me_ready = true;
                            blackScreen2.setVisibility(View.VISIBLE);
                            arrow_active = false;
                            recyclerView.suppressLayout(true);

                            Intent playIntent = new Intent(MainMenu.this, MatchLoadingScreen.class);
                            Bundle bundleup = new Bundle();
                            bundleup.putBoolean(FRIEND_MATCH, true);
                            bundleup.putBoolean(RATED_MATCH, false);
                            bundleup.putString(FRIEND_ROOM_CODE, curFriendRoomKey);
                            Team teamToLoad = teamsMainMenu.get(galleryLayoutManager.getCurrentPosition());
                            String teamStringToLoad = teamToLoad.name;
                            bundleup.putString(MY_TEAM, teamStringToLoad);

                            playIntent.putExtras(bundleup);

                            startActivity(playIntent);
                            overridePendingTransition(R.anim.swipe_up_enter, R.anim.swipe_up_exit);
                            // finishAffinity ends this task's activities, so going back from the
                            // match does not return to this menu instance.
                            finishAffinity();

                        }else{

                            // Not both ready yet. It writes READY, swaps in the close image, dims
                            // the screen with the waiting text and freezes the carousel, so the
                            // team cannot change while waiting.
                            myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue("READY");
                            me_ready_txtView.setVisibility(View.VISIBLE);
                            playBtn.setCrossfade(0);
                            playBtnAnimation.cancel();
                            if (!MainMenu.this.isFinishing()) {
                                Glide.with(MainMenu.this).load(R.drawable.close_btn_green).into(playBtn);
                            }
                            me_ready = true;
                            blackScreen2.setVisibility(View.VISIBLE);
                            waitingForOppText.setVisibility(View.VISIBLE);
                            arrow_active = false;
                            recyclerView.suppressLayout(true);

                        }

                    }else if(friend_visible && me_ready) {
                        // A timestamp replaces READY. The opponent's gameRoomListener treats any
                        // value other than READY as not ready.
                        myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());

                        me_ready_txtView.setVisibility(View.INVISIBLE);
                        playBtn.setCrossfade(settingsBtn.getCrossfade());
                        PlayBtnAnimStart();
                        if (!MainMenu.this.isFinishing()) {
                            Glide.with(MainMenu.this).load(R.drawable.play_btn_green).into(playBtn);
                        }
                        me_ready = false;
                        blackScreen2.setVisibility(View.INVISIBLE);
                        waitingForOppText.setVisibility(View.INVISIBLE);
                        buttons_active = true;
                        arrow_active = true;
                        recyclerView.suppressLayout(false);

                    }else if(!friend_visible){
                        Intent playIntent = new Intent(MainMenu.this, MatchLoadingScreen.class);
                        Bundle bundleup = new Bundle();
                        bundleup.putBoolean(FRIEND_MATCH, false);
                        bundleup.putInt(TOTAL_CUR_PLAYERS, realOnline + fakePlayers);
                        bundleup.putBoolean(RATED_MATCH, true);
                        bundleup.putString(FRIEND_ROOM_CODE, "NO");
                        Team teamToLoad = teamsMainMenu.get(galleryLayoutManager.getCurrentPosition());
                        String teamStringToLoad = teamToLoad.name;
                        bundleup.putString(MY_TEAM, teamStringToLoad);

                        playIntent.putExtras(bundleup);

                        startActivity(playIntent);
                        overridePendingTransition(R.anim.swipe_up_enter, R.anim.swipe_up_exit);
                        finishAffinity();
                    }
                }
            }
        });

        // While a room is open, its code goes along as FRIENDCODE. This screen's onCreate reopens
        // a room from that same extra. finishAffinity then leads to onPause, which leaves the room
        // here.
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active) {
                    player.playSound(R.raw.click_sound);
                    Intent settingsIntent = new Intent(MainMenu.this, SettingsScreen.class);
                    if (team_code_mode_on) {
                        Bundle bundleup = new Bundle();
                        bundleup.putString("FRIENDCODE", curFriendRoomKey);
                        settingsIntent.putExtras(bundleup);
                    }
                    startActivity(settingsIntent);
                    overridePendingTransition(R.anim.swipe_right_enter, R.anim.swipe_right_exit);
                    finishAffinity();
                }
            }
        });

        leaderboardsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active) {
                    player.playSound(R.raw.click_sound);
                    Intent leaderIntent = new Intent(MainMenu.this, LeaderboardScreen.class);
                    if (team_code_mode_on) {
                        Bundle bundleup = new Bundle();
                        bundleup.putString("FRIENDCODE", curFriendRoomKey);
                        leaderIntent.putExtras(bundleup);
                    }
                    startActivity(leaderIntent);
                    overridePendingTransition(R.anim.swipe_left_enter, R.anim.swipe_left_exit);
                    finishAffinity();
                }
            }
        });

        // Shows this user's profile in frag_container on the back stack, dims the screen and locks
        // all input. The back key or a touch outside the container pops it again.
        nameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active) {
                    player.playSound(R.raw.click_sound);
                    if(getSupportFragmentManager().getBackStackEntryCount() !=0){
                        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    FragmentViewProfile fragmentViewProfile = new FragmentViewProfile(MainMenu.this, UserDetails.currentAccount);
                    fragmentViewProfile.setEnterTransition(TransitionInflater.from(MainMenu.this).inflateTransition(R.transition.profile_transition));
                    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragmentViewProfile).addToBackStack("DEV").commit();
                    blackScreen.setVisibility(View.VISIBLE);
                    buttons_active = false;
                    arrow_active = false;
                    recyclerView.suppressLayout(true);
                }

            }
        });

        // The same profile view for the opponent. It is attached to opp_nameBtn only after the
        // opponent's account has loaded.
        friendProfileBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active && friend_visible) {
                    player.playSound(R.raw.click_sound);
                    if(getSupportFragmentManager().getBackStackEntryCount() !=0){
                        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    FragmentViewProfile fragmentViewProfile = new FragmentViewProfile(MainMenu.this, currFriendAcc);
                    fragmentViewProfile.setEnterTransition(TransitionInflater.from(MainMenu.this).inflateTransition(R.transition.profile_transition));
                    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragmentViewProfile).addToBackStack("DEV").commit();
                    blackScreen.setVisibility(View.VISIBLE);
                    buttons_active = false;
                    arrow_active = false;
                    recyclerView.suppressLayout(true);
                }
            }
        };

        // Scrolls one item left or right by combining the one-item step measured at layout with
        // the manager's offset to centre. For example, with a step of 400 and an offset of 0, it
        // scrolls -400 or 400. A running slide-in is cancelled so the slide-out from onScrolled
        // can start.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MEAFM", "onClick: "+buttons_active);
                if(arrow_active) {
                    if (upAnimatorSet.isRunning()) {
                        upAnimatorSet.cancel();
                    }
                    player.playSound(R.raw.click_sound);
                    recyclerView.smoothScrollBy(-(offsetInTeamHorizontal - galleryLayoutManager.getOffsetToCenter()), 0);
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MEAFM", "onClick: "+buttons_active);
                if(arrow_active) {
                    if (upAnimatorSet.isRunning()) {
                        upAnimatorSet.cancel();
                    }
                    player.playSound(R.raw.click_sound);
                    recyclerView.smoothScrollBy(offsetInTeamHorizontal + galleryLayoutManager.getOffsetToCenter(), 0);

                }
            }
        });

        // Waits for the first layout in which both myimg and myname have a width. It then measures
        // the one-item step, shows the name and avatar, caps the name at its laid-out width with
        // an ellipsis, and removes itself so this runs only once.
        myimg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(myimg.getWidth() != 0 && myname.getWidth() != 0) {
                    offsetInTeamHorizontal = galleryLayoutManager.getOffsetToPosition(1);
                    myname.setText(UserDetails.currentAccount.username);
                    if(!MainMenu.this.isFinishing()) {
                        Glide.with(MainMenu.this).load(UserDetails.getImgFromNum(UserDetails.currentAccount.avatarId)).into(myimg);
                    }
                    myname.setVisibility(View.VISIBLE);
                    myimg.setVisibility(View.VISIBLE);
                    myname.setEllipsize(TextUtils.TruncateAt.END);
                    myname.setMaxWidth(myname.getWidth());
                    myname.setMaxLines(1);

                    myimg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // While a profile is open, a touch outside frag_container's hit rect closes it through
        // onBackPressed. It returns false, so the touch still reaches other views.
        constraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getSupportFragmentManager().getBackStackEntryCount() !=0) {
                    Rect r = new Rect(0,0,0,0);
                    constraintLayout.getViewById(R.id.frag_container).getHitRect(r);
                    Log.d("OLLL", "onTouch: "+r.bottom+" "+r.top+" "+r.left+" "+r.right);
                    if(!r.contains((int)event.getX(), (int)event.getY())) {
                        onBackPressed();
                    }
                }
                return false;
            }
        });

        // Closes a room that has no opponent yet. It deletes this user's entry, stops listening
        // and returns to the invite icon. In code mode, MoveBtnsDown and MoveBtnsUp leave the icon
        // and its text alone, so their translation is reset to 0 to show them in place.
        closeFriendGameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active){
                    if(!friend_visible) {
                        myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(null);
                        myRef.child(curFriendRoomKey).removeEventListener(gameRoomListener);
                        team_code_mode_on = false;
                        closeCodeBtn.setOnClickListener(null);
                        editCodeBtn.setOnClickListener(null);
                        friend_icon.setOnClickListener(friendIconListener);
                        invite_friend_text.setOnClickListener(friendIconListener);
                        player.playSound(R.raw.click_sound);
                        friend_icon.setVisibility(View.VISIBLE);
                        invite_friend_text.setVisibility(View.VISIBLE);
                        friend_icon.setTranslationY(0);
                        invite_friend_text.setTranslationY(0);
                        codeTextTxt.setVisibility(View.INVISIBLE);
                        codeTxt.setVisibility(View.INVISIBLE);
                        editCodeBtn.setVisibility(View.INVISIBLE);
                        closeCodeBtn.setVisibility(View.INVISIBLE);
                        curFriendRoomKey = null;
                    }

                }
            }
        };

        // Leaves a room that has an opponent. It has no buttons_active check, so it also works
        // while ready, and in that case it first restores the play pulse and unlocks input.
        // Removing this user's entry tells the opponent's listener that this user left.
        activeFriendCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playSound(R.raw.click_sound);
                myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(null);
                // Leaving while ready unlocks input and restores the play button, as un-ready does.
                if (me_ready) {
                    playBtn.setCrossfade(settingsBtn.getCrossfade());
                    PlayBtnAnimStart();
                    if (!MainMenu.this.isFinishing()) {
                        Glide.with(MainMenu.this).load(R.drawable.play_btn_green).into(playBtn);
                    }
                    blackScreen2.setVisibility(View.INVISIBLE);
                    waitingForOppText.setVisibility(View.INVISIBLE);
                    buttons_active = true;
                    arrow_active = true;
                    recyclerView.suppressLayout(false);
                }
                friend_visible = false;
                team_code_mode_on = false;
                me_ready = false;
                opp_ready = false;
                myRef.child(curFriendRoomKey).removeEventListener(gameRoomListener);
                closeCodeBtn.setOnClickListener(null);
                editCodeBtn.setOnClickListener(null);
                opp_nameBtn.setOnClickListener(null);
                activeFriendCloseBtn.setOnClickListener(null);
                friend_icon.setOnClickListener(friendIconListener);
                invite_friend_text.setOnClickListener(friendIconListener);
                friend_icon.setVisibility(View.VISIBLE);
                invite_friend_text.setVisibility(View.VISIBLE);
                friend_icon.setTranslationY(0);
                invite_friend_text.setTranslationY(0);
                codeTextTxt.setVisibility(View.INVISIBLE);
                codeTxt.setVisibility(View.INVISIBLE);
                editCodeBtn.setVisibility(View.INVISIBLE);
                closeCodeBtn.setVisibility(View.INVISIBLE);
                opp_nameBtn.setVisibility(View.INVISIBLE);
                opp_name.setVisibility(View.INVISIBLE);
                opp_img.setVisibility(View.INVISIBLE);
                activeFriendCloseBtn.setVisibility(View.INVISIBLE);
                me_ready_txtView.setVisibility(View.INVISIBLE);
                opp_ready_txtView.setVisibility(View.INVISIBLE);
                curFriendRoomKey = null;
                currFriendAcc = null;
            }
        };

        // Enters code mode. It creates a random six-character room, writes this user's timestamp
        // into it and starts listening on it. The invite listeners are removed so a second tap
        // cannot open another room.
        friendIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttons_active && !team_code_mode_on){
                    team_code_mode_on = true;
                    friend_icon.setOnClickListener(null);
                    invite_friend_text.setOnClickListener(null);
                    editCodeBtn.setOnClickListener(editCodeListener);
                    closeCodeBtn.setOnClickListener(closeFriendGameClickListener);
                    player.playSound(R.raw.click_sound);
                    friend_icon.setVisibility(View.INVISIBLE);
                    invite_friend_text.setVisibility(View.INVISIBLE);
                    codeTextTxt.setVisibility(View.VISIBLE);
                    codeTxt.setVisibility(View.VISIBLE);
                    editCodeBtn.setVisibility(View.VISIBLE);
                    closeCodeBtn.setVisibility(View.VISIBLE);
                    curFriendRoomKey = generateUniqueKey();
                    codeTxt.setText(curFriendRoomKey);
                    dummyEditText.setText(curFriendRoomKey);
                    Log.d("JFJ", "onClick: "+ myname.getText().toString());
                    myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
                    myRef.child(curFriendRoomKey).addValueEventListener(gameRoomListener);

                }
            }
        };

        // Lets the player type a different code. It first leaves the current room and then focuses
        // the code field with the cursor at the end and the keyboard showing. Losing focus, from
        // Done, a tap or the back key, joins whatever was typed.
        editCodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(buttons_active && !friend_visible) {
                        player.playSound(R.raw.click_sound);
                        myRef.child(curFriendRoomKey).removeEventListener(gameRoomListener);
                        myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(null);
                        codeTxt.setTextColor(ContextCompat.getColor(MainMenu.this, R.color.codeEditing));
                        dummyEditText.requestFocus();
                        dummyEditText.setSelection(dummyEditText.getText().length());
                        dummyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    Log.d("LDLD", "onEditorAction: ");
                                    dummyEditText.clearFocus();
                                }
                                return false;
                            }
                        });
                        dummyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(!hasFocus){
                                    // An empty code is never joined. A new random key is used
                                    // instead, and codeTxt mirrors dummyEditText through the
                                    // watcher below.
                                    if(codeTxt.getText().toString().isEmpty()){
                                        curFriendRoomKey = generateUniqueKey();
                                        codeTxt.setText(curFriendRoomKey);
                                        dummyEditText.setText(curFriendRoomKey);
                                    }else{
                                        curFriendRoomKey = codeTxt.getText().toString();
                                    }
                                    // A single read counts the players already in the room. With
                                    // two or more, for example two other keys present, it blinks
                                    // ROOM FULL. Otherwise it writes this user's timestamp,
                                    // listens, and turns the code to its final colour.
                                    myRef.child(curFriendRoomKey).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (snapshot.getChildrenCount() >= 2) {
                                                PlayRoomFullBlink();
                                            }else {
                                                // Skips the join if the key was cleared before the
                                                // read returned, for example by onPause.
                                                if(curFriendRoomKey!=null) {
                                                    FirebaseCrashlytics.getInstance().setCustomKey("room_code", curFriendRoomKey);
                                                    FirebaseCrashlytics.getInstance().setCustomKey("UserDet.UniqueKey", UserDetails.uniqueKey);
                                                    myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
                                                    myRef.child(curFriendRoomKey).addValueEventListener(gameRoomListener);
                                                    codeTxt.setTextColor(ContextCompat.getColor(MainMenu.this, R.color.codeFinal));
                                                }
                                            }
                                            Log.d("FF", "onDataChange: "+snapshot.getChildrenCount());
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            }
                        });
                        dummyEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                codeTxt.setText(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // SHOW_FORCED opens the keyboard even though the field was focused from
                        // code rather than by a tap.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(dummyEditText, InputMethodManager.SHOW_FORCED);
                        Log.d("PSSA", "onClick: "+dummyEditText.getText().toString()+dummyEditText.hasFocus());

                    }
            }
        };

        friend_icon.setOnClickListener(friendIconListener);

        invite_friend_text.setOnClickListener(friendIconListener);

        checkIfRoomFullListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Called with the whole room node each time it changes. With no opponent yet, it loads the
        // Users document of any key that is not this user's and switches to the friend panel when
        // that load succeeds. With an opponent, it follows that player's value for READY changes
        // and for leaving.
        gameRoomListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(currFriendAcc==null){
                    Log.d("NEWRED", "onDataChange: NOTRED");
                    for(DataSnapshot dataSnapshot : snapshot.getChildren()){
                        if(!dataSnapshot.getKey().equals(UserDetails.uniqueKey) && currFriendAcc==null){
                            // currFriendAcc is set only inside this callback, so it stays null
                            // until a load completes.
                            db.collection("Users").document(dataSnapshot.getKey()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if(task.isSuccessful()){
                                        if(task.getResult().exists()){
                                            player.playSound(R.raw.sound_friend_found);
                                            opp_name.setEllipsize(TextUtils.TruncateAt.END);
                                            opp_name.setMaxWidth(opp_name.getWidth());
                                            opp_name.setMaxLines(1);
                                            currFriendAcc = task.getResult().toObject(UserAccount.class);
                                            opp_name.setText(currFriendAcc.username);
                                            if(!MainMenu.this.isFinishing()) {
                                                Glide.with(MainMenu.this).load(UserDetails.getImgFromNum(currFriendAcc.avatarId)).into(opp_img);
                                            }
                                            opp_nameBtn.setOnClickListener(friendProfileBtnListener);
                                            activeFriendCloseBtn.setOnClickListener(activeFriendCloseListener);
                                            closeCodeBtn.setOnClickListener(null);
                                            editCodeBtn.setOnClickListener(null);
                                            codeTextTxt.setVisibility(View.INVISIBLE);
                                            codeTxt.setVisibility(View.INVISIBLE);
                                            editCodeBtn.setVisibility(View.INVISIBLE);
                                            closeCodeBtn.setVisibility(View.INVISIBLE);
                                            opp_name.setVisibility(View.VISIBLE);
                                            opp_nameBtn.setVisibility(View.VISIBLE);
                                            opp_img.setVisibility(View.VISIBLE);
                                            activeFriendCloseBtn.setVisibility(View.VISIBLE);
                                            friend_visible = true;

                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                // Searches the room for the opponent's unique_key. Its value is either a timestamp
                // or READY.
                if(currFriendAcc != null) {
                    Log.d("NEWREDDD", "onDataChange: NOTRED");
                    boolean oppStillHere = false;
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if (dataSnapshot.getKey().equals(currFriendAcc.unique_key)) {
                            oppStillHere = true;
                            // Reacts only to the change into READY. If this user is already ready,
                            // this is the second READY, so the friend match starts from here.
                            if(!opp_ready && dataSnapshot.getValue().toString().equals("READY")) {
                                Log.d("NEWRED", "onDataChange: ");
                                opp_ready = true;
                                opp_ready_txtView.setVisibility(View.VISIBLE);
                                if (me_ready) {
                                    player.playSound(R.raw.click_sound);

                                    Intent playIntent = new Intent(MainMenu.this, MatchLoadingScreen.class);
                                    Bundle bundleup = new Bundle();
                                    bundleup.putBoolean(FRIEND_MATCH, true);
                                    bundleup.putBoolean(RATED_MATCH, false);
                                    bundleup.putString(FRIEND_ROOM_CODE, curFriendRoomKey);
                                    Team teamToLoad = teamsMainMenu.get(galleryLayoutManager.getCurrentPosition());
                                    String teamStringToLoad = teamToLoad.name;
                                    bundleup.putString(MY_TEAM, teamStringToLoad);

                                    playIntent.putExtras(bundleup);

                                    startActivity(playIntent);
                                    overridePendingTransition(R.anim.swipe_up_enter, R.anim.swipe_up_exit);
                                    finishAffinity();
                                }
                            }
                            // A timestamp in place of READY means the opponent pressed play again
                            // to un-ready.
                            if(opp_ready && !dataSnapshot.getValue().toString().equals("READY")){
                                opp_ready = false;
                                opp_ready_txtView.setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                    // The opponent's key is gone. The screen returns to the code panel for the
                    // same room, and this user's timestamp is rewritten. That replaces a READY
                    // value, and the play button and input are restored if this user was ready.
                    if (!oppStillHere) {
                        player.playSound(R.raw.sound_friend_leave);
                        currFriendAcc = null;
                        friend_visible = false;

                        myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());

                        opp_name.setVisibility(View.INVISIBLE);
                        opp_nameBtn.setVisibility(View.INVISIBLE);
                        opp_img.setVisibility(View.INVISIBLE);
                        activeFriendCloseBtn.setVisibility(View.INVISIBLE);
                        me_ready_txtView.setVisibility(View.INVISIBLE);
                        opp_ready_txtView.setVisibility(View.INVISIBLE);
                        blackScreen2.setVisibility(View.INVISIBLE);
                        waitingForOppText.setVisibility(View.INVISIBLE);
                        codeTextTxt.setVisibility(View.VISIBLE);
                        codeTxt.setVisibility(View.VISIBLE);
                        editCodeBtn.setVisibility(View.VISIBLE);
                        closeCodeBtn.setVisibility(View.VISIBLE);
                        codeTxt.setText(curFriendRoomKey);
                        opp_nameBtn.setOnClickListener(null);
                        activeFriendCloseBtn.setOnClickListener(null);
                        editCodeBtn.setOnClickListener(editCodeListener);
                        closeCodeBtn.setOnClickListener(closeFriendGameClickListener);

                        if (me_ready) {

                            playBtn.setCrossfade(settingsBtn.getCrossfade());
                            PlayBtnAnimStart();
                            if (!MainMenu.this.isFinishing()) {
                                Glide.with(MainMenu.this).load(R.drawable.play_btn_green).into(playBtn);
                            }
                            me_ready = false;
                            buttons_active = true;
                            arrow_active = true;
                            recyclerView.suppressLayout(false);

                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Keeps the online count current. onResume registers it and onPause removes it.
        playersOnlineListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fakePlayers = ((Long) snapshot.child("fakePlayers").getValue()).intValue();
                realOnline = (int) snapshot.child("online").getChildrenCount();
                playerOnlineNum.setText(String.valueOf(fakePlayers+realOnline));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Any launch extras are taken as a request to reopen a room. FRIENDCODE is read as the
        // room code and the screen goes straight to the code panel. firstTimeOpenRematch stops the
        // first onResume from hiding that panel.
        if(getIntent().getExtras()!=null){
            Bundle roomBundle = getIntent().getExtras();
            String friendcode = roomBundle.getString("FRIENDCODE");
            team_code_mode_on = true;
            friend_icon.setOnClickListener(null);
            invite_friend_text.setOnClickListener(null);
            editCodeBtn.setOnClickListener(editCodeListener);
            closeCodeBtn.setOnClickListener(closeFriendGameClickListener);
            friend_icon.setVisibility(View.INVISIBLE);
            invite_friend_text.setVisibility(View.INVISIBLE);
            codeTextTxt.setVisibility(View.VISIBLE);
            codeTxt.setVisibility(View.VISIBLE);
            editCodeBtn.setVisibility(View.VISIBLE);
            closeCodeBtn.setVisibility(View.VISIBLE);
            curFriendRoomKey = friendcode;
            codeTxt.setText(friendcode);
            dummyEditText.setText(curFriendRoomKey);
            Log.d("JFJ", "onClick: "+ myname.getText().toString());
            firstTimeOpenRematch = true;
            myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
            myRef.child(curFriendRoomKey).addValueEventListener(gameRoomListener);

        }
    }

    /**
     * The scroll distance of one carousel item, from getOffsetToPosition(1) at the first layout.
     * It stays 0 until then.
     */
    int offsetInTeamHorizontal;
    /**
     * Listeners built once in onCreate and kept so they can be attached to and detached from
     * views. removeEventListener needs the same gameRoomListener instance that was added.
     */
    View.OnClickListener editCodeListener;
    View.OnClickListener closeFriendGameClickListener;
    View.OnClickListener friendIconListener;
    View.OnClickListener activeFriendCloseListener;
    View.OnClickListener friendProfileBtnListener;
    ValueEventListener gameRoomListener;
    ValueEventListener playersOnlineListener;
    ValueEventListener checkIfRoomFullListener;


    /**
     * Slides the bottom row and the count down 500 px and the top widgets up 500 px over 500 ms,
     * and locks the buttons. The four branches cover every combination of the mode flags, and each
     * one moves only the top widgets of the panel that is showing. opp_ready_txtView moves only
     * when the opponent is ready.
     */
    public void MoveBtnsDown(){
        buttons_active = false;
        ObjectAnimator playBtnAnim = ObjectAnimator.ofFloat(playBtn, "translationY", 500);
        ObjectAnimator settingsAnim = ObjectAnimator.ofFloat(settingsBtn, "translationY", 500);
        ObjectAnimator LeaderboardsAnim = ObjectAnimator.ofFloat(leaderboardsBtn, "translationY", 500);
        ObjectAnimator myImgBtnAnim = ObjectAnimator.ofFloat(myimg, "translationY", -500);
        ObjectAnimator myNameAnim = ObjectAnimator.ofFloat(myname, "translationY", -500);
        ObjectAnimator nameBtnAnim = ObjectAnimator.ofFloat(nameBtn, "translationY", -500);
        ObjectAnimator iconAnim = ObjectAnimator.ofFloat(friend_icon, "translationY", -500);
        ObjectAnimator iconTXTAnim = ObjectAnimator.ofFloat(invite_friend_text, "translationY", -500);
        ObjectAnimator iconCodeTEXTAnim = ObjectAnimator.ofFloat(codeTextTxt, "translationY", -500);
        ObjectAnimator codeAnim = ObjectAnimator.ofFloat(codeTxt, "translationY", -500);
        ObjectAnimator closeCodeAnim = ObjectAnimator.ofFloat(closeCodeBtn, "translationY", -500);
        ObjectAnimator editCodeAnim = ObjectAnimator.ofFloat(editCodeBtn, "translationY", -500);
        ObjectAnimator oppImgAnim = ObjectAnimator.ofFloat(opp_img, "translationY", -500);
        ObjectAnimator oppNameAnim = ObjectAnimator.ofFloat(opp_name, "translationY", -500);
        ObjectAnimator oppNameBtnAnim = ObjectAnimator.ofFloat(opp_nameBtn, "translationY", -500);
        ObjectAnimator activeFriendCloseAnim = ObjectAnimator.ofFloat(activeFriendCloseBtn, "translationY", -500);
        ObjectAnimator oppReadyAnim = ObjectAnimator.ofFloat(opp_ready_txtView, "translationY", -500);
        ObjectAnimator onlineNumAnim = ObjectAnimator.ofFloat(playerOnlineNum, "translationY", 500);
        ObjectAnimator onlineTxtAnim = ObjectAnimator.ofFloat(playersOnlineTxt,"translationY", 500);

        AnimatorSet btnDownAnimSet = new AnimatorSet();
        downAnimatorSet = btnDownAnimSet;
        if(!team_code_mode_on){
            btnDownAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineTxtAnim, onlineNumAnim, myNameAnim, myImgBtnAnim, nameBtnAnim, iconAnim, iconTXTAnim);
        }else if(team_code_mode_on && !friend_visible){
            btnDownAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineTxtAnim, onlineNumAnim, myNameAnim, myImgBtnAnim, nameBtnAnim, iconCodeTEXTAnim, codeAnim, editCodeAnim, closeCodeAnim);
        }else if(team_code_mode_on && friend_visible && !opp_ready){
            btnDownAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineTxtAnim, onlineNumAnim, myNameAnim, myImgBtnAnim, nameBtnAnim, oppNameBtnAnim, oppImgAnim, oppNameAnim, activeFriendCloseAnim);
        }else if(team_code_mode_on && friend_visible && opp_ready){
            btnDownAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineTxtAnim, onlineNumAnim, myNameAnim, myImgBtnAnim, nameBtnAnim, oppNameBtnAnim, oppImgAnim, oppNameAnim, activeFriendCloseAnim, oppReadyAnim);
        }
        btnDownAnimSet.setDuration(500);
        btnDownAnimSet.start();
    }

    /**
     * Slides the same widgets back to a translation of 0 over 1000 ms with an overshoot. It does
     * not unlock input, so callers set buttons_active themselves, as onResume and onPageSelected
     * do.
     */
    public void MoveBtnsUp(){
        ObjectAnimator playBtnAnim = ObjectAnimator.ofFloat(playBtn, "translationY", 0);
        ObjectAnimator settingsAnim = ObjectAnimator.ofFloat(settingsBtn, "translationY", 0);
        ObjectAnimator LeaderboardsAnim = ObjectAnimator.ofFloat(leaderboardsBtn, "translationY", 0);

        ObjectAnimator myImgBtnAnim = ObjectAnimator.ofFloat(myimg, "translationY", 0);
        ObjectAnimator myNameAnim = ObjectAnimator.ofFloat(myname, "translationY", 0);
        ObjectAnimator nameBtnAnim = ObjectAnimator.ofFloat(nameBtn, "translationY", 0);

        ObjectAnimator iconAnim = ObjectAnimator.ofFloat(friend_icon, "translationY", 0);
        ObjectAnimator iconTXTAnim = ObjectAnimator.ofFloat(invite_friend_text, "translationY", 0);
        ObjectAnimator iconCodeTEXTAnim = ObjectAnimator.ofFloat(codeTextTxt, "translationY", 0);
        ObjectAnimator codeAnim = ObjectAnimator.ofFloat(codeTxt, "translationY", 0);
        ObjectAnimator closeCodeAnim = ObjectAnimator.ofFloat(closeCodeBtn, "translationY", 0);
        ObjectAnimator editCodeAnim = ObjectAnimator.ofFloat(editCodeBtn, "translationY", 0);

        ObjectAnimator oppImgAnim = ObjectAnimator.ofFloat(opp_img, "translationY", 0);
        ObjectAnimator oppNameAnim = ObjectAnimator.ofFloat(opp_name, "translationY", 0);
        ObjectAnimator oppNameBtnAnim = ObjectAnimator.ofFloat(opp_nameBtn, "translationY", 0);
        ObjectAnimator activeFriendCloseAnim = ObjectAnimator.ofFloat(activeFriendCloseBtn, "translationY", 0);
        ObjectAnimator oppReadyAnim = ObjectAnimator.ofFloat(opp_ready_txtView, "translationY", 0);
        ObjectAnimator onlineNumAnim = ObjectAnimator.ofFloat(playerOnlineNum, "translationY", 0);
        ObjectAnimator onlineTxtAnim = ObjectAnimator.ofFloat(playersOnlineTxt,"translationY", 0);


        AnimatorSet btnUPAnimSet = new AnimatorSet();
        upAnimatorSet = btnUPAnimSet;
        if(!team_code_mode_on){
            btnUPAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineNumAnim, onlineTxtAnim, myImgBtnAnim, myNameAnim, nameBtnAnim, iconAnim, iconTXTAnim);
        }else if (team_code_mode_on && !friend_visible){
            btnUPAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineNumAnim, onlineTxtAnim, myImgBtnAnim, myNameAnim, nameBtnAnim, iconCodeTEXTAnim, codeAnim, closeCodeAnim, editCodeAnim);
        }else if(team_code_mode_on && friend_visible && !opp_ready){
            btnUPAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineNumAnim, onlineTxtAnim, myImgBtnAnim, myNameAnim, nameBtnAnim, oppNameAnim, oppNameBtnAnim, oppImgAnim, activeFriendCloseAnim);
        }else if(team_code_mode_on && friend_visible && opp_ready){
            btnUPAnimSet.playTogether(playBtnAnim, settingsAnim, LeaderboardsAnim, onlineNumAnim, onlineTxtAnim, myImgBtnAnim, myNameAnim, nameBtnAnim, oppNameAnim, oppNameBtnAnim, oppImgAnim, activeFriendCloseAnim, oppReadyAnim);
        }
        btnUPAnimSet.setInterpolator(new OvershootInterpolator());
        btnUPAnimSet.setDuration(1000);
        btnUPAnimSet.start();
    }

    /**
     * Makes the friend icon pulse its brightness between 0.75 and 1, taking 2000 ms each way and
     * repeating forever.
     */
    public void FriendIconAnimStart(){
        ObjectAnimator buttonAnim = ObjectAnimator.ofFloat(friend_icon, "brightness", 0.75f, 1f);
        buttonAnim.setRepeatMode(ValueAnimator.REVERSE);
        buttonAnim.setDuration(2000);
        buttonAnim.setRepeatCount(ValueAnimator.INFINITE);
        buttonAnim.start();
    }

    /**
     * Blends each of the five image buttons between its two images, taking 5000 ms each way and
     * repeating forever. Only the newest set is kept in playBtnAnimation, which is the set the
     * ready press cancels.
     */
    public void PlayBtnAnimStart(){

        ObjectAnimator playBtnAnim = ObjectAnimator.ofFloat(playBtn, "crossfade", 0f, 1f);
        playBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        playBtnAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator settingsBtnAnim = ObjectAnimator.ofFloat(settingsBtn, "crossfade", 0f, 1f);
        settingsBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        settingsBtnAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator leaderBtnAnim = ObjectAnimator.ofFloat(leaderboardsBtn, "crossfade", 0f, 1f);
        leaderBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        leaderBtnAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator leftBtnAnim = ObjectAnimator.ofFloat(leftBtn, "crossfade", 0f, 1f);
        leftBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        leftBtnAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator rightBtnAnim = ObjectAnimator.ofFloat(rightBtn, "crossfade", 0f, 1f);
        rightBtnAnim.setRepeatCount(ValueAnimator.INFINITE);
        rightBtnAnim.setRepeatMode(ValueAnimator.REVERSE);


        AnimatorSet animatorSet = new AnimatorSet();
        playBtnAnimation = animatorSet;
        animatorSet.playTogether(playBtnAnim, settingsBtnAnim, leaderBtnAnim, leftBtnAnim, rightBtnAnim);
        animatorSet.setDuration(5000);
        animatorSet.start();
    }

    /**
     * Builds a code from six characters, each picked by Math.random from 36 symbols, so an index
     * from 0 to 35. That gives 36^6 = 2,176,782,336 possible codes.
     */
    static String generateUniqueKey() {
        int keyLength = 6;
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"; // Allowed characters
        StringBuilder uniqueKey = new StringBuilder();
        for (int i = 0; i < keyLength; i++) {
            int randomIndex = (int)(Math.random() * allowedChars.length());
            uniqueKey.append(allowedChars.charAt(randomIndex));
        }
        return uniqueKey.toString();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            dummyEditText.clearFocus();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows ROOM FULL for 1000 ms and then opens a new random room. The edit and close buttons are
     * disabled during the pause, and the key stays null meanwhile.
     */
    public void PlayRoomFullBlink(){
        curFriendRoomKey = null;
        // Clearing dummyEditText makes its watcher copy empty text into codeTxt, so ROOM FULL has
        // to be set after this line.
        dummyEditText.setText(null);
        codeTxt.setText("ROOM FULL");
        player.playSound(R.raw.sound_friend_leave);
        editCodeBtn.setOnClickListener(null);
        closeCodeBtn.setOnClickListener(null);

        Handler handler = new Handler();
        // After the pause, it joins a new random room, listens on it and puts the edit and close
        // listeners back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                curFriendRoomKey = generateUniqueKey();
                codeTxt.setText(curFriendRoomKey);
                dummyEditText.setText(curFriendRoomKey);
                myRef.child(curFriendRoomKey).child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
                myRef.child(curFriendRoomKey).addValueEventListener(gameRoomListener);
                editCodeBtn.setOnClickListener(editCodeListener);
                closeCodeBtn.setOnClickListener(closeFriendGameClickListener);
                codeTxt.setTextColor(ContextCompat.getColor(MainMenu.this, R.color.codeFinal));

            }
        }, 1000);
    }

    /**
     * The root of all friend rooms. Each child is keyed by a room code and holds one child per
     * player, keyed by uniqueKey, with a timestamp or READY. Field initializers run in declaration
     * order, so database is already set when this one runs.
     */
    DatabaseReference myRef = database.getReference("friendroom");

}
