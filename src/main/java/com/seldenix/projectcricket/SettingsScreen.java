package com.seldenix.projectcricket;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsScreen extends AppCompatActivity {
    public static boolean SoundOn = true;
    public static boolean MusicOn = true;
}
