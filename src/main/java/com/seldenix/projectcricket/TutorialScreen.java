/*
 * Shows a fixed how-to-play text full screen with the display kept awake, and waits for the start
 * button. A tap plays a click through MediaPlayers, opens CreateNewProfile and closes this screen.
 * Unlike the settings and leaderboard screens, it writes no online-presence value and starts no
 * music in onResume.
 */
package com.seldenix.projectcricket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First screen of a device with no saved account: how the game is played, in the words of the
 * hints MatchLoadingScreen shows, then on to CreateNewProfile. StartupScreen stops the music
 * before coming here, so this screen does not start it.
 */
public class TutorialScreen extends AppCompatActivity {

    TextView tutorialTxt;
    TextView startBtn;
    MediaPlayers player;

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not once in onCreate, since leaving and coming back can bring the
        // system bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tutorialTxt = findViewById(R.id.tutorial_txt);
        startBtn = findViewById(R.id.tutorial_start_btn);
        // Used only for the start button's click, which MediaPlayers keeps silent while sound is
        // off.
        player = new MediaPlayers(TutorialScreen.this);

        // Each rule sits on its own line, split by the newlines inside one string.
        tutorialTxt.setText("HOW TO PLAY\n\n"
                + "Select the team that suits your strategy most\n"
                + "Tap on your own team's ball to score the runs of the zone it is in\n"
                + "Tap on the rival team's ball as soon as it enters the out zone to take a wicket\n"
                + "Use Time outs to freeze your opponent temporarily\n"
                + "Use freehits to create a temporary high scoring zone\n"
                + "2x runs are awarded for each ball in powerplay, so save wickets for the powerplay\n"
                + "Trophies are awarded/lost proportionate to the victory margin\n"
                + "Matches with friends are not rated\n"
                + "Quitting the match will count as a loss");

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playSound(R.raw.click_sound);
                // No extras, so CreateNewProfile opens in create mode.
                startActivity(new Intent(TutorialScreen.this, CreateNewProfile.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                // Only this activity closes, so going back from CreateNewProfile does not return
                // to the tutorial.
                finish();
            }
        });
    }
}
