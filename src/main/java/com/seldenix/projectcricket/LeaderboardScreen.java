/*
 * Ranks players in a list that one Firestore read fills. onCreate wires the views and starts a
 * server-only query for the top documents by trophies. On success the documents go into the same
 * list the adapter holds, and the adapter is told to redraw. On failure an error overlay shows for
 * two seconds, back is blocked through buttonsActive, and the screen then returns to the menu.
 * onResume and onPause set and clear this user's presence entry, and onResume restarts the menu
 * music when it is on but not running.
 */
package com.seldenix.projectcricket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;

/**
 * Players ranked by trophies, highest first: the top LEADERBOARD_SIZE MinimalUsers documents,
 * bots among them, read once from the server. A room code passed in under "FRIENDCODE" goes back
 * to MainMenu.
 */
public class LeaderboardScreen extends AppCompatActivity {

    /**
     * Passed to the query's limit, so the list holds between 0 and 100 rows.
     */
    public static final int LEADERBOARD_SIZE = 100;

    RecyclerView recyclerView;
    RecyclerAdapterLeaderboard adapter;
    /**
     * The adapter keeps this same instance, so the success listener fills it in place rather than
     * building a new list.
     */
    ArrayList<MinimalUserAccount> users = new ArrayList<>();
    TextView backBtn;
    TextView errorTxt;
    ImageFilterView blackScreen;
    ProgressBar progressBar;
    MediaPlayers player;
    /**
     * Null when the menu had no room open.
     */
    String roomCode = null;
    /**
     * False while the connection error shows, so back can't leave twice.
     */
    boolean buttonsActive = true;

    /**
     * Reuses MainMenu's Firestore instance instead of making its own.
     */
    final FirebaseFirestore db = MainMenu.db;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Stores the current time at data/online/<key>; onPause removes it, so the entry exists
        // only while this screen is in front.
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
        // serviceRunning is set straight after the start, so a later resume does not start the
        // service again.
        if (SettingsScreen.MusicOn && !StartupScreen.serviceRunning) {
            // The intent is made once and shared, so stopService elsewhere stops the same service
            // this starts.
            if (StartupScreen.bgm_intent == null)
                StartupScreen.bgm_intent = new Intent(this, BackgroundSoundService.class);
            startService(StartupScreen.bgm_intent);
            StartupScreen.serviceRunning = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writing null deletes the presence entry rather than storing an empty value.
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // No key in memory: reload it from preferences and send the user to the startup screen.
        if (UserDetails.uniqueKey == null) {
            Log.d("XVX", "OnCreate: ");
            UserDetails.uniqueKey = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("KEY", null);
            startActivity(new Intent(LeaderboardScreen.this, StartupScreen.class));
            finishAffinity();
        }

        recyclerView = findViewById(R.id.leaderboard_recyclerview);
        backBtn = findViewById(R.id.back_btn);
        errorTxt = findViewById(R.id.error_txt);
        blackScreen = findViewById(R.id.blackScreen);
        progressBar = findViewById(R.id.progressBar);
        player = new MediaPlayers(LeaderboardScreen.this);

        // MainMenu passes "FRIENDCODE" only while a room code is open.
        if (getIntent().getExtras() != null) {
            // The null default keeps roomCode null when extras exist but carry no code.
            roomCode = getIntent().getExtras().getString("FRIENDCODE", null);
        }

        adapter = new RecyclerAdapterLeaderboard(LeaderboardScreen.this, users);
        recyclerView.setLayoutManager(new LinearLayoutManager(LeaderboardScreen.this));
        recyclerView.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made while the connection error shows are dropped.
                if (buttonsActive) {
                    player.playSound(R.raw.click_sound);
                    onBackPressed();
                }
            }
        });

        // Stays visible until the success or the failure listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        // One query, read from the server only, so no cached ranking is shown; offline, it ends in
        // the connection error.
        db.collection("MinimalUsers")
                .orderBy("currTrophies", Query.Direction.DESCENDING)
                .limit(LEADERBOARD_SIZE)
                .get(Source.SERVER)
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot querySnapshot) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Firestore returns the documents in query order, so list position is the
                        // rank; the third document shows as rank 3 because the adapter prints
                        // position + 1.
                        for (DocumentSnapshot documentSnapshot : querySnapshot.getDocuments()) {
                            // toObject builds each row through MinimalUserAccount's no-argument
                            // constructor and fills its public fields by name.
                            users.add(documentSnapshot.toObject(MinimalUserAccount.class));
                        }
                        Log.d("LDRB", "onSuccess: " + users.size());
                        // The whole list is redrawn, since it grows from empty to as many as 100
                        // rows in one step.
                        adapter.notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("LDRB", "onFailure: " + e);
                        player.playSound(R.raw.error_sound);
                        progressBar.setVisibility(View.INVISIBLE);
                        blackScreen.setVisibility(View.VISIBLE);
                        errorTxt.setText("CONNECTION ERROR");
                        errorTxt.setVisibility(View.VISIBLE);
                        // Set before the delay so neither the back button nor the system back
                        // leaves during the two seconds.
                        buttonsActive = false;
                        // This Handler runs the task after 2000 ms on the looper of the thread
                        // that creates it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blackScreen.setVisibility(View.INVISIBLE);
                                errorTxt.setVisibility(View.INVISIBLE);
                                // Must be restored before onBackPressed, which does nothing while
                                // buttonsActive is false.
                                buttonsActive = true;
                                onBackPressed();
                            }
                        }, 2000);
                    }
                });
    }

    /**
     * Returns to MainMenu. The room code goes back only when there is one, since MainMenu takes
     * any extras as a room to rejoin.
     */
    @Override
    public void onBackPressed() {
        if (buttonsActive) {
            Intent menuIntent = new Intent(LeaderboardScreen.this, MainMenu.class);
            if (roomCode != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRIENDCODE", roomCode);
                menuIntent.putExtras(bundle);
            }
            startActivity(menuIntent);
            overridePendingTransition(R.anim.swipe_right_enter, R.anim.swipe_right_exit);
            // Finishes this screen and the activities below it in its task, so back from the menu
            // does not return here.
            finishAffinity();
        }
    }
}
