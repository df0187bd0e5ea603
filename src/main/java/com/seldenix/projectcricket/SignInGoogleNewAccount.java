/*
 * Lets a player whose name and avatar are already held in UserDetails create an account, either
 * through Google sign-in or by skipping it, and then opens MainMenu. The sign-in button calls
 * signIn, which starts Google's account picker; the answer comes back in onActivityResult, which
 * passes a successful result to handleSignInResult. That method queries Users by email on the
 * server and writes Users and MinimalUsers documents only when no match is found. Skip instead
 * writes both documents in one transaction with the email "EMAILNOTADDED". Every handler shares
 * the buttonsActive flag, which is cleared while a request or error overlay is showing and set
 * again on success or after a 2000 ms delay.
 */
package com.seldenix.projectcricket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;

public class SignInGoogleNewAccount extends AppCompatActivity {

    SignInButton signInButton;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code sent with the sign-in intent; onActivityResult only handles results that carry
     * this same value.
     */
    private static final int RC_SIGN_IN = 9000;
    TextView skip;
    MediaPlayers player;
    ImageFilterView blackScreen;
    TextView errorTxt;
    ProgressBar progressBar;
    /**
     * MyPrefs store. The account key saved under KEY here is read back as UserDetails.uniqueKey
     * when this screen starts without a user name.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because the system can show the bars again while the activity is
        // away.
        View decorView = getWindow().getDecorView();
        // Hide the status bar and navigation bar (immersive sticky).
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // The music service starts only when music is enabled and StartupScreen.serviceRunning is
        // false. The flag is set right after starting, so going back and forth between screens
        // does not start it a second time. The shared intent is created once and reused.
        if (SettingsScreen.MusicOn) {
            if (!StartupScreen.serviceRunning) {
                if (StartupScreen.bgm_intent == null)
                    StartupScreen.bgm_intent = new Intent(SignInGoogleNewAccount.this, BackgroundSoundService.class);
                startService(StartupScreen.bgm_intent);
                StartupScreen.serviceRunning = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Input gate shared by the click listeners, back handling and async callbacks. It is false
     * while a Firestore request or error overlay is active, so repeated taps cannot start a second
     * request.
     */
    boolean buttonsActive = true;

    /**
     * Back is ignored while buttonsActive is false. Otherwise the activity closes with the
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (buttonsActive) {
            super.onBackPressed();
            buttonsActive = true;
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_google_new_account);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a user name no account can be built. The saved key is loaded, StartupScreen is
        // launched, and this task is cleared.
        if (UserDetails.userName == null) {
            Log.d("XVX", "OnCreate: ");
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            UserDetails.uniqueKey = sharedPreferences.getString("KEY", null);
            Intent intent = new Intent(SignInGoogleNewAccount.this, StartupScreen.class);
            startActivity(intent);
            finishAffinity();
        }
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        skip = findViewById(R.id.skip_text);
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        player = new MediaPlayers(SignInGoogleNewAccount.this);
        blackScreen = findViewById(R.id.blackScreen);
        progressBar = findViewById(R.id.progressBar);
        errorTxt = findViewById(R.id.error_txt);

        // requestEmail is needed because handleSignInResult reads getEmail to look for an existing
        // account and to store the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Only plays the click and starts the picker. buttonsActive is cleared later, in
        // handleSignInResult, once a result arrives.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsActive) {
                    player.playSound(R.raw.click_sound);
                    signIn();
                }
            }
        });

        // Skip makes an account without an email. The progress bar and black screen cover the
        // screen, and input stays blocked until the transaction succeeds or its error overlay
        // times out.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonsActive) {
                    player.playSound(R.raw.click_sound);
                    buttonsActive = false;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    blackScreen.setVisibility(View.VISIBLE);
                    // A fresh key from UserDetails becomes the document id in both collections and
                    // is saved as the local account key.
                    String uniqueSampleKey = UserDetails.generateUniqueKey();
                    FirebaseFirestore db = MainMenu.db;


                    // New accounts start with 30 stat slots, each set to 0, and 0 trophies. Skip
                    // and Google sign-in build the same starting values.
                    ArrayList<Integer> list1 = new ArrayList<Integer>(30);
                    for (int i = 0; i < 30; i++) {
                        list1.add(0);
                    }
                    UserAccount account = new UserAccount(uniqueSampleKey, UserDetails.userName, "EMAILNOTADDED",
                            UserDetails.Avatarimg, list1, 0);
                    MinimalUserAccount minimalUserAccount = new MinimalUserAccount(uniqueSampleKey,UserDetails.userName,UserDetails.Avatarimg,0);


                    // Both documents share the same key and are written inside one Firestore
                    // transaction, so either both are stored or neither is.
                    db.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            transaction.set(db.collection("MinimalUsers").document(uniqueSampleKey),minimalUserAccount);
                            transaction.set(db.collection("Users").document(uniqueSampleKey), account);
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // UserDetails is filled only after the write succeeds, so the static
                            // state never points at an account that was not stored.
                            UserDetails.uniqueKey = uniqueSampleKey;
                            UserDetails.currentAccount = account;
                            UserDetails.minimalCurrentAccount = minimalUserAccount;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("KEY", uniqueSampleKey);
                            // commit writes synchronously, so KEY is on disk before finishAffinity
                            // ends this task.
                            editor.commit();
                            Intent intent = new Intent(SignInGoogleNewAccount.this, MainMenu.class);
                            buttonsActive = true;
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
                            // finishAffinity removes this activity and those below it, so back
                            // from MainMenu does not return to sign-in.
                            finishAffinity();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Shows "Connection Error" over the black screen and hides the
                            // spinner. After 2000 ms the overlay is removed and buttonsActive is
                            // restored, so the user can tap skip again.
                            player.playSound(R.raw.error_sound);
                            buttonsActive = false;
                            blackScreen.setVisibility(View.VISIBLE);
                            errorTxt.setText("Connection Error");
                            errorTxt.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.INVISIBLE);

                            Handler errHandler = new Handler();
                            errHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    errorTxt.setVisibility(View.INVISIBLE);
                                    blackScreen.setVisibility(View.INVISIBLE);
                                    buttonsActive = true;
                                }
                            }, 2000);
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from signIn's request are handled here; super still receives every result.
        if (requestCode == RC_SIGN_IN) {
            Log.d("ODD", "onActivityResult: ");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Only successful tasks reach handleSignInResult. A cancelled or failed picker gets
            // the same two-second error overlay as a failed skip.
            if (task.isSuccessful()) {
                handleSignInResult(task);
            }else{
                player.playSound(R.raw.error_sound);
                buttonsActive = false;
                blackScreen.setVisibility(View.VISIBLE);
                errorTxt.setText("Connection Error");
                errorTxt.setVisibility(View.VISIBLE);

                Handler errHandler = new Handler();
                errHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorTxt.setVisibility(View.INVISIBLE);
                        blackScreen.setVisibility(View.INVISIBLE);
                        buttonsActive = true;
                    }
                }, 2000);
            }

        }
    }

    /**
     * Runs the steps after Google sign-in: it blocks input, reads the account, checks Firestore
     * for the email and either creates the account or shows an error. The spinner and black screen
     * go up first so the screen stays covered while the query runs.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            blackScreen.setVisibility(View.VISIBLE);
            buttonsActive = false;

            // getResult throws ApiException if the task failed. The catch below only logs the
            // status code.
            GoogleSignInAccount account = task.getResult(ApiException.class);


            String uniqueSampleKey = UserDetails.generateUniqueKey();
            String accEmail = account.getEmail();

            FirebaseFirestore db = MainMenu.db;

            // One-element arrays let the anonymous listener set these flags, since Java only lets
            // inner classes capture effectively final locals.
            final boolean[] emailAlreadyExist = {false};
            final boolean[] errorFound = {false};
            // Source.SERVER skips the local cache, so an email stored by another device is still
            // found. When the query cannot reach the server, it fails and errorFound is set.
            db.collection("Users").whereEqualTo("email", accEmail).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        Log.d("HEYU", "handleSignInResult: ");
                        if (task.getResult().size() > 0) {
                            //email exist
                            emailAlreadyExist[0] = true;
                        }
                    } else {
                        //error occured
                        errorFound[0] = true;
                    }

                    // An account is created only when the query succeeded and returned no document
                    // with this email. For example, one matching document sets emailAlreadyExist
                    // and goes to the else branch.
                    if (!emailAlreadyExist[0] && !errorFound[0]) {
                        //Creating new Account
                        ArrayList<Integer> list1 = new ArrayList<Integer>(30);
                        for (int i = 0; i < 30; i++) {
                            list1.add(0);
                        }
                        UserAccount userAccount = new UserAccount(uniqueSampleKey, UserDetails.userName, accEmail,
                                UserDetails.Avatarimg, list1, 0);

                        MinimalUserAccount minimalUserAccount = new MinimalUserAccount(uniqueSampleKey,UserDetails.userName,UserDetails.Avatarimg,0);
                        // This write is not awaited. Only the Users write below decides whether
                        // the success or failure handler runs.
                        db.collection("MinimalUsers").document(uniqueSampleKey).set(minimalUserAccount);
                        db.collection("Users").document(uniqueSampleKey).set(userAccount).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                // Same steps as a successful skip, with the Google email stored in
                                // UserDetails.email as well.
                                player.playSound(R.raw.positive_sound);
                                UserDetails.email = accEmail;
                                UserDetails.uniqueKey = uniqueSampleKey;
                                UserDetails.currentAccount = userAccount;
                                UserDetails.minimalCurrentAccount = minimalUserAccount;
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("KEY", UserDetails.uniqueKey);
                                editor.commit();
                                Intent intent = new Intent(SignInGoogleNewAccount.this, MainMenu.class);
                                buttonsActive = true;
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
                                finishAffinity();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Same error overlay as a failed skip; input comes back after 2000 ms.
                                player.playSound(R.raw.error_sound);
                                errorTxt.setText("Connection Error");
                                errorTxt.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);

                                Handler errHandler = new Handler();
                                errHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        errorTxt.setVisibility(View.INVISIBLE);
                                        blackScreen.setVisibility(View.INVISIBLE);
                                        buttonsActive = true;
                                    }
                                }, 2000);
                            }
                        });
                    } else {
                        //Cannot create new Account
                        player.playSound(R.raw.error_sound);
                        // Input stays blocked until the delayed runnable below re-enables it.
                        buttonsActive = false;

                        // Both checks run in order, so if both flags were set, the email message
                        // would overwrite the connection message.
                        if (errorFound[0]) {
                            errorTxt.setText("Connection Error");
                        }

                        if (emailAlreadyExist[0]) {
                            errorTxt.setText("EMAIL ALREADY ASSOCIATED WITH AN ACCOUNT");
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        errorTxt.setVisibility(View.VISIBLE);

                        // Signs the Google client out, so the next tap on the sign-in button
                        // starts a new sign-in instead of reusing the rejected account.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(SignInGoogleNewAccount.this, gso);
                        mGoogleSignInClient.signOut();

                        // Clears the error text and black screen after 2000 ms and lets buttons
                        // work again.
                        Handler errHandler = new Handler();
                        errHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                errorTxt.setVisibility(View.INVISIBLE);
                                blackScreen.setVisibility(View.INVISIBLE);
                                buttonsActive = true;
                            }
                        }, 2000);
                    }
                }
            });
        } catch (ApiException e) {
            // No overlay is reset on this path, so the spinner, black screen and cleared
            // buttonsActive set at the top of the try stay as they are.
            Log.w("PPPP", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Starts the picker for result. The answer comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
}
