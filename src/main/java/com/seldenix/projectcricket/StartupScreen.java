/*
 * Runs the launch screen: an intro GIF plays once, then a looping loading animation shows while
 * the app makes sure a Firebase user exists (signing in anonymously if none is stored),
 * initializes Mobile Ads and picks the next screen. If SharedPreferences hold no "KEY", or the
 * server has no Users document for it, the next screen is TutorialScreen and background music is
 * stopped; if the document exists it is loaded into UserDetails and MainMenu opens. Any sign-in or
 * fetch failure calls ShowConnectionError, whose reload button reruns ConnectionDo. A destination
 * picked while the activity is paused is kept in nextAct and launched from onResume instead.
 */
package com.seldenix.projectcricket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;

public class StartupScreen extends AppCompatActivity {

    ImageFilterView reloadBtn;
    LottieAnimationView connecting;
    TextView connection_txt;
    ImageFilterView screen;
    /**
     * Destination chosen by the connection flow; stays null until a branch in
     * InitialiseAdAndProceed sets it, and onResume launches it whenever it is non-null.
     */
    Class nextAct=null;
    private FirebaseAuth mAuth;
    /**
     * Shared across the process and created only on the first onCreate that finds it null, so
     * later launches of this screen reuse the same instance.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to 0 each time this screen starts the music service and each time it stops it for the
     * tutorial.
     */
    public static int currentMusicPos =0;
    /**
     * True from onPause until the end of onResume; the callbacks check it so that startActivity is
     * only called while the screen is in the foreground.
     */
    boolean paused = false;
    /**
     * Preference key for the music toggle; a missing entry reads as true in onCreate.
     */
    public final static String MUSIC_ON = "MUSICON";
    /**
     * Preference key for the sound-effects toggle; a missing entry reads as true in onCreate.
     */
    public static final String SOUND_ON = "SOUNDON";
    SharedPreferences sharedPreferences;
    /**
     * True only after startService returned without throwing; cleared here when the service is
     * stopped before the tutorial, and checked by onResume to decide whether to retry the start.
     */
    public static boolean serviceRunning = false;
    /**
     * Rebuilt on every onCreate; the same intent is passed to startService and stopService so both
     * address the same service.
     */
    public static Intent bgm_intent;
    public static int botNum=200;
    /**
     * Plays the click and error sounds used by the reload button and the error path.
     */
    MediaPlayers player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_screen);
        // Keeps the display awake during the intro animation and the network waits, which need no
        // touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAuth = FirebaseAuth.getInstance();

        screen = findViewById(R.id.screen);
        connecting = findViewById(R.id.connecting);
        connection_txt = findViewById(R.id.connection_txt);
        reloadBtn = findViewById(R.id.reload_btn);

        player = new MediaPlayers(this);

        // The null check makes the analytics instance a once-per-process singleton held in the
        // static field.
        if(mFirebaseAnalytics==null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the button is shown, which happens only after
                // ShowConnectionError; the next lines restore the connecting state before retrying
                // so the UI matches a fresh attempt.
                if(reloadBtn.getVisibility()==View.VISIBLE){
                    player.playSound(R.raw.click_sound);
                    connection_txt.setText("Connecting ...");
                    connecting.setVisibility(View.VISIBLE);
                    reloadBtn.setVisibility(View.INVISIBLE);
                    // Restarts the whole flow, including the anonymous sign-in when no Firebase
                    // user is stored.
                    ConnectionDo();
                }
            }
        });

        // Loads the intro as a GifDrawable so its loop count and end callback can be controlled;
        // both listener methods return false, so Glide still puts the drawable into the view
        // itself.
        Glide.with(StartupScreen.this)
                .asGif()
                .load(R.drawable.intro_screen)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual; the connection
                        // flow is started only from onAnimationEnd, so it runs only after the GIF
                        // has loaded and played.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // With a loop count of 1 the GIF stops after one pass, and that stop is
                        // what fires onAnimationEnd and starts the connection step.
                        resource.setLoopCount(1);
                        resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {

                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                // A zero-delay post runs the block on a later pass of the main
                                // looper, after the animation callback has returned.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Lottie loading animation repeats from the start
                                        // forever; it is only hidden, by ShowConnectionError or by
                                        // leaving the screen.
                                        connecting.setAnimation(R.raw.connection_loading);
                                        connecting.setRepeatMode(LottieDrawable.RESTART);
                                        connecting.setRepeatCount(LottieDrawable.INFINITE);
                                        connecting.setVisibility(View.VISIBLE);
                                        connection_txt.setVisibility(View.VISIBLE);
                                        connecting.playAnimation();
                                        // First connection attempt; later attempts come only from
                                        // the reload button.
                                        ConnectionDo();
                                    }
                                }, 0);
                            }
                        });
                        return false;
                    }
                })
                .into(screen);

        bgm_intent = new Intent(this, BackgroundSoundService.class);
        // Private preferences file holding the sound and music flags and the stored user "KEY"
        // read by InitialiseAdAndProceed.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Builds a Google Sign-In client with default options and signs it out on every launch;
        // the returned task is not awaited, so the flow continues right away.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        googleSignInClient.signOut();
        // Copies the saved toggles into the static SettingsScreen fields, defaulting both to on
        // when nothing has been saved yet.
        SettingsScreen.SoundOn = sharedPreferences.getBoolean(SOUND_ON, true);
        SettingsScreen.MusicOn = sharedPreferences.getBoolean(MUSIC_ON, true);

        if(SettingsScreen.MusicOn) {
            // startService can throw, for example when the app is not in the foreground on newer
            // Android versions; the catch leaves serviceRunning false so onResume tries again.
            try {
                currentMusicPos=0;
                startService(bgm_intent);
                serviceRunning = true;
            } catch (Exception e) {
                serviceRunning = false;
            }
        }
    }

    /**
     * Reuses a Firebase user that is already signed in; otherwise signs in anonymously and
     * continues only on success, while a failed sign-in shows the error and reload button.
     */
    void ConnectionDo(){
        if(mAuth.getCurrentUser()!=null){
            InitialiseAdAndProceed();
        }
        else{
            // Registering the listener with this activity ties it to the activity lifecycle, so
            // the Tasks API drops it when the activity stops.
            mAuth.signInAnonymously().addOnCompleteListener(StartupScreen.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("SIGNED IN", "signInAnonymously:success");
                        mAuth.getCurrentUser();
                        InitialiseAdAndProceed();
                    } else {
                        Log.w("ERRE", "signInAnonymously:failure", task.getException());
                        ShowConnectionError();
                    }
                }
            });
        }
    }

    /**
     * Initializes Mobile Ads and, inside the completion callback, decides between TutorialScreen
     * and MainMenu; the initialization status is not inspected, so routing goes ahead whatever it
     * reports.
     */
    void InitialiseAdAndProceed(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // No stored key means no saved account on this device, so the user is sent to the
                // tutorial without any server read.
                if(sharedPreferences.getString("KEY",null)==null) {
                    // Music is stopped before the tutorial, and nextAct being TutorialScreen keeps
                    // onResume from starting it again.
                    if(SettingsScreen.MusicOn) {
                        if (serviceRunning) {
                            stopService(bgm_intent);
                            serviceRunning = false;
                            currentMusicPos = 0;
                        }
                    }
                    // Set before the paused check so that, if the screen is in the background now,
                    // onResume can still open the tutorial later.
                    nextAct = TutorialScreen.class;
                    if(!paused) {
                        Intent k = new Intent(StartupScreen.this, TutorialScreen.class);
                        startActivity(k);
                        // finishAffinity closes this screen and the activities below it in the
                        // task, so Back from the next screen does not return here.
                        finishAffinity();
                    }
                }
                else{
                    // Source.SERVER forces a server read with no cache fallback, so being offline
                    // makes the task fail and shows the connection error instead of using stale
                    // data.
                    MainMenu.db.collection("Users")
                            .document(sharedPreferences.getString("KEY", null))
                            .get(Source.SERVER)
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                    // A failed read keeps the stored key and offers the reload
                                    // button, so a retry fetches the same document.
                                    if (!task.isSuccessful()) {
                                        ShowConnectionError();
                                    } else if (task.isSuccessful() && task.getResult().exists()) {
                                        Log.d("GETR", "onComplete: " + task.getResult().exists());

                                        // The stored key becomes the session's unique key, and the
                                        // document is mapped onto UserAccount.
                                        UserDetails.uniqueKey = sharedPreferences.getString("KEY", null);
                                        UserDetails.currentAccount = task.getResult().toObject(UserAccount.class);
                                        // Builds the reduced copy with four fields (avatar,
                                        // trophies, username, unique key) taken from the full
                                        // account just loaded.
                                        MinimalUserAccount userAccount = new MinimalUserAccount();
                                        userAccount.avatarId = UserDetails.currentAccount.avatarId;
                                        userAccount.currTrophies = UserDetails.currentAccount.currTrophies;
                                        userAccount.username = UserDetails.currentAccount.username;
                                        userAccount.unique_key = UserDetails.currentAccount.unique_key;
                                        UserDetails.minimalCurrentAccount = userAccount;
                                        // Same deferral as the tutorial branch: nextAct lets
                                        // onResume open MainMenu if the screen is paused at this
                                        // moment.
                                        nextAct = MainMenu.class;
                                        if (!paused) {
                                            Intent k = new Intent(StartupScreen.this, MainMenu.class);
                                            startActivity(k);
                                            finishAffinity();
                                        }
                                    } else if (!task.getResult().exists()) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // Putting null into SharedPreferences removes the key, so
                                        // the next launch takes the no-key branch directly.
                                        editor.putString("KEY",null);
                                        // commit writes synchronously, so the key is already gone
                                        // before the tutorial starts.
                                        editor.commit();

                                        // Same music stop as the first-run branch, so the tutorial
                                        // starts without background music.
                                        if(SettingsScreen.MusicOn) {
                                            if (serviceRunning) {
                                                stopService(bgm_intent);
                                                serviceRunning = false;
                                                currentMusicPos = 0;
                                            }
                                        }

                                        nextAct = TutorialScreen.class;
                                        if(!paused) {
                                            Intent k = new Intent(StartupScreen.this, TutorialScreen.class);
                                            startActivity(k);
                                            finishAffinity();
                                        }
                                    }
                                }
                            });
                }

            }
        });
    }

    /**
     * Error path shared by the sign-in and fetch failures; it hides the spinner and shows the
     * reload button, whose click handler needs that visibility before it acts.
     */
    void ShowConnectionError(){
        player.playSound(R.raw.error_sound);
        connection_txt.setText("No Internet Connection");
        connecting.setVisibility(View.INVISIBLE);
        reloadBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, callbacks that pick a destination only record it in nextAct.
        paused=true;
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including the first start after onCreate.
        super.onResume();
        // Immersive sticky full screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Only applies when the music setting is on; a start that threw in onCreate is retried
        // here.
        if(SettingsScreen.MusicOn) {
            // Restarts music after returning from the background if an earlier start failed or the
            // service was stopped, unless it was stopped for the tutorial.
            if (!serviceRunning && nextAct != TutorialScreen.class) {
                try {
                    startService(bgm_intent);
                    serviceRunning = true;
                } catch (Exception e) {
                    // A second failure keeps the flag false so the next resume tries again.
                    serviceRunning = false;
                }
            }
        }
        // A destination picked while the screen was paused is opened now, and finishAffinity
        // removes this screen from the back stack.
        if(nextAct!=null){
            Intent o = new Intent(StartupScreen.this,nextAct);
            startActivity(o);
            finishAffinity();
        }
        // Cleared last, so a callback that finishes after this point navigates at once instead of
        // through nextAct.
        paused=false;
    }

    // Writes bot accounts to the database, using the list index as document id
    void AddBots(){
        // Parallel lists: the username and avatar at the same index belong to the same bot, so
        // each add pairs one entry in each list.
        ArrayList<String> usernames = new ArrayList<>();
        ArrayList<Integer> av_ids = new ArrayList<>();

        usernames.add("BOSS"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Kalyan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Mozart"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Dqniel"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("SS ALM"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Artan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Raman"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Hatim9"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Udit"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Luifox"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Im choker"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sudha"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Deepak"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("G Best"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Mojtaba"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("LM10"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Mamba"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("C Best"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ozil10"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("dontsmall"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("SmsRk"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("J6"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Moji"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Manu G"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("ziverier"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("erikk"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Arnab"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ketan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Guess"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Chetan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Cyb0rg"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Divyanshu"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Priyansh"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("mehrdad"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Warrior1080"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Seven"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Shelby101"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Baresi"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("KR Mahdi"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Jirkano"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Khanda"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("burkofanco"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DiabloCRO"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sam"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("PubgBack"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Metellus"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Gill"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("loveduski"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sheva7"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Srajan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sajjad AGT"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("ASH"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sepehr"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Kalis"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("HackerBOD"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DrDissent"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rezooo"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ajmain"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rahil1892"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Parin"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Tera Baap"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Killer Boss"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("VijaY"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Zorvik Pell"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("PAKISTAN MKC"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("crazy killer"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ujjwal"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rahul"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Lutera"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Jaat1000"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ashish"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sugi"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rehan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Aayan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("KhOoni"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sanskaari"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("HILA DAALA NA"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Bhasker"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Manish"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("BST ARMie"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("CHEEKU"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("RCB RCB"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("SRK"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Desi Squad"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Pandit Ji 76"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Daredevil"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Arjun"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sarpanch"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Binod"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("BIN0D OP"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("BAHUBALI"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Prabhash"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("INDIA BEST"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("ARNAB FREE"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("rajput champ"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DEBAshish"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Chand"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Amul"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Som55datta"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("KEH K LUNGA"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("SHUBHAM KA BAAP"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Yamraj"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Bhatia saab"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Gaming Taj"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sachin"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DhoniFor9ver"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("dhairya"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("shaami"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Tamsin Quade"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Darkdevil"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("bharat putra"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sasuke"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Team Dhanbad99"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ikku"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Babu bhaiya"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("MiRzApUr"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Harshad"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Mehta 1992"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Yagami L"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Kushal"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Bassssi"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Gaurav"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sourabh"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rilo Vantor"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Esha"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Dexa Morn"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("SUMIT MAX"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Kivo Brant"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Ad1tya"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("abyUday"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Chutiya"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("PollARD"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Binod69"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Yasel Drom"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Carry"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("BB"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("sbaka baap"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("ars1271"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("chacha"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Nemesis"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("AK47"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("ayan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("FAU G"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Gagan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("MAh3sh"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Wenda Pyle"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Anish"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Lucky"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Kamla"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Oren Falk"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Pim Sarrow"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Luma Trevin"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Saro"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("shastri"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("nirav"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("modi shah"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Jory B Castel"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Nevo Harlan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("divyanshu"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("NINJA6969"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("pewdiepie"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("T SERIES"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Drugs DO"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Chaube"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Khanduja"); av_ids.add(CreateNewProfile.FemaleImg());
        usernames.add("Quill Darrow"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Modi 2024"); av_ids.add(CreateNewProfile.MaleImg());

        usernames.add("Messi 10"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("CHRISRonaldo"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DOLAND TRUMP"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("pappu"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("vineet"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("knight rider"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("shakib Al hasan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("boom boom"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Stokes"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Virat FC"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("6ix9ine"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Paolin"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("mashrafe"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("DOTA"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Maxvell"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Chintan"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Seagle"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("sensei"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("pranjal"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Goku"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("am1t"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("3685"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Surya"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("PANDYA"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("King Kohli"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rohit264"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("williamson"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Shami"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Rishabh pant"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("sourav"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("mahi"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("CSK CHAMP"); av_ids.add(CreateNewProfile.MaleImg());
        usernames.add("Sorin Vale"); av_ids.add(CreateNewProfile.MaleImg());
        // The list index becomes the document id, so the first bot is stored as "0", the second as
        // "1", and so on; rerunning overwrites the same documents.
        int idx =0;
        MinimalUserAccount user;
        UserAccount userAcc;
        ArrayList<Integer> stats;
        // One pass per username; av_ids.get(idx) relies on both lists having the same length and
        // order.
        for(String x: usernames){
            // A new list for every bot, filled with 30 zeros, so no two accounts share the same
            // stats object.
            stats = new ArrayList<Integer>(30);
            for(int i=0;i<30;i++){
                stats.add(0);
            }
            // The bot's account gets the index string as its id, the placeholder text
            // "EMAILNOTADDED" as email, and a zero final argument.
            userAcc = new UserAccount(String.valueOf(idx),x,"EMAILNOTADDED",av_ids.get(idx),stats,0);
            user = new MinimalUserAccount(String.valueOf(idx),x,av_ids.get(idx),0);
            // The same id is written to MinimalUsers and to Users; set replaces any existing
            // document, and neither write is awaited or checked for failure.
            MainMenu.db.collection("MinimalUsers").document(String.valueOf(idx)).set(user);
            MainMenu.db.collection("Users").document(String.valueOf(idx)).set(userAcc);
            // Advanced once per bot, after both writes, so the document ids stay in step with the
            // list positions.
            idx++;
        }
    }
}
