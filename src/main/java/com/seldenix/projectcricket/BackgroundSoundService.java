package com.seldenix.projectcricket;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * The menu music. The screens start and stop it through StartupScreen.bgm_intent and keep
 * StartupScreen.serviceRunning in step. It loops from StartupScreen.currentMusicPos and, when
 * stopped, leaves its position there, so a later start carries on where it stopped unless the
 * caller resets the position to 0.
 */
public class BackgroundSoundService extends Service {

    MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            player = new MediaPlayer();
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.background_music);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            player.setLooping(true);
            player.prepare();
            player.seekTo(StartupScreen.currentMusicPos);
        } catch (Exception e) {
            // Music failures are ignored, as sound failures are in MediaPlayers
            Log.d("BGM", "onCreate: " + e);
            player.release();
            player = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call lands here, so a second start leaves the music playing on.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            StartupScreen.currentMusicPos = player.getCurrentPosition();
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
