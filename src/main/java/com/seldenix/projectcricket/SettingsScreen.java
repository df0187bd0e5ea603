package com.seldenix.projectcricket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;

/**
 * Music and sound switches, saved under StartupScreen.MUSIC_ON and SOUND_ON in "MyPrefs", and the
 * way to edit the profile. A room code passed in under "FRIENDCODE" goes on to CreateNewProfile
 * or back to MainMenu.
 */
public class SettingsScreen extends AppCompatActivity {
    /**
     * Read by MediaPlayers, LoopMediaPlayer and every screen. StartupScreen loads both from
     * "MyPrefs" on each launch.
     */
    public static boolean SoundOn = true;
    public static boolean MusicOn = true;

    ImageFilterView musicBtn, soundBtn;
    TextView musicTxt, soundTxt, editProfileBtn, backBtn;
    MediaPlayers player;
    SharedPreferences sharedPreferences;
    /**
     * Null when the menu had no room open.
     */
    String roomCode = null;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Online presence timestamp; onPause clears it to null.
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(System.currentTimeMillis());
        if (MusicOn && !StartupScreen.serviceRunning) {
            if (StartupScreen.bgm_intent == null)
                StartupScreen.bgm_intent = new Intent(this, BackgroundSoundService.class);
            startService(StartupScreen.bgm_intent);
            StartupScreen.serviceRunning = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MatchLoadingScreen.database.getReference("data").child("online").child(UserDetails.uniqueKey).setValue(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // No key in memory: reload it from preferences and send the user to the startup screen.
        if (UserDetails.uniqueKey == null) {
            Log.d("XVX", "OnCreate: ");
            UserDetails.uniqueKey = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("KEY", null);
            startActivity(new Intent(SettingsScreen.this, StartupScreen.class));
            finishAffinity();
        }

        musicBtn = findViewById(R.id.music_btn);
        musicTxt = findViewById(R.id.music_txt);
        soundBtn = findViewById(R.id.sound_btn);
        soundTxt = findViewById(R.id.sound_txt);
        editProfileBtn = findViewById(R.id.edit_profile_btn);
        backBtn = findViewById(R.id.back_btn);

        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        player = new MediaPlayers(SettingsScreen.this);

        // MainMenu passes "FRIENDCODE" only while a room code is open.
        if (getIntent().getExtras() != null) {
            roomCode = getIntent().getExtras().getString("FRIENDCODE", null);
        }

        ShowMusicState();
        ShowSoundState();

        // The switch and its word share one listener, as the menu's friend icon and its text do.
        View.OnClickListener musicListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playSound(R.raw.click_sound);
                MusicOn = !MusicOn;
                if (MusicOn) {
                    if (!StartupScreen.serviceRunning) {
                        if (StartupScreen.bgm_intent == null)
                            StartupScreen.bgm_intent = new Intent(SettingsScreen.this, BackgroundSoundService.class);
                        startService(StartupScreen.bgm_intent);
                        StartupScreen.serviceRunning = true;
                    }
                } else {
                    if (StartupScreen.serviceRunning) {
                        // currentMusicPos is not reset: the service leaves its position there when
                        // it stops, so switching music on again carries on from that point.
                        stopService(StartupScreen.bgm_intent);
                        StartupScreen.serviceRunning = false;
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(StartupScreen.MUSIC_ON, MusicOn);
                editor.commit();
                ShowMusicState();
            }
        };
        musicBtn.setOnClickListener(musicListener);
        musicTxt.setOnClickListener(musicListener);

        View.OnClickListener soundListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundOn = !SoundOn;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(StartupScreen.SOUND_ON, SoundOn);
                editor.commit();
                ShowSoundState();
                // Played after the switch, so the click is heard only when sound comes on.
                player.playSound(R.raw.click_sound);
            }
        };
        soundBtn.setOnClickListener(soundListener);
        soundTxt.setOnClickListener(soundListener);

        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playSound(R.raw.click_sound);
                Intent editIntent = new Intent(SettingsScreen.this, CreateNewProfile.class);
                // Any extras put CreateNewProfile in edit mode, so the bundle goes even when the
                // room code is null. CreateNewProfile hands a non-null code back to MainMenu.
                Bundle bundle = new Bundle();
                bundle.putString("FRIENDCODE", roomCode);
                editIntent.putExtras(bundle);
                startActivity(editIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                finishAffinity();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playSound(R.raw.click_sound);
                onBackPressed();
            }
        });
    }

    /**
     * Returns to MainMenu. The room code goes back only when there is one, since MainMenu takes
     * any extras as a room to rejoin.
     */
    @Override
    public void onBackPressed() {
        Intent menuIntent = new Intent(SettingsScreen.this, MainMenu.class);
        if (roomCode != null) {
            Bundle bundle = new Bundle();
            bundle.putString("FRIENDCODE", roomCode);
            menuIntent.putExtras(bundle);
        }
        startActivity(menuIntent);
        overridePendingTransition(R.anim.swipe_left_enter, R.anim.swipe_left_exit);
        finishAffinity();
    }

    void ShowMusicState() {
        if (MusicOn) {
            Glide.with(this).load(R.drawable.tickmark_green).into(musicBtn);
            musicTxt.setText("MUSIC ON");
        } else {
            Glide.with(this).load(R.drawable.close_btn_red).into(musicBtn);
            musicTxt.setText("MUSIC OFF");
        }
    }

    void ShowSoundState() {
        if (SoundOn) {
            Glide.with(this).load(R.drawable.tickmark_green).into(soundBtn);
            soundTxt.setText("SOUND ON");
        } else {
            Glide.with(this).load(R.drawable.close_btn_red).into(soundBtn);
            soundTxt.setText("SOUND OFF");
        }
    }
}
