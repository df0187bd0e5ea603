/*
 * Screen where the player picks a username and one of 36 avatar icons, either to create a new
 * profile or, when started with intent extras, to edit the current one. After the first layout
 * pass the icons are moved out of two GridLayouts into the root ConstraintLayout and placed by
 * computed margins; tapping one moves it into a Placeholder with a bouncing bounds transition. The
 * next button checks the name and avatar, then either opens the account sign-in screen or writes
 * the edit to Firestore in a transaction. The existing-account link runs Google Sign-In, finds the
 * user by email and opens MainMenu. Static UserDetails fields carry the result between screens,
 * and buttonsActive with a black overlay locks input while a network call runs.
 */
package com.seldenix.projectcricket;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Placeholder;
import androidx.gridlayout.widget.GridLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;

/**
 * Uses the same layout and handlers for create and edit mode; editMode, set once in onCreate,
 * picks which branch the next button and the lifecycle callbacks take.
 */
public class CreateNewProfile extends AppCompatActivity {

    ImageFilterView default_avatar, nextBtn, back, leftback, rightback;
    AppCompatEditText username;
    TextView alreadyHaveAccountBtn, errorTxt, createProfileText;
    TextInputLayout textInputLayout;
    Placeholder placeholder;
    /**
     * Request code passed to startActivityForResult for the sign-in intent and matched again in
     * onActivityResult to tell that result apart from any other.
     */
    private static final int RC_SIGN_IN = 9000;
    GoogleSignInClient mGoogleSignInClient;
    ImageFilterView blackScreen;
    ProgressBar progressBar;
    ConstraintLayout cons;
    GridLayout gridLayout, gridLayout2;
    /**
     * Holds av01 to av18, which start in gridLayout and are re-placed over the leftback area;
     * imglist2 holds av19 to av36 for the rightback area.
     */
    ArrayList<ImageFilterView> imglist = new ArrayList<>();
    ArrayList<ImageFilterView> imglist2 = new ArrayList<>();
    ImageFilterView av01, av02, av03, av04, av05, av06, av07, av08, av09, av10, av11, av12, av13;
    ImageFilterView av14, av15, av16, av17, av18, av19, av20, av21, av22, av23, av24, av25, av26;
    ImageFilterView av27, av28, av29, av30, av31, av32, av33, av34, av35, av36;
    /**
     * Shared by the text watcher, the focus listener and the input counter, so changing it moves
     * every username length check at once.
     */
    int USERNAME_MAX_LENGTH = 15;
    /**
     * Input gate checked by every click handler; it is cleared while a network call or an error
     * message is showing and set again when that ends.
     */
    boolean buttonsActive = true;
    MediaPlayers player;
    SharedPreferences sharedPreferences;
    /**
     * True when the activity was started with any extras bundle; roomCode is then read from it and
     * may still be null if FRIENDCODE was not supplied.
     */
    boolean editMode = false;
    String roomCode = null;
    final FirebaseFirestore db = MainMenu.db;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onResume() {
        // Immersive flags are set again on each resume because leaving and returning to the
        // activity can bring the system bars back.
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // StartupScreen.serviceRunning is a static flag shared across screens, so the background
        // music service is started at most once while the flag stays true, and only when music is
        // switched on.
        if (SettingsScreen.MusicOn && StartupScreen.serviceRunning == false) {
            if (StartupScreen.bgm_intent == null)
                StartupScreen.bgm_intent = new Intent(CreateNewProfile.this, BackgroundSoundService.class);
            startService(StartupScreen.bgm_intent);
            StartupScreen.serviceRunning = true;
        }
        // In edit mode a timestamp is written under data/online/<uniqueKey> to mark the user
        // online; onPause removes it, so the pair must stay balanced.
        if(editMode)MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_profile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Same preferences file that the sign-in path writes the KEY entry into.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // A saved KEY with no key loaded in memory means a profile already exists from an earlier
        // run, so the key is restored and the task is restarted from StartupScreen; finishAffinity
        // closes this activity and any below it in the task.
        if (getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("KEY", null) != null) {
            if (UserDetails.uniqueKey == null) {
                Log.d("XVX", "OnCreate: ");
                UserDetails.uniqueKey = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("KEY", null);
                startActivity(new Intent(CreateNewProfile.this, StartupScreen.class));
                finishAffinity();
            }
        }

        back = findViewById(R.id.back);
        leftback = findViewById(R.id.left_back);
        rightback = findViewById(R.id.right_back);
        createProfileText = findViewById(R.id.create_profile_text);
        gridLayout = findViewById(R.id.gridlayout);
        gridLayout2 = findViewById(R.id.gridlayout2);

        placeholder = findViewById(R.id.placeholder);
        textInputLayout = findViewById(R.id.textinputlayout);
        username = findViewById(R.id.username);
        default_avatar = findViewById(R.id.default_img);
        nextBtn = findViewById(R.id.next);
        alreadyHaveAccountBtn = findViewById(R.id.already_account_text);
        blackScreen = findViewById(R.id.blackScreen);
        progressBar = findViewById(R.id.progressBar);
        errorTxt = findViewById(R.id.error_txt);
        cons = findViewById(R.id.cons);

        av01 = findViewById(R.id.av01);
        av02 = findViewById(R.id.av02);
        av03 = findViewById(R.id.av03);
        av04 = findViewById(R.id.av04);
        av05 = findViewById(R.id.av05);
        av06 = findViewById(R.id.av06);
        av07 = findViewById(R.id.av07);
        av08 = findViewById(R.id.av08);
        av09 = findViewById(R.id.av09);
        av10 = findViewById(R.id.av10);
        av11 = findViewById(R.id.av11);
        av12 = findViewById(R.id.av12);
        av13 = findViewById(R.id.av13);
        av14 = findViewById(R.id.av14);
        av15 = findViewById(R.id.av15);
        av16 = findViewById(R.id.av16);
        av17 = findViewById(R.id.av17);
        av18 = findViewById(R.id.av18);
        av19 = findViewById(R.id.av19);
        av20 = findViewById(R.id.av20);
        av21 = findViewById(R.id.av21);
        av22 = findViewById(R.id.av22);
        av23 = findViewById(R.id.av23);
        av24 = findViewById(R.id.av24);
        av25 = findViewById(R.id.av25);
        av26 = findViewById(R.id.av26);
        av27 = findViewById(R.id.av27);
        av28 = findViewById(R.id.av28);
        av29 = findViewById(R.id.av29);
        av30 = findViewById(R.id.av30);
        av31 = findViewById(R.id.av31);
        av32 = findViewById(R.id.av32);
        av33 = findViewById(R.id.av33);
        av34 = findViewById(R.id.av34);
        av35 = findViewById(R.id.av35);
        av36 = findViewById(R.id.av36);

        // Glide loads each drawable into its icon; the av views and the drawables are paired by
        // the same two-digit number.
        Glide.with(this).load(R.drawable.avatar01).into(av01);
        Glide.with(this).load(R.drawable.avatar02).into(av02);
        Glide.with(this).load(R.drawable.avatar03).into(av03);
        Glide.with(this).load(R.drawable.avatar04).into(av04);
        Glide.with(this).load(R.drawable.avatar05).into(av05);
        Glide.with(this).load(R.drawable.avatar06).into(av06);
        Glide.with(this).load(R.drawable.avatar07).into(av07);
        Glide.with(this).load(R.drawable.avatar08).into(av08);
        Glide.with(this).load(R.drawable.avatar09).into(av09);
        Glide.with(this).load(R.drawable.avatar10).into(av10);
        Glide.with(this).load(R.drawable.avatar11).into(av11);
        Glide.with(this).load(R.drawable.avatar12).into(av12);
        Glide.with(this).load(R.drawable.avatar13).into(av13);
        Glide.with(this).load(R.drawable.avatar14).into(av14);
        Glide.with(this).load(R.drawable.avatar15).into(av15);
        Glide.with(this).load(R.drawable.avatar16).into(av16);
        Glide.with(this).load(R.drawable.avatar17).into(av17);
        Glide.with(this).load(R.drawable.avatar18).into(av18);
        Glide.with(this).load(R.drawable.avatar19).into(av19);
        Glide.with(this).load(R.drawable.avatar20).into(av20);
        Glide.with(this).load(R.drawable.avatar21).into(av21);
        Glide.with(this).load(R.drawable.avatar22).into(av22);
        Glide.with(this).load(R.drawable.avatar23).into(av23);
        Glide.with(this).load(R.drawable.avatar24).into(av24);
        Glide.with(this).load(R.drawable.avatar25).into(av25);
        Glide.with(this).load(R.drawable.avatar26).into(av26);
        Glide.with(this).load(R.drawable.avatar27).into(av27);
        Glide.with(this).load(R.drawable.avatar28).into(av28);
        Glide.with(this).load(R.drawable.avatar29).into(av29);
        Glide.with(this).load(R.drawable.avatar30).into(av30);
        Glide.with(this).load(R.drawable.avatar31).into(av31);
        Glide.with(this).load(R.drawable.avatar32).into(av32);
        Glide.with(this).load(R.drawable.avatar33).into(av33);
        Glide.with(this).load(R.drawable.avatar34).into(av34);
        Glide.with(this).load(R.drawable.avatar35).into(av35);
        Glide.with(this).load(R.drawable.avatar36).into(av36);
        Glide.with(this).load(R.drawable.correct_btn).into(nextBtn);
        Glide.with(this).load(R.drawable.default_avatar).into(default_avatar);

        player = new MediaPlayers(CreateNewProfile.this);

        // List order decides grid position: the loop index becomes the column (index / 6) and the
        // row (index % 6) in the layout pass below.
        imglist.add(av01);
        imglist.add(av02);
        imglist.add(av03);
        imglist.add(av04);
        imglist.add(av05);
        imglist.add(av06);
        imglist.add(av07);
        imglist.add(av08);
        imglist.add(av09);
        imglist.add(av10);
        imglist.add(av11);
        imglist.add(av12);
        imglist.add(av13);
        imglist.add(av14);
        imglist.add(av15);
        imglist.add(av16);
        imglist.add(av17);
        imglist.add(av18);

        imglist2.add(av19);
        imglist2.add(av20);
        imglist2.add(av21);
        imglist2.add(av22);
        imglist2.add(av23);
        imglist2.add(av24);
        imglist2.add(av25);
        imglist2.add(av26);
        imglist2.add(av27);
        imglist2.add(av28);
        imglist2.add(av29);
        imglist2.add(av30);
        imglist2.add(av31);
        imglist2.add(av32);
        imglist2.add(av33);
        imglist2.add(av34);
        imglist2.add(av35);
        imglist2.add(av36);

        // Any extras switch the screen to edit mode, which reads UserDetails.currentAccount, so
        // that account must be set before this screen is opened with extras.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            editMode = true;
            roomCode = bundle.getString("FRIENDCODE", null);
            createProfileText.setText("EDIT PROFILE");
            alreadyHaveAccountBtn.setVisibility(View.GONE);
            username.setText(UserDetails.currentAccount.username);
        }

        // Shared by all 36 icons: the first tap on an icon moves it into the placeholder, and a
        // second tap on the icon already shown there puts the default avatar back. default_avatar
        // is hidden first and made visible again only on that deselect path.
        View.OnClickListener imgListener = new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                if (buttonsActive) {
                    player.playSound(R.raw.pop_avatar);
                    Transition transition = new ChangeBounds();
                    transition.setInterpolator(new BounceInterpolator());
                    transition.setDuration(900);
                    default_avatar.setVisibility(View.INVISIBLE);
                    Log.d("ANIM", "onClick: ");
                    // getContent is null before any content id is set, so that case is handled as
                    // selecting a new icon rather than dereferencing it.
                    if (placeholder.getContent() == null || placeholder.getContent().getId() != view.getId()) {
                        placeholder.setContentId(view.getId());
                        // ChangeBounds with a BounceInterpolator animates the icon from its panel
                        // position to the placeholder over 900 ms.
                        TransitionManager.beginDelayedTransition(cons, transition);

                    } else {
                        placeholder.setContentId(default_avatar.getId());
                        TransitionManager.beginDelayedTransition(cons, transition);
                        default_avatar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        cons.setOnClickListener(null);
        placeholder.setOnClickListener(null);

        // Create mode starts with the default avatar selected; in edit mode the user's saved
        // avatar is put in the placeholder during the layout pass below instead.
        if (editMode == false)placeholder.setContentId(default_avatar.getId());

        back.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Views report zero size until measured, so the placement waits until both
                        // back and leftback have a width; the listener removes itself once this
                        // runs, so icons are moved only once.
                        if (back.getWidth() > 0 && leftback.getWidth() > 0) {
                            // Width is set from the measured height so the next button and the
                            // placeholder become square.
                            nextBtn.getLayoutParams().width = nextBtn.getHeight();
                            placeholder.getLayoutParams().width = placeholder.getHeight();

                            // Example: back height 800, leftback height 700 and width 400 give
                            // imgWidth 100, imgMarginVert 100 + (700 - 700) / 8 = 100, imgStartY
                            // (800 - 600) / 2 = 100, imgMarginHor 100 + (400 - 400) / 5 = 100 and
                            // imgStartX (400 - 300) / 2 = 50.
                            int imgWidth = back.getHeight() / 8;
                            int imgMarginVert = imgWidth + (leftback.getHeight() - (imgWidth * 7)) / 8;
                            int imgStartY = (back.getHeight() - (imgMarginVert * 6)) / 2;

                            int imgMarginHor = imgWidth + (leftback.getWidth() - (imgWidth * 4)) / 5;
                            int imgStartX = (leftback.getWidth() - (imgMarginHor * 3)) / 2;

                            Log.d("HEE", "onGlobalLayout: ");
                            int i = 0;
                            // Each icon is taken out of its grid and added to cons so it becomes a
                            // sibling that the Placeholder can reference by id; a view can have
                            // only one parent, hence removeView before addView.
                            for (ImageFilterView iv : imglist) {
                                gridLayout.removeView(iv);

                                iv.setVisibility(View.VISIBLE);

                                ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                cons.addView(iv, layoutParams1);

                                // Pinning the left and top edges to the parent turns the margins
                                // set next into absolute x and y offsets inside cons.
                                ConstraintSet set = new ConstraintSet();
                                set.constrainHeight(iv.getId(), imgWidth);
                                set.constrainWidth(iv.getId(), imgWidth);
                                set.connect(iv.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                                set.connect(iv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                                set.applyTo(cons);

                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
                                // With the example numbers, index 7 sits in column 7 / 6 = 1 and
                                // row 7 % 6 = 1, so its margins are 50 + 100 = 150 and 100 + 100 =
                                // 200; indices 0 to 17 fill three columns of six rows.
                                layoutParams.setMargins(imgStartX + imgMarginHor * (i / 6), imgStartY + imgMarginVert * (i % 6), 0, 0);
                                iv.setLayoutParams(layoutParams);

                                Log.d("POLA", "onGlobalLayout: " + iv.getX() + "  " + iv.getLayoutParams());
                                i++;
                                iv.setOnClickListener(imgListener);
                                // In edit mode the icon whose number matches the saved avatarId is
                                // put into the placeholder, selecting the current avatar without a
                                // tap.
                                if (editMode && UserDetails.getNumFromImage(iv) == UserDetails.currentAccount.avatarId) {
                                    placeholder.setContentId(iv.getId());
                                }
                            }
                            int j = 0;
                            for (ImageFilterView iv : imglist2) {
                                gridLayout2.removeView(iv);

                                iv.setVisibility(View.VISIBLE);

                                ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                cons.addView(iv, layoutParams1);

                                ConstraintSet set = new ConstraintSet();
                                set.constrainHeight(iv.getId(), imgWidth);
                                set.constrainWidth(iv.getId(), imgWidth);
                                set.connect(iv.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                                set.connect(iv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                                set.applyTo(cons);

                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
                                // Same grid as the left panel, shifted right by rightback's x
                                // position so the second 18 icons fill the right panel.
                                layoutParams.setMargins((int) rightback.getX() + imgStartX + imgMarginHor * (j / 6), imgStartY + imgMarginVert * (j % 6), 0, 0);
                                iv.setLayoutParams(layoutParams);

                                Log.d("POLA", "onGlobalLayout: " + iv.getX() + "  " + iv.getLayoutParams());
                                j++;
                                iv.setOnClickListener(imgListener);
                                if (editMode && UserDetails.getNumFromImage(iv) == UserDetails.currentAccount.avatarId) {
                                    placeholder.setContentId(iv.getId());
                                }
                            }
                            // Removing the listener here, inside the size check, keeps later
                            // layout passes from moving the icons again.
                            back.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });


        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks run in order, empty first and then too long; the error flag they set is
                // read by the next button as the validity state. A 16-character name, for example,
                // shows the length error.
                if (username.getText().toString().isEmpty()) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("Please enter your username");
                } else if (username.getText().toString().length() > USERNAME_MAX_LENGTH) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("Length must not exceed " + USERNAME_MAX_LENGTH + " characters");

                } else {
                    textInputLayout.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Repeats the checks when focus changes so an untouched empty field shows its
                // error; on focus loss the soft keyboard is also hidden.
                if (username.getText().toString().isEmpty()) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("Please enter your username");
                }
                if (username.getText().toString().length() > USERNAME_MAX_LENGTH) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("Length must not exceed " + USERNAME_MAX_LENGTH + " characters");
                }
                if (hasFocus == false) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Shows the current length against the 15-character limit below the field.
        textInputLayout.setCounterEnabled(true);
        textInputLayout.setCounterMaxLength(USERNAME_MAX_LENGTH);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsActive) {
                    Log.d("CLK", "onClick: ");
                    // Order matters: a showing text error blocks first, then an empty name, whose
                    // error is set here because the watcher does not fire for a field that was
                    // never edited, then a still-selected default avatar.
                    if (textInputLayout.isErrorEnabled()) {
                        player.playSound(R.raw.error_sound);
                    } else if (username.getText().length() == 0) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError("Please enter your username");
                        player.playSound(R.raw.error_sound);
                    } else if (placeholder.getContent().getId() == default_avatar.getId()) {
                        // ImageFilterView's crossfade property is animated 0 to 1 and back; with 5
                        // repeats in REVERSE mode it runs six 200 ms passes, about 1.2 s, ending
                        // at 0, to draw the eye to the missing avatar choice.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(default_avatar, "crossfade", 0f, 1f);
                        animator.setRepeatMode(ObjectAnimator.REVERSE);
                        animator.setRepeatCount(5);
                        animator.setDuration(200);
                        animator.start();
                        player.playSound(R.raw.error_sound);
                    } else {
                        player.playSound(R.raw.click_sound);
                        // The avatar number comes from whichever icon the placeholder holds, so it
                        // reflects the last tap or the edit-mode preselection.
                        UserDetails.userName = username.getText().toString();
                        UserDetails.Avatarimg = UserDetails.getNumFromImage((ImageFilterView) placeholder.getContent());

                        // Both cached account objects are kept in step with the new name and
                        // avatar when they exist, so other screens read the edited values without
                        // reloading.
                        if (UserDetails.currentAccount != null) {
                            UserDetails.currentAccount.username = UserDetails.userName;
                            UserDetails.currentAccount.avatarId = UserDetails.Avatarimg;
                        }

                        if (UserDetails.minimalCurrentAccount != null) {
                            UserDetails.minimalCurrentAccount.username = UserDetails.userName;
                            UserDetails.minimalCurrentAccount.avatarId = UserDetails.Avatarimg;
                        }

                        Log.d("AVAA", "onClick: " + UserDetails.Avatarimg);
                        if (editMode == false) {
                            // Create mode only hands the name and avatar on through UserDetails;
                            // this activity is not finished, so the user can come back to it.
                            startActivity(new Intent(CreateNewProfile.this, SignInGoogleNewAccount.class));
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        } else {
                            // Overlay, progress bar, the buttonsActive flag and a disabled text
                            // field block input until the transaction finishes.
                            progressBar.setVisibility(View.VISIBLE);
                            blackScreen.setVisibility(View.VISIBLE);
                            buttonsActive = false;
                            username.setEnabled(false);
                            // Save the updated profile details
                            db.runTransaction(new Transaction.Function<Void>() {
                                @Override
                                public Void apply(Transaction transaction) throws FirebaseFirestoreException {

                                    transaction.update(db.collection("Users").document(UserDetails.uniqueKey), "avatarId", UserDetails.currentAccount.avatarId);
                                    transaction.update(db.collection("Users").document(UserDetails.uniqueKey), "username", UserDetails.currentAccount.username);

                                    transaction.update(db.collection("MinimalUsers").document(UserDetails.uniqueKey), "avatarId", UserDetails.currentAccount.avatarId);
                                    transaction.update(db.collection("MinimalUsers").document(UserDetails.uniqueKey), "username", UserDetails.currentAccount.username);
                                    return null;
                                }
                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    player.playSound(R.raw.positive_sound);
                                    Intent intent = new Intent(CreateNewProfile.this, MainMenu.class);
                                    // Passes the friend code on to MainMenu only when one came in
                                    // with the edit request.
                                    if (roomCode != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("FRIENDCODE", roomCode);
                                        intent.putExtras(bundle);
                                    }
                                    buttonsActive = true;
                                    username.setEnabled(true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
                                    // finishAffinity closes this screen and any below it in the
                                    // task, so back navigation cannot return to the editor.
                                    finishAffinity();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d("DDER", "onFailure: ");
                                    player.playSound(R.raw.error_sound);
                                    errorTxt.setText("CONNECTION ERROR");
                                    // The progress bar hides at once, but the overlay and the
                                    // input lock stay for the 2-second message before the handler
                                    // releases them.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    errorTxt.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorTxt.setVisibility(View.INVISIBLE);
                                            blackScreen.setVisibility(View.INVISIBLE);
                                            buttonsActive = true;
                                            username.setEnabled(true);


                                        }
                                    }, 2000);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Email is requested because handleSignInResult finds the existing user by the signed-in
        // account's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        alreadyHaveAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Existing accounts are offered only in create mode; in edit mode this link is
                // also hidden.
                if (buttonsActive && editMode == false) {
                    player.playSound(R.raw.click_sound);

                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The sign-in result is read from the returned intent; on failure the same 2-second
            // error overlay as elsewhere is shown, then input is unlocked.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                handleSignInResult(task);
            } else {
                Log.d("XYX", "onActivityResult: " + task.getException().toString());
                player.playSound(R.raw.error_sound);
                buttonsActive = false;
                blackScreen.setVisibility(View.VISIBLE);
                errorTxt.setText("Connection Error");
                errorTxt.setVisibility(View.VISIBLE);
                username.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorTxt.setVisibility(View.INVISIBLE);
                        blackScreen.setVisibility(View.INVISIBLE);
                        buttonsActive = true;
                        username.setEnabled(true);

                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the online marker written in onResume, so the user is shown online only while
        // this screen is in front in edit mode.
        if(editMode)MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
    }

    /**
     * getResult throws ApiException when sign-in failed, which skips the UI lock and is only
     * logged. Otherwise Users is queried by email from the server; a match is stored as the
     * current account, its key is saved and MainMenu opens, while no match or a failed query shows
     * an error and signs the account out.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        Log.d("HERESS", "handleSignInResult: ");
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            blackScreen.setVisibility(View.VISIBLE);
            buttonsActive = false;
            username.setEnabled(false);

            final String email = account.getEmail();
            // One-element arrays let the query callback set values even though anonymous classes
            // can only capture effectively final locals.
            final boolean[] emailNotExist = {false};
            final boolean[] errorFound = {false};
            final UserAccount[] userAccount = new UserAccount[1];
            final MinimalUserAccount[] minimalUserAccount = new MinimalUserAccount[1];

            // Source.SERVER skips the local cache, so the lookup fails rather than using stale
            // data when offline.
            db.collection("Users").whereEqualTo("email", email).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult().size() == 0) {
                            emailNotExist[0] = true;
                        } else {
                            // If several documents share the email, only the first one returned is
                            // used.
                            userAccount[0] = task.getResult().getDocuments().get(0).toObject(UserAccount.class);
                            // The minimal account copies four fields from the full account:
                            // avatarId, currTrophies, username and unique_key.
                            minimalUserAccount[0] = new MinimalUserAccount();
                            minimalUserAccount[0].avatarId = userAccount[0].avatarId;
                            minimalUserAccount[0].currTrophies = userAccount[0].currTrophies;
                            minimalUserAccount[0].username = userAccount[0].username;
                            minimalUserAccount[0].unique_key = userAccount[0].unique_key;
                        }
                    } else {
                        errorFound[0] = true;
                    }


                    if (errorFound[0] == false && emailNotExist[0] == false) {
                        player.playSound(R.raw.positive_sound);
                        UserDetails.currentAccount = userAccount[0];
                        UserDetails.minimalCurrentAccount = minimalUserAccount[0];
                        UserDetails.uniqueKey = userAccount[0].unique_key;
                        // commit writes synchronously, so the KEY is on disk before MainMenu
                        // opens; on later launches the check in onCreate sees it and skips this
                        // screen.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("KEY", UserDetails.uniqueKey);
                        editor.commit();
                        Intent intent = new Intent(CreateNewProfile.this, MainMenu.class);
                        buttonsActive = true;
                        username.setEnabled(true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
                        finishAffinity();

                    } else {
                        player.playSound(R.raw.error_sound);
                        buttonsActive = false;
                        // Both checks run in turn, but a failed query never sets emailNotExist, so
                        // only one message applies.
                        if (errorFound[0]) {
                            errorTxt.setText("Connection Error");
                        }
                        if (emailNotExist[0]) {
                            errorTxt.setText("No Existing Account Found");
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        errorTxt.setVisibility(View.VISIBLE);

                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(CreateNewProfile.this, gso);
                        // Signing out clears the cached Google account, so the next tap shows the
                        // account picker again instead of reusing the account that had no profile.
                        mGoogleSignInClient.signOut();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                errorTxt.setVisibility(View.INVISIBLE);
                                blackScreen.setVisibility(View.INVISIBLE);
                                buttonsActive = true;
                                username.setEnabled(true);

                            }
                        }, 2000);
                    }
                }
            });


        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("PPPP", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Math.random is in [0, 1), so scaling by 18 and adding 1 then truncating gives 1 to 18, the
     * same count as the icons in imglist.
     */
    public static int MaleImg() {
        int randomNum = (int) ((Math.random() * (18)) + 1);

        return randomNum;
    }

    public static int FemaleImg() {
        // Same scaling shifted by 19, giving 19 to 36, the same count as the icons in imglist2.
        int randomNum = (int) ((Math.random() * (18)) + 19);

        return randomNum;
    }

    /**
     * Left empty without calling super, so the back button neither closes this screen nor
     * navigates back.
     */
    @Override
    public void onBackPressed() {

    }
}
